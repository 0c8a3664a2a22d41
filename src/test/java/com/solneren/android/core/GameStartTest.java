/*
 * Starts the game under Robolectric, then drives the renderer's surface-created, surface-changed
 * and draw callbacks by hand and checks, through system properties the native side sets, that each
 * call reached the engine.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Test
    public void gameStartsAndTheRendererReachesTheEngine() {
        // Cleared first so the final empty-string check passes only if this run's draw call set
        // the property, not one left over in the same JVM.
        System.clearProperty("pdandroid.nativeRender");
        PDMainActivity activity = Game.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof PDApplication);
        assertNotNull(activity.getSurfaceView());
        assertNotNull(activity.getSplash().mSplashView);
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), System.getProperty("pdandroid.nativePreInit"));

        PDRenderer renderer = activity.getSurfaceView().getRenderer();
        // The callbacks are called in created, changed, draw order with null GL objects, which is
        // all the engine bridge needs here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);

        assertEquals("720,1280", System.getProperty("pdandroid.nativeResize"));
        assertEquals("", System.getProperty("pdandroid.nativeInit"));
        assertEquals("", System.getProperty("pdandroid.nativeRender"));
    }
}
