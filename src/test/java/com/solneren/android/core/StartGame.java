package com.solneren.android.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the game under Robolectric as the phone would, then plays the GL
 * thread's part, and prints what the engine stand-in received. Not one of the tests: run it with
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        // Clearing the log first makes the printout cover only this run's engine calls.
        System.clearProperty("pdandroid.log");
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        PDMainActivity activity = Game.start();
        System.out.println("PDMainActivity created, started and resumed");

        PDRenderer renderer = activity.getSurfaceView().getRenderer();
        // Calls are made in the order a device's GL thread would make them: surface created, a
        // portrait 1080×1920 size, then frames.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }

        System.out.println("Engine calls, in the order the shell made them:");
        System.out.print(System.getProperty("pdandroid.log"));
        System.out.println("Splash shows: " + (activity.getSplash().mSplashView != null
                && activity.getSplash().mSplashView.isShown()));
    }
}
