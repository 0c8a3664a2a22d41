package com.solneren.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: starts the game as the phone does, and reads what reached the engine stand-in. A
 * phone's MediaPlayer reports a call in the wrong state through its error listener; Robolectric's
 * is told to do the same.
 */
final class Game {
    static ActivityController<PDMainActivity> controller(Intent intent) {
        // Every player made after this call emulates the phone's invalid-state error, until
        // another create listener replaces this one.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        return Robolectric.buildActivity(PDMainActivity.class, intent);
    }

    static PDMainActivity start() {
        return controller(null).setup().get();
    }

    /** Answers the open permission request as the phone does: through the activity's result dispatch. */
    static void answer(Activity activity, int code, String[] permissions, int... results) {
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The permission result goes through the same dispatch a phone uses, so it arrives at
        // onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, code),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "permission result"));
        // Idling runs any work the result posted before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last arguments the engine got through that call, or null. */
    static String engine(String name) {
        // Each engine call keeps its last arguments in the system property "pdandroid." plus the
        // call's name.
        return System.getProperty("pdandroid." + name);
    }

    /** The engine calls since the last clearLog. */
    static String log() {
        // The log is empty when no engine call has been made since clearLog.
        return System.getProperty("pdandroid.log", "");
    }

    static void clearLog() {
        // Only the log is cleared. The per-call properties that engine() reads keep their last
        // values.
        System.clearProperty("pdandroid.log");
    }
}
