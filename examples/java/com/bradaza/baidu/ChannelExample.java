/*
 * Walks a GCChannelAccess through a channel session on a Robolectric activity. It registers the
 * float callbacks, initializes with a JSON channel config, resumes, logs in, pays, logs out and
 * exits. Each step reports through its own labelled Printer.
 */
package com.bradaza.baidu;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: the channel framework's part, played over the Baidu SDK stand-in: init with a channel
 * config, login, pay, logout and exit. Run: mvn -q test -Dtest=ChannelExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    /**
     * One object covers all four callback interfaces. The overloads differ by argument count, so
     * each interface's onSuccess lands on its own method, and the label tells the steps apart.
     */
    static class Printer implements GCChannelCallback, GCChannelLoginCallback, GCChannelLogoutCalback, GCChannelPayCallback {
        private final String step;

        Printer(String step) {
            this.step = step;
        }

        public void onSuccess(String msg) { System.out.println(step + " success: " + msg); }
        public void onSuccess(String userId, String userName, String msg) { System.out.println(step + " success: uid " + userId + " " + msg); }
        public void onSuccess(String orderId, String msg) { System.out.println(step + " success: order " + orderId + " " + msg); }
        public void onCancel(String msg) { System.out.println(step + " cancelled: " + msg); }
        public void onFailed(String msg) { System.out.println(step + " failed: " + msg); }
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GCChannelAccess channel = new GCChannelAccess();
        System.out.println("Channel: " + channel.getChannelType());
        channel.channelSetFloatAccountChangeCallback(new Printer("account change"));
        channel.channelSetFloatLogoutCallback(new Printer("session"));

        // The config carries the app id, the app key and the landscape flag, all as JSON strings.
        channel.channelInit(game, "{\"channel_appId\":\"1234567\",\"channel_appKey\":\"key\",\"channel_isLandscape\":\"true\"}",
                new Printer("init"));
        channel.onResume(game);
        channel.channelLogin(game, new Printer("login"));
        // Pays 600 for order-1, with no callback URL and no pay type.
        channel.channelPayment(game, "order-1", null, null, 600, "60 gems", "gems60", "extra", new Printer("pay"));
        channel.channelLogout(game, new Printer("logout"));
        channel.channelExit(game, new Printer("exit"));
        System.out.println("(the user confirms the exit dialog)");
        // Calls the exit listener held by BDGameSDK directly, in place of the user's tap on the
        // exit dialog.
        BDGameSDK.gameExitListener.onGameExit();
        channel.onPause(game);
    }
}
