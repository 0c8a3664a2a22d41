/*
 * Hosts the OpenGL surface the native engine draws into, and forwards keyboard, touch, mouse and
 * web-view events to native code through PDNativeMethods. The constructor picks the EGL setup from
 * the native USEOGL2 flag, records display-cutout safe insets on API 28 and later, then installs a
 * PDRenderer that draws continuously and keeps its EGL context across pauses. Key presses become
 * ordinals of eANDInputEvent, sent with a value of 1 for down or 0 for up. Each touch event sends
 * its pointers through JNISetPointer and ends with a call at index -1 that carries a click count.
 * getCutoutForEdge exposes the stored insets by edge number.
 */
package com.solneren.android.core;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public class PDSurfaceView extends GLSurfaceView {
    private final String TAG = "#PDSurfaceView";
    private PDMainActivity mActivity;
    private PDNativeMethods mNative;
    public PDRenderer mRenderer;
    private CountDownTimer timer;
    private OrientationEventListener mOrientationEventListener;
    private int mOrientation;

    /**
     * Safe-inset sizes in pixels, filled by the insets listener; they stay 0 below API 28, and
     * also when no cutout reaches the top edge.
     */
    private int mCutoutTop = 0;
    private int mCutoutBottom = 0;
    private int mCutoutLeft = 0;
    private int mCutoutRight = 0;

    /**
     * Two-finger scroll state: startScrollZ is the Y where the gesture began, lastScrollZ is the
     * drag offset kept from the last cancel, scrollZ is the current scroll step, and
     * scrollX/scrollY hold the last pointer position sent with scroll events.
     */
    private float lastScrollZ = 0.0f;
    private float startScrollZ = 0.0f;
    private float scrollX = 0.0f;
    private float scrollY = 0.0f;
    private float scrollZ = 0.0f;

    public static final boolean UseChoreographer = false;

    // Constructor
    public PDSurfaceView(PDMainActivity activity) {
        super(activity);
        mActivity = activity;
        mNative = mActivity.getNativeMethods();

        // When native reports GLES2, request an ES 2 context and a config with 8-bit red, green
        // and blue, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer; otherwise the
        // GLSurfaceView defaults apply.
        if (mNative.USEOGL2() == 1) {
            setEGLContextClientVersion(2);
            setEGLConfigChooser(8, 8, 8, 0, 16, 8);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects != null && rects.size() != 0) {
                                for (Rect rect : rects) {
                                    // Insets are copied only when the cutout has a top inset, so a
                                    // cutout that sits only at the side or bottom leaves all four
                                    // values unchanged; the same four values are written once for
                                    // each bounding rect.
                                    if (cutout.getSafeInsetTop() > 0) {
                                        mCutoutTop = cutout.getSafeInsetTop();
                                        mCutoutBottom = cutout.getSafeInsetBottom();
                                        mCutoutLeft = cutout.getSafeInsetLeft();
                                        mCutoutRight = cutout.getSafeInsetRight();
                                    }
                                }
                            }
                        }
                    }

                    // The insets are returned as received; the listener only reads them and does
                    // not consume them.
                    return insets;
                }
            });
        }

        // The renderer must be set before setRenderMode, because GLSurfaceView allows that call
        // only after setRenderer; making the view focusable lets it receive the key callbacks
        // below.
        mRenderer = new PDRenderer(mActivity);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        mRenderer.CheckConfigurationData();

        // keep the EGL context while paused
        setPreserveEGLContextOnPause(true);
    }

    public PDRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the GL thread restarts, the renderer is asked to reload its render surface; the
        // EGL context itself survives the pause because of setPreserveEGLContextOnPause.
        mRenderer.ReloadRenderSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Native code receives these constants as ordinals, so it depends on this exact order:
     * inserting or reordering a constant shifts every code after it. Letters A to Z and digits 0
     * to 9 must stay contiguous, because the key handlers compute them by offset.
     */
    public enum eANDInputEvent {
        eAND_NOTHING, eAND_TOUCH_ON, eAND_TOUCH_OFF, eAND_TOUCH_MOVE, eAND_DPAD_UP_ON, eAND_DPAD_UP_OFF, eAND_DPAD_DOWN_ON, eAND_DPAD_DOWN_OFF, eAND_DPAD_LEFT_ON, eAND_DPAD_LEFT_OFF, eAND_DPAD_RIGHT_ON, eAND_DPAD_RIGHT_OFF, eAND_DPAD_CENTRE_ON, eAND_DPAD_CENTRE_OFF,

        // alpha numeric section:
        eAND_KEY_A, eAND_KEY_B, eAND_KEY_C, eAND_KEY_D, eAND_KEY_E, eAND_KEY_F, eAND_KEY_G, eAND_KEY_H, eAND_KEY_I, eAND_KEY_J, eAND_KEY_K, eAND_KEY_L, eAND_KEY_M, eAND_KEY_N, eAND_KEY_O, eAND_KEY_P, eAND_KEY_Q, eAND_KEY_R, eAND_KEY_S, eAND_KEY_T, eAND_KEY_U, eAND_KEY_V, eAND_KEY_W, eAND_KEY_X, eAND_KEY_Y, eAND_KEY_Z,
        // numeric section:
        eAND_KEY_0, eAND_KEY_1, eAND_KEY_2, eAND_KEY_3, eAND_KEY_4, eAND_KEY_5, eAND_KEY_6, eAND_KEY_7, eAND_KEY_8, eAND_KEY_9,

        // specials
        eAND_KEY_ENTER, eAND_KEY_SPACE, eAND_KEY_PERIOD, eAND_KEY_COMMA, eAND_KEY_DELETE, eAND_KEY_BACK, }

    // * KEYBOARD INPUT *//
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onkeydown\n");
        // Only ACTION_DOWN is handled. D-pad keys, delete, letters and digits are sent with value
        // 1 and consume the event; any other key returns false, so the system keeps its normal
        // handling, for example of Back.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // Letters and digits map by offset: KEYCODE_C is two after KEYCODE_A, so it is
                // sent as eAND_KEY_A.ordinal() + 2, which is eAND_KEY_C.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 1.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 1.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 1.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 1.0f, 0.0f);
                else if (keyCode == KeyEvent.KEYCODE_DEL)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 1.0f, 0.0f);

                else
                    if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                        mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal()
                                + (keyCode - KeyEvent.KEYCODE_A), 1.0f, 0.0f);

                    else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                        mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_0.ordinal()
                                + (keyCode - KeyEvent.KEYCODE_0), 1.0f, 0.0f);

                    else
                        return false;
                return true;
            default:
                System.out.println("not actiondown? %d\n" + event.getAction());
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        System.out.println("onkeyup\n");

        switch (event.getAction()) {

            case KeyEvent.ACTION_UP:
                // Releases reuse the same _ON event codes as onKeyDown, with value 0, so native
                // tells a press from a release by the value and not by the code; the _OFF
                // constants are not sent from here.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_UP_ON.ordinal(), 0.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_DOWN_ON.ordinal(), 0.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_LEFT_ON.ordinal(), 0.0f, 0.0f);

                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_DPAD_RIGHT_ON.ordinal(), 0.0f, 0.0f);
                else if (keyCode == KeyEvent.KEYCODE_DEL)
                    mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_DELETE.ordinal(), 0.0f, 0.0f);

                else
                    if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                        mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_A.ordinal()
                                + (keyCode - KeyEvent.KEYCODE_A), 0.0f, 0.0f);

                    else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                        mNative.JNIInputEvent(eANDInputEvent.eAND_KEY_0.ordinal()
                                + (keyCode - KeyEvent.KEYCODE_0), 0.0f, 0.0f);

                    else
                        return false;
                return true;
            default:
                System.out.println("not actionup? %d\n" + event.getAction());

        }
        return false;
    }

    /**
     * Tells native that the web view was touched; WebViewZoomTrigger below passes its arguments
     * straight through to native.
     */
    public void onTouchWebView() {
        mNative.ANDSetMTouched();
    }

    public void WebViewZoomTrigger(final int zoomIdx, final int zoomFlag) {
        mNative.WebViewZoomTrigger(zoomIdx, zoomFlag);
    }

    // * MOUSE INPUT *//
    // trackpad
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {

        // A mouse hover on a Chromebook sends a pointer reset with index -1.
        if (PDMainActivity.isChromebook() && ev.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    mNative.JNISetPointer(-1, 0, 0, 0, 0, 0, 0, 0);
                    break;

            }
        }

        // Every generic motion event is consumed, including ones that were not forwarded, such as
        // wheel scrolls.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Get pointer count on trackpad
        int count = event.getPointerCount();

        // Action without the pointer index
        int flags = event.getAction() & MotionEvent.ACTION_MASK;
        // pointer count reported to native at the end
        int clickFlag = count;

        // Two pointers at exactly the same coordinates are treated as a two-finger scroll rather
        // than as two touches. Only pointer-down, move and cancel are handled in this branch; any
        // other action reaches the final call with clickFlag still 2.
        if (count == 2 && event.getX(0) == event.getX(1) && event.getY(0) == event.getY(1)) {

            switch (flags) {
                // The first pointer's Y becomes the scroll origin.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scrollX = event.getX(0);
                    scrollY = event.getY(0);
                    startScrollZ = event.getY(0);
                    clickFlag = 1;

                    mNative.JNISetPointer(-1, 0, 0, 0, 0, 0, 0, 0);
                    break;
                case MotionEvent.ACTION_MOVE: // touch move

                    if (event.getY(0) != startScrollZ) {
                        // Example: with startScrollZ 500, lastScrollZ 0 and a current Y of 460,
                        // scrollZ = (0 + 40) / 20 = 2, which is then negated to -2, so each 20
                        // pixels of upward drag is one scroll step. When Y equals the start,
                        // scrollZ keeps its previous value.
                        scrollZ = (-lastScrollZ + (startScrollZ - event.getY(0))) / 20;
                        scrollZ = -scrollZ;
                    }
                    clickFlag = 1;
                    mNative.JNISetPointer(0, event.getPointerId(0), scrollX, scrollY,
                            scrollZ, 0, 0, 0);

                    break;
                case MotionEvent.ACTION_CANCEL:

                    // Remembers the offset at cancel, in drag units (20 per step) as the move
                    // formula takes it, so the next scroll continues from it.
                    lastScrollZ = scrollZ * 20;
                    mNative.JNISetPointer(0, event.getPointerId(0), scrollX, scrollY,
                            scrollZ, 0, 0, 0);
                    clickFlag = 0;
                    break;
            }

        } else if (flags != MotionEvent.ACTION_UP && flags != MotionEvent.ACTION_CANCEL) {
            // For every other action except up and cancel, each pointer is sent with its index,
            // id, position and the current scrollZ. A hovering mouse instead stops the loop at the
            // first pointer, storing only its position and setting clickFlag to 0.
            for (int i = 0; i < count; i++) {
                int id = event.getPointerId(i);

                final float x = event.getX(i);
                final float y = event.getY(i);

                int left_action = 0;
                int right_action = 0;
                int middle_action = 0;

                // The tool type is always read from pointer 0, so every pointer in the event gets
                // the mouse handling whenever the first pointer is a mouse.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE && (flags == MotionEvent.ACTION_HOVER_ENTER || flags == MotionEvent.ACTION_HOVER_MOVE || flags == MotionEvent.ACTION_HOVER_EXIT)) {
                    scrollX = event.getX(0);
                    scrollY = event.getY(0);
                    clickFlag = 0;
                    break;
                }

                // The secondary button is a right click; any other state counts as a left click.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE && event.getButtonState() == MotionEvent.BUTTON_SECONDARY)
                    right_action = 1;
                else
                    left_action = 1;

                // middle_action is always 0 here, and scrollZ carries the last scroll value along
                // with ordinary touches.
                mNative.JNISetPointer(i, id, x, y, scrollZ, left_action, right_action, middle_action);
                scrollX = x;
                scrollY = y;
            }

        } else {
            // Up and cancel outside the scroll gesture report a click count of zero.
            clickFlag = 0;
        }

        // Each touch event ends with an index -1 call whose second argument is the click count: 1
        // while scrolling, 0 for a release, a scroll cancel or a hover, and otherwise the pointer
        // count.
        mNative.JNISetPointer(-1, clickFlag, 0, 0, 0, 0, 0, 0);
        if (PDMainActivity.DEBUG) {
        }

        return true;
    }

    /**
     * Edges are numbered left 0, top 1, bottom 2 and right 3, and any other number returns 0; all
     * four values read 0 until the insets listener has seen a top cutout.
     */
    public int getCutoutForEdge(int side) {
        switch (side) {
            case 0:
                return mCutoutLeft;

            case 1:
                return mCutoutTop;

            case 2:
                return mCutoutBottom;

            case 3:
                return mCutoutRight;

            default:
                return 0;
        }
    }
}
