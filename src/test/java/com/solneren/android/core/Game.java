package com.solneren.android.core;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: starts the game as the phone does, and reads what reached the engine stand-in. A
 * phone's MediaPlayer reports a call in the wrong state through its error listener; Robolectric's
 * is told to do the same.
 */
final class Game {
    static ActivityController<PDMainActivity> controller(Intent intent) {
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(PDMainActivity.class, intent);
    }

    static PDMainActivity start() {
        return controller(null).setup().get();
    }

    /** The last arguments the engine got through that call, or null. */
    static String engine(String name) {
        return System.getProperty("pdandroid." + name);
    }

    /** The engine calls since the last clearLog. */
    static String log() {
        return System.getProperty("pdandroid.log", "");
    }

    static void clearLog() {
        System.clearProperty("pdandroid.log");
    }
}
