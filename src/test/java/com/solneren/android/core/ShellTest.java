package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bradaza.gcframework.GcFramework;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The surface-created and reboot flags are statics that outlive each test's activity; clearing
     * them lets every test see a first surface and no pending reboot.
     */
    @Before
    public void resetStatics() {
        PDRenderer.SurfaceCreatedFlag = false;
        PDNativeMethods.RebootFlag = false;
        Game.clearLog();
    }

    /**
     * The channel read from the manifest metadata at start-up must appear both in the framework
     * and as the crash reporter's channel, and the role id the engine sets becomes the crash
     * reporter's user id.
     */
    @Test
    public void applicationTagsBuglyWithTheConfiguredChannelAndTheRole() {
        PDMainActivity activity = Game.start();
        assertEquals("100001", GcFramework.getInstance().sdkGetChannelId());
        assertEquals("100001", CrashReport.getAppChannel());
        activity.getNativeMethods().JAVA_SetNativeRoleId("role-7");
        assertEquals("role-7", CrashReport.getUserId());
    }

    @Test
    public void applicationWithoutAChannelFallsBackTo999999AndSaysSo() {
        // Removes GC_CHANNEL_ID from the package metadata, then builds a second PDApplication by
        // hand, attaching the base context before onCreate as the system does.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("GC_CHANNEL_ID");
        PDApplication second = new PDApplication();
        second.attachBaseContext(app.getBaseContext());
        second.onCreate();
        // With no channel the framework reports null, the crash reporter falls back to 999999, and
        // a toast shows the error text.
        assertNull(GcFramework.getInstance().sdkGetChannelId());
        assertEquals("999999", CrashReport.getAppChannel());
        assertEquals("SDK渠道号非法！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesTheEngineAndThePushFlag() {
        // setup() creates, starts and resumes the activity; the log is cleared after it, so only
        // the calls from the first pause onwards are compared.
        ActivityController<PDMainActivity> controller = Game.controller(null).setup();
        assertFalse(PDPush.inBackground);
        Game.clearLog();
        // Stopping marks the push flag as in background, and restarting and resuming clear it
        // again.
        controller.pause().stop();
        assertTrue(PDPush.inBackground);
        controller.restart().resume();
        assertFalse(PDPush.inBackground);
        controller.pause().stop().destroy();
        // The regex drops every log line not starting with nativeOn, which leaves only lifecycle
        // calls; nativeOnDestroy carries densityDpi, so the expected text reads it from the same
        // display metrics.
        assertEquals("nativeOnPause()\nnativeOnStop()\nnativeOnRestart()\nnativeOnStart()\nnativeOnResume()\n"
                + "nativeOnPause()\nnativeOnStop()\nnativeOnDestroy(" + RuntimeEnvironment.getApplication()
                .getResources().getDisplayMetrics().densityDpi + ")\n", Game.log().replaceAll("(?m)^(?!nativeOn).*\n", ""));
    }

    @Test
    public void rendererInitialisesOnceAndReinitialisesOnANewSurface() {
        PDRenderer renderer = Game.start().getSurfaceView().getRenderer();
        Game.clearLog();
        // Traced from the expected log, JNIConfigurationChanged lines aside: the first
        // onSurfaceCreated logs nothing, and the first onSurfaceChanged resizes to 10x20 and then
        // initialises. The second onSurfaceChanged only resizes, and a second onSurfaceCreated
        // asks for nativeReInit rather than nativeInit.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 10, 20);
        renderer.onSurfaceChanged(null, 30, 40);
        renderer.onSurfaceCreated(null, null);
        String calls = Game.log().replaceAll("JNIConfigurationChanged\\(.*\\)\n", "");
        assertEquals("nativeResize(10,20)\nnativeInit()\nnativeResize(30,40)\nnativeReInit()\n", calls);
    }

    @Test
    public void framesHonourTheMinimumFrameRateAndStallWhilePermissionsAreAsked() {
        PDMainActivity activity = Game.start();
        PDRenderer renderer = activity.getSurfaceView().getRenderer();
        // The first frame is untimed; the second must last at least 30 ms, so the renderer holds
        // frames to about 33 per second at most.
        renderer.onDrawFrame(null);
        long start = System.nanoTime();
        renderer.onDrawFrame(null);
        assertTrue((System.nanoTime() - start) / 1000000 >= 30);

        // While a permission request is pending, a frame makes no engine call at all, as the empty
        // log shows.
        activity.getPermissions().requestPermission(3);
        Game.clearLog();
        renderer.onDrawFrame(null);
        assertEquals("", Game.log());
    }

    @Test
    public void rebootKeepsThePersistentsAcrossTheRestart() {
        PDMainActivity activity = Game.start();
        // Persistent slot 0 is set to 4.5 before the reboot is asked for. The reboot itself
        // happens on the next frame, which clears RebootFlag and finishes the activity.
        activity.getNativeMethods().JNISetPersistent(0, 4.5f);
        activity.getNativeMethods().JAVA_Reboot();
        activity.getSurfaceView().getRenderer().onDrawFrame(null);
        assertFalse(PDNativeMethods.RebootFlag);
        assertTrue(activity.isFinishing());

        Intent reboot = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDReboot.class.getName(), reboot.getComponent().getClassName());
        // Slot 0 travels in the extra Persistent1, so the extras are numbered from one.
        assertEquals(4.5f, reboot.getFloatExtra("Persistent1", 0), 0);
        // Creating PDReboot from that intent must start PDMainActivity again.
        PDReboot rebooter = Robolectric.buildActivity(PDReboot.class, reboot).create().get();
        Intent relaunch = shadowOf(rebooter).getNextStartedActivity();
        assertEquals(PDMainActivity.class.getName(), relaunch.getComponent().getClassName());

        // Clearing slot 0 first shows that 4.5 is restored from the intent and not left over; the
        // restore reaches the engine when the new surface is created.
        activity.getNativeMethods().JNISetPersistent(0, 0f);
        PDMainActivity restarted = Game.controller(relaunch).setup().get();
        restarted.getSurfaceView().getRenderer().onSurfaceCreated(null, null);
        assertTrue(Game.log().contains("JNISetPersistent(0,4.5)"));
        // JAVA_GameRestarted is 1 only for the activity started through the reboot intent.
        assertEquals(1, restarted.getNativeMethods().JAVA_GameRestarted());
        assertEquals(0, activity.getNativeMethods().JAVA_GameRestarted());
    }

    @Test
    public void rebootWithoutALoadableClassStartsNothing() {
        // The mainActivityClass extra names a class that cannot be loaded, so PDReboot starts
        // nothing and still finishes.
        Intent intent = new Intent().putExtra("mainActivityClass", "no.such.Activity");
        PDReboot rebooter = Robolectric.buildActivity(PDReboot.class, intent).create().get();
        assertNull(shadowOf(rebooter).getNextStartedActivity());
        assertTrue(rebooter.isFinishing());
    }

    @Test
    public void backKeyTellsTheEngineAndShowsOnlyTheBackText() {
        PDMainActivity activity = Game.start();
        activity.onBackPressed();
        // The regex removes everything up to the newline before the last JNIPressBackButton, so
        // the log must end with exactly that one call; with no back text set, no toast shows.
        assertEquals("JNIPressBackButton()\n", Game.log().replaceAll("(?s).*\n(?=JNIPressBackButton)", ""));
        assertNull(ShadowToast.getLatestToast());

        // Only the back_button_pressed text is shown on back; the other two keys set afterwards
        // must not replace it.
        activity.getNativeMethods().JAVA_SetAndroidTranslation("back_button_pressed", "Press back again");
        activity.getNativeMethods().JAVA_SetAndroidTranslation("video-recoder-finish", "Saved");
        activity.getNativeMethods().JAVA_SetAndroidTranslation("unknown", "Ignored");
        activity.onBackPressed();
        assertEquals("Press back again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedValuesAndTheDeviceIdSurviveARestart() {
        PDMainActivity activity = Game.start();
        PDNativeMethods nativeMethods = activity.getNativeMethods();
        // A key that was never stored reads as the empty string, not null.
        assertEquals("", nativeMethods.JAVA_GetValue("never"));
        nativeMethods.JAVA_StoreValue("coins", "12");
        assertEquals("12", nativeMethods.JAVA_GetValue("coins"));

        // The generated id is 36 characters long, the length of a hyphenated UUID string. The Fa
        // and Fv getters return the same value, and a later activity sees it too.
        String id = nativeMethods.JAVA_GetDeviceId();
        assertEquals(36, id.length());
        assertEquals(id, nativeMethods.JAVA_GetDeviceIdFa());
        assertEquals(id, nativeMethods.JAVA_GetDeviceIdFv());
        assertEquals(id, Game.start().getNativeMethods().JAVA_GetDeviceId());

        // An id set by the engine replaces the generated one for activities started later.
        nativeMethods.JAVA_SetDeviceId("chosen-id");
        assertEquals("chosen-id", Game.start().getNativeMethods().JAVA_GetDeviceId());
    }

    @Test
    public void systemInformation() throws Exception {
        PDMainActivity activity = Game.controller(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/42")))
                .setup().get();
        PDNativeMethods n = activity.getNativeMethods();
        // Indices 0 to 3 select the model, the brand, the OS release and the locale tag; index 4
        // is out of range and gives null.
        assertEquals(android.os.Build.MODEL, n.JAVA_GetSysString(0));
        assertEquals(android.os.Build.BRAND, n.JAVA_GetSysString(1));
        assertEquals(android.os.Build.VERSION.RELEASE, n.JAVA_GetSysString(2));
        assertEquals("en-US", n.JAVA_GetSysString(3));
        assertNull(n.JAVA_GetSysString(4));
        assertEquals(1, n.JAVA_GetNetworkReachable());
        assertEquals(System.currentTimeMillis() / 1000, n.JAVA_GetUnixTime(), 2);
        TimeZone zone = TimeZone.getDefault();
        // GMT+05:30 must give 19800 seconds (5.5 x 3600). The old default is put back so that
        // later tests are not shifted.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        assertEquals(19800, n.JAVA_GetTimeZone());
        TimeZone.setDefault(zone);
        // The timer counts milliseconds: after a 50 ms sleep the difference must be at least 50
        // and under 5000.
        int t0 = n.JAVA_GetMSTimer();
        Thread.sleep(50);
        int elapsed = n.JAVA_GetMSTimer() - t0;
        assertTrue(elapsed + " ms", elapsed >= 50 && elapsed < 5000);
        assertEquals("US", n.JAVA_GetCountryCode());
        assertEquals("USD", n.JAVA_GetCurrencyCode());
        assertEquals("1.0(1)", n.JAVA_GetApp_VerName());
        assertEquals(35, n.JAVA_GetAPI());
        assertEquals(0, n.JAVA_GetAndroidPlatform());
        n.JAVA_GetDirs();
        // The directory list handed to the engine starts with 1 and ends with the files directory
        // and the package name.
        assertTrue(Game.engine("JNISaveDirs").startsWith("1,"));
        assertTrue(Game.engine("JNISaveDirs").endsWith("," + activity.getFilesDir().getAbsolutePath() + ",com.solneren.android.core"));
        assertEquals("game://open/42", n.JAVA_GetLaunchUri());
        assertEquals("game://open/42", n.JAVA_BRANCH_GetOpenURL());
        // A fresh activity started without a launch intent gives the empty string.
        assertEquals("", Game.start().getNativeMethods().JAVA_BRANCH_GetOpenURL());
        n.JAVA_ExitRequested();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardTextIsHandedOverOnce() {
        PDNativeMethods n = Game.start().getNativeMethods();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "invite-code"));
        // Reading the clipboard returns the text and overwrites the primary clip with an empty
        // string, so the same text is not handed over twice; after the clean call the getter
        // returns null.
        assertEquals("invite-code", n.JAVA_GetClipboardText());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        n.JAVA_CleanClipboardText();
        assertNull(n.JAVA_GetClipboardText());
    }

    @Test
    public void networkIsWifiOnlyForAConnectedWifi() {
        PDNativeMethods n = Game.start().getNativeMethods();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network list is emptied, and a single wifi network is added in the disconnected
        // state.
        shadowOf(cm).clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // The type name is set directly so that the network reads as WIFI by name as well as by
        // type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), wifi);
        // The answer is 0 while that wifi network is disconnected and 1 once the shadow marks it
        // connected.
        assertEquals(0, n.JAVA_NetworkIsWifi());
        shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
        assertEquals(1, n.JAVA_NetworkIsWifi());
    }
}
