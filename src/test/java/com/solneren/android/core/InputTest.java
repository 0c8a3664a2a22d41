/*
 * Feeds the game's surface view key events, synthetic touch events and window insets, and checks
 * through Game's call log which engine calls they produced and with what arguments. Each test
 * starts from a fresh activity with the log cleared, so the log holds only the calls its own
 * events caused. The last test checks the splash logo size and that the splash fades out only
 * once.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    private PDMainActivity activity;
    private PDSurfaceView view;

    @Before
    public void startGame() {
        activity = Game.start();
        view = activity.getSurfaceView();
        Game.clearLog();
    }

    /**
     * Builds one pointer per point, with pointer id equal to its index and the same tool type for
     * all; the action is passed unchanged, so callers encode a pointer index into it with
     * ACTION_POINTER_INDEX_SHIFT themselves.
     */
    private static MotionEvent touch(int action, int toolType, int buttonState, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = toolType;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Times, meta state, device, edge flags, source and flags are zero and both precisions
        // one, so only action, pointers and button state vary between tests.
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, buttonState, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void keysReachTheEngineWithTheEnumCodes() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C);
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_C, down));
        // The engine gets the enum's ordinal, then 1 for a press or 0 for a release, then 0.
        assertEquals(PDSurfaceView.eANDInputEvent.eAND_KEY_C.ordinal() + ",1,0", Game.engine("JNIInputEvent"));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7)));
        assertEquals(PDSurfaceView.eANDInputEvent.eAND_KEY_7.ordinal() + ",0,0", Game.engine("JNIInputEvent"));
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(PDSurfaceView.eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal() + ",1,0", Game.engine("JNIInputEvent"));
        view.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(PDSurfaceView.eANDInputEvent.eAND_KEY_DELETE.ordinal() + ",0,0", Game.engine("JNIInputEvent"));

        Game.clearLog();
        // Keys with no mapping report unhandled and send nothing, so the event goes on to the
        // platform's default handling.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)));
        assertEquals("", Game.log());
    }

    @Test
    public void touchesReachTheEnginePerPointerThenTheSummary() {
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{10, 20}, new float[]{30, 40}));
        // One JNISetPointer per pointer (index, id, x, y, then four more values), then a summary
        // call whose first value is -1 and second the number of pointers, here 2.
        assertEquals("JNISetPointer(0,0,10,20,0,1,0,0)\nJNISetPointer(1,1,30,40,0,1,0,0)\nJNISetPointer(-1,2,0,0,0,0,0,0)\n",
                Game.log());
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{10, 20}));
        // After the last finger lifts, the summary reports zero pointers.
        assertEquals("-1,0,0,0,0,0,0,0", Game.engine("JNISetPointer"));
    }

    @Test
    public void twoPointersOnOneSpotScrollAndKeepTheOffsetAtCancel() {
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(touch(pointerDown, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{50, 300}, new float[]{50, 300}));
        Game.clearLog();
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{50, 260}, new float[]{50, 260}));
        // Two pointers on one spot are reported as one pointer held at the point where they went
        // down, with a scroll value in fifth place: moving 40 pixels up gives -2, and the summary
        // counts one pointer.
        assertEquals("JNISetPointer(0,0,50,300,-2,0,0,0)\nJNISetPointer(-1,1,0,0,0,0,0,0)\n", Game.log());
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{50, 260}, new float[]{50, 260}));
        assertEquals("-1,0,0,0,0,0,0,0", Game.engine("JNISetPointer"));

        // The next scroll goes on from the offset kept at cancel.
        view.onTouchEvent(touch(pointerDown, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{50, 300}, new float[]{50, 300}));
        Game.clearLog();
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0, new float[]{50, 280}, new float[]{50, 280}));
        // This move is 20 pixels and the value reads -3: the -2 kept at cancel plus -1.
        assertTrue(Game.log().startsWith("JNISetPointer(0,0,50,300,-3,0,0,0)"));
    }

    @Test
    public void aSecondaryMouseButtonIsARightClick() {
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_MOUSE,
                MotionEvent.BUTTON_SECONDARY, new float[]{5, 6}));
        // A mouse with the secondary button pressed sets the seventh value to 1, while the sixth
        // stays 0.
        assertEquals("JNISetPointer(0,0,5,6,0,0,1,0)\nJNISetPointer(-1,1,0,0,0,0,0,0)\n", Game.log());
    }

    @Test
    public void cutoutInsetsArePerSide() {
        // Insets are left 1, top 80, right 3, bottom 4; the cutout rectangle sits on the top edge.
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 80, 3, 4), null, new Rect(300, 0, 500, 80), null, null);
        view.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        PDNativeMethods n = activity.getNativeMethods();
        // Edges are read as left, top, bottom, right, so edge 2 gives the bottom inset 4 and edge
        // 3 the right inset 3; edge 4 gives 0.
        assertEquals(1, n.JAVA_GetCutoutForEdge(0));
        assertEquals(80, n.JAVA_GetCutoutForEdge(1));
        assertEquals(4, n.JAVA_GetCutoutForEdge(2));
        assertEquals(3, n.JAVA_GetCutoutForEdge(3));
        assertEquals(0, n.JAVA_GetCutoutForEdge(4));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void splashPicksTheLogoFromTheShorterSideAndFadesOutOnce() {
        PDSplash splash = activity.getSplash();
        // 1080 pixels / 3 = 360: the first logo size above that is 480.
        assertEquals(480, activity.findViewById(activity.getResources()
                .getIdentifier("splashlogo", "id", activity.getPackageName())).getLayoutParams().width);
        // Asked twice before the fade has run, yet one idle second on the main looper still ends
        // with the splash view null.
        activity.getNativeMethods().JAVA_SplashRemove();
        activity.getNativeMethods().JAVA_SplashRemove();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(splash.mSplashView);
        // Once the splash is gone, a further request must not throw.
        activity.getNativeMethods().JAVA_SplashRemove();
    }
}
