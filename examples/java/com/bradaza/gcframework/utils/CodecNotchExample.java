/*
 * Round-trips a string with non-ASCII characters through HexCodec's encode and decode, printing
 * both results. It then prints the notch, cutout and status-bar readings that Util gives for a
 * plain Robolectric activity.
 */
package com.bradaza.gcframework.utils;

import android.app.Activity;

import com.brinelia.bradaza.sdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: the hex codec and the notch helpers on a plain device. Run: mvn -q test -Dtest=CodecNotchExample
 */
@RunWith(RobolectricTestRunner.class)
public class CodecNotchExample {
    @Test
    public void run() {
        String encoded = HexCodec.encodeHex("Hello, 世界");
        System.out.println("encodeHex(\"Hello, 世界\") = " + encoded);
        System.out.println("decodeHex(...) = " + HexCodec.decodeHex(encoded));

        // The notch helpers take an activity, so a set-up one is built first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("hasNotchScreen = " + Util.hasNotchScreen(activity));
        System.out.println("isAndroidP cutout = " + Util.isAndroidP(activity));
        System.out.println("getStatusBarHeight = " + Util.getStatusBarHeight(activity));
    }
}
