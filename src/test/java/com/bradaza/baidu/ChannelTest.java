/*
 * Runs GCChannelAccess against BDGameSDK. The SDK's static setters choose what init, login and pay
 * answer, and its static fields record what the channel passed in and which listeners it
 * registered. Every channel result arrives through a Recorder in `results` as "success", "cancel"
 * or "failed" plus a message, usually a JSON object with code and msg. Tests call the recorded
 * listeners directly to play SDK-side events such as session expiry, account change and exit
 * confirmation.
 */
package com.bradaza.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Every callback in arrival order; last() reads the newest.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private GCChannelAccess channel;

    /**
     * One class serves all four callback interfaces; the overloads differ by arity: login (userId,
     * userName, msg), pay (orderId, msg) and plain results (msg).
     */
    class Recorder implements GCChannelCallback, GCChannelLoginCallback, GCChannelLogoutCalback, GCChannelPayCallback {
        public void onSuccess(String msg) { results.add("success " + msg); }
        public void onSuccess(String userId, String userName, String msg) { results.add("success " + userId + " " + userName + " " + msg); }
        public void onSuccess(String orderId, String msg) { results.add("success " + orderId + " " + msg); }
        public void onCancel(String msg) { results.add("cancel " + msg); }
        public void onFailed(String msg) { results.add("failed " + msg); }
    }

    @Before
    public void setUp() {
        // The SDK answers are static, so they are reset here: init 0, not logged in, unpaid.
        // Without this, one test's setting would carry into the next.
        BDGameSDK.setInitResult(0);
        BDGameSDK.setLoginResult(BDGameSDK.NOT_LOGGED_IN, null, null);
        BDGameSDK.setPayResult(BDGameSDK.UNPAID);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new GCChannelAccess();
        // The float account-change and logout callbacks are registered before each test; the
        // account-change events in the login test reach `results` through them.
        channel.channelSetFloatAccountChangeCallback(new Recorder());
        channel.channelSetFloatLogoutCallback(new Recorder());
    }

    private String last() {
        return results.get(results.size() - 1);
    }

    private void init(String config) {
        channel.channelInit(game, config, new Recorder());
    }

    @Test
    public void theApplicationProxyGetsTheApplicationsLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric the application has already handed itself to the SDK before any test
        // code runs.
        assertSame(app, BDGameSDK.application);
        BDProxyApplication proxy = ReflectionHelpers.getField(app, "proxyApplication");
        // The proxy shares the application's base context and receives its lifecycle calls.
        assertSame(app.getBaseContext(), proxy.getBaseContext());
        List<String> calls = new ArrayList<>();
        proxy.registerComponentCallbacks(new ComponentCallbacks2() {
            public void onConfigurationChanged(Configuration c) { calls.add("config " + c.orientation); }
            public void onLowMemory() { calls.add("low memory"); }
            public void onTrimMemory(int level) { calls.add("trim " + level); }
        });
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app.onConfigurationChanged(landscape);
        app.onLowMemory();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        // Orientation 2 is ORIENTATION_LANDSCAPE and 40 is TRIM_MEMORY_BACKGROUND, forwarded in
        // the order the application received them.
        assertEquals("[config 2, low memory, trim 40]", calls.toString());
    }

    @Test
    public void initParsesTheConfigAndSetsUpTheSdk() {
        // The config is JSON: channel_appId is parsed as an int, channel_appKey is copied, and
        // channel_isLandscape "false" or "true" picks the orientation. A successful init reports
        // code 0 and also requests the announcement.
        init("{\"channel_appId\":\"1234567\",\"channel_appKey\":\"key\",\"channel_isLandscape\":\"false\"}");
        assertEquals("success {\"code\":0,\"msg\":\"C:初始化成功\"}", last());
        assertEquals(1234567, BDGameSDK.setting.appId);
        assertEquals("key", BDGameSDK.setting.appKey);
        assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, BDGameSDK.setting.orientation);
        assertTrue(BDGameSDK.announcementRequested);

        // A session-invalid response with code 0 is reported as success with code 1. Any other
        // code adds nothing, so the count stays at 2 (init plus expiry).
        BDGameSDK.sessionInvalidListener.onResponse(0, "expired", null);
        assertEquals("success {\"code\":1,\"msg\":\"C:登录状态失效\"}", last());
        BDGameSDK.sessionInvalidListener.onResponse(5, "other", null);
        assertEquals(2, results.size());

        init("{\"channel_appId\":\"1\",\"channel_appKey\":\"k\",\"channel_isLandscape\":\"true\"}");
        assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, BDGameSDK.setting.orientation);
        // A config missing the key and orientation fails with code 1. An init result of -3 fails
        // with that code and the SDK's message after a bar.
        init("{\"channel_appId\":\"1\"}");
        assertEquals("failed {\"code\":1,\"msg\":\"C:初始化参数异常\"}", last());
        BDGameSDK.setInitResult(-3);
        init("{\"channel_appId\":\"1\",\"channel_appKey\":\"k\",\"channel_isLandscape\":\"true\"}");
        assertEquals("failed {\"code\":-3,\"msg\":\"C:初始化失败|init failed\"}", last());
    }

    @Test
    public void loginShowsTheFloatViewAndHandsOnTheUidAndToken() {
        // Login maps the SDK result code: 0 is success, -20 is cancel, and others such as -10 are
        // failed.
        channel.channelLogin(game, new Recorder());
        assertEquals("failed {\"code\":-10,\"msg\":\"C:登录失败|not logged in\"}", last());
        BDGameSDK.setLoginResult(-20, null, null);
        channel.channelLogin(game, new Recorder());
        assertTrue(last().startsWith("cancel {\"code\":-20"));

        BDGameSDK.setLoginResult(0, "uid-1", "tok-1");
        channel.channelLogin(game, new Recorder());
        // A successful login passes the uid, a null user name, and the token as JSON, and shows
        // the float view.
        assertEquals("success uid-1 null {\"token\":\"tok-1\"}", last());
        assertTrue(BDGameSDK.floatViewShown);

        BDGameSDK.setLoginResult(0, "uid-2", "tok-2");
        // A code-0 account change reads the current login again, so uid-2 and tok-2 appear, and
        // adds the channel type to the JSON.
        BDGameSDK.accountChangeListener.onResponse(0, "", null);
        assertEquals("success uid-2 null {\"channelType\":\"Baidu\",\"token\":\"tok-2\"}", last());
        BDGameSDK.accountChangeListener.onResponse(-20, "back", null);
        assertTrue(last().startsWith("cancel {\"code\":-20"));
        BDGameSDK.accountChangeListener.onResponse(-10, "no", null);
        assertTrue(last().startsWith("failed {\"code\":-10"));
    }

    @Test
    public void paymentBuildsTheOrderAndAnswersUnpaidUnlessPaid() {
        // Logs in first so the order can carry the logged-in uid as cpUid.
        BDGameSDK.setLoginResult(0, "uid-9", "tok");
        channel.channelLogin(game, new Recorder());
        // The order takes its serial, product name, extra info and price in cents from the
        // arguments, with ratio 1. The default unpaid result is reported as failed with code -31.
        channel.channelPayment(game, "order-7", null, null, 600, "60 gems", "gems60", "extra", new Recorder());
        assertEquals("failed {\"code\":-31,\"msg\":\"C:unpaid\"}", last());
        assertEquals("order-7", BDGameSDK.lastOrder.cooperatorOrderSerial);
        assertEquals("uid-9", BDGameSDK.lastOrder.cpUid);
        assertEquals("60 gems", BDGameSDK.lastOrder.productName);
        assertEquals("extra", BDGameSDK.lastOrder.extInfo);
        assertEquals(600, BDGameSDK.lastOrder.totalPriceCent);
        assertEquals(1, BDGameSDK.lastOrder.ratio);

        BDGameSDK.setPayResult(0);
        channel.channelPayment(game, "order-8", null, null, 100, "p", "id", null, new Recorder());
        // A pay result of 0 is success with the order id; -30 is cancel.
        assertEquals("success order-8 {\"code\":0,\"msg\":\"C:支付成功\"}", last());
        BDGameSDK.setPayResult(-30);
        channel.channelPayment(game, "order-9", null, null, 100, "p", "id", null, new Recorder());
        assertTrue(last().startsWith("cancel {\"code\":-30"));
    }

    @Test
    public void logoutReportsAtOnceAndExitOnlyWhenConfirmed() {
        channel.channelLogout(game, new Recorder());
        assertEquals("success {\"code\":0,\"msg\":\"C:注销成功\"}", last());
        // Exit reports nothing until the SDK's exit listener confirms, and the count stays at 1
        // (the logout).
        channel.channelExit(game, new Recorder());
        assertEquals(1, results.size());
        BDGameSDK.gameExitListener.onGameExit();
        assertEquals("success {\"code\":0,\"msg\":\"C:退出游戏\"}", last());

        // The counters are static and may already hold calls from activity setup, so the test
        // compares deltas.
        int resumed = BDGameSDK.resumed;
        int paused = BDGameSDK.paused;
        channel.onResume(game);
        channel.onPause(game);
        assertEquals(resumed + 1, BDGameSDK.resumed);
        assertEquals(paused + 1, BDGameSDK.paused);
        assertEquals("Baidu", channel.getChannelType());
    }
}
