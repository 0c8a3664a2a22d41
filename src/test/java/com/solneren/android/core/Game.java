package com.solneren.android.core;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: starts the game as the phone does. A phone's MediaPlayer reports a call in the
 * wrong state through its error listener; Robolectric's is told to do the same.
 */
final class Game {
    static ActivityController<PDMainActivity> controller() {
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(PDMainActivity.class);
    }

    static PDMainActivity start() {
        return controller().setup().get();
    }
}
