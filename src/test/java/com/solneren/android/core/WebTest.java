/*
 * Covers web views held in the static PDWebViewController.webView slots, then browser, store,
 * share and mail intents, and full-screen video. The slot array is static, so each test empties it
 * before starting a game through a controller that it keeps for later lifecycle steps. started()
 * takes the next activity intent that Robolectric recorded. Video tests fire the surface callbacks
 * and move the main looper's clock by hand to advance playback.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private ActivityController<PDMainActivity> game;
    private PDMainActivity activity;
    private PDNativeMethods n;

    @Before
    public void startGame() {
        // Empties the static slots so that a view from an earlier test cannot answer
        // WebViewIsOpen.
        java.util.Arrays.fill(PDWebViewController.webView, null);
        game = Game.controller(null).setup();
        activity = game.get();
        n = activity.getNativeMethods();
        Game.clearLog();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webViewSlotsOpenMoveAndClose() {
        // Opens slot 3 at 0,0 sized 400x600; slot 2 is empty and slot 10 is out of range, and both
        // read 0.
        n.JAVA_WebViewController_OpenURL_Sized("https://hub.example/social", 3, 0, 0, 400, 600);
        HubWebView view = PDWebViewController.webView[3];
        assertEquals("https://hub.example/social", shadowOf(view).getLastLoadedUrl());
        assertEquals(1, n.JAVA_WebViewController_WebViewIsOpen(3));
        assertEquals(0, n.JAVA_WebViewController_WebViewIsOpen(2));
        assertEquals(0, n.JAVA_WebViewController_WebViewIsOpen(10));

        // Moves slot 3 to x 50 with width 300, sets the cancel button size, and turns ImageFlag on
        // with flag value 1.
        n.JAVA_WebViewController_MoveURL_Sized(50, 3, 0, 0, 300);
        n.JAVA_WebViewController_SetCancelSize(10, 40, 20, 30);
        n.JAVA_WebViewController_SetURL_Flags(3, 1);
        assertTrue(view.ImageFlag);
        activity.getWebViewController().onLayout();
        // Robolectric's WebView keeps no frame, so its rectangle is read where onLayout takes it.
        assertEquals(50, view.mx1);
        // x 50 plus width 300 gives the right edge 350, and the height of 600 from the open call
        // is kept.
        assertEquals(350, view.mx2);
        assertEquals(600, view.my2);
        assertEquals(20, view.cancelButton.getTop());
        assertEquals(50, view.cancelButton.getRight());

        // Opening the same slot again detaches the old view and puts a new one in its place;
        // clicking the new view's cancel button closes the slot.
        n.JAVA_WebViewController_OpenURL_Sized("https://hub.example/other", 3, 0, 0, 400, 600);
        assertNull(view.getParent());
        PDWebViewController.webView[3].cancelButton.performClick();
        assertEquals(0, n.JAVA_WebViewController_WebViewIsOpen(3));
    }

    @Test
    public void hubViewsBlockLinksTurnTriggersIntoZoomsAndShowFinishedPages() {
        n.JAVA_WebViewController_OpenURL_Sized("https://hub.example/", 2, 0, 0, 400, 600);
        HubWebView view = PDWebViewController.webView[2];
        // The client's decisions depend only on the URL: true, meaning not loaded in the view, for
        // the first two links, and false for an ordinary hub page.
        HubWebViewClient client = new HubWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.madbastards.net/x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://hub.example/HelpShift/faq"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://hub.example/page"));
        // A trigger link sends the engine the slot and the trailing number, "2,4"; without a
        // number it sends 1.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://hub.example/SocialHubZoomTrigger4"));
        assertEquals("2,4", Game.engine("WebViewZoomTrigger"));
        client.shouldOverrideUrlLoading(view, "https://hub.example/SocialHubZoomTrigger");
        assertEquals("2,1", Game.engine("WebViewZoomTrigger"));

        // A view stays invisible until its page finishes, then it shows and its spinner hides.
        assertEquals(View.INVISIBLE, view.getVisibility());
        client.onPageFinished(view, "https://hub.example/");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.INVISIBLE, view.networkSpinner.getVisibility());

        Game.clearLog();
        // A touch release reports ANDSetMTouched; with ImageFlag set, the same release fires zoom
        // trigger 1 for slot 2.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("ANDSetMTouched()\n", Game.log());
        view.ImageFlag = true;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("2,1", Game.engine("WebViewZoomTrigger"));
    }

    @Test
    public void openUrlUsesTheBrowserForType0AndAFullScreenViewOtherwise() {
        // Type 0 hands the link to a VIEW intent, while type 1 fills slot 0 with a full-width view
        // that has ImageFlag on.
        n.JAVA_OpenURL("https://news.example/", 0);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.example/", intent.getDataString());

        n.JAVA_OpenURL("https://news.example/full", 1);
        HubWebView view = PDWebViewController.webView[0];
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.mx2);
        assertTrue(view.ImageFlag);
    }

    @Test
    public void storeLinkFallsBackToTheWebPageWhenNoStoreAppAnswers() {
        // With activity checks off, the given link is started as it is.
        n.JAVA_MarketLaunchAppStore("https://store.example/app");
        assertEquals("https://store.example/app", started().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.solneren.android.core";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on and a null link, the store web page for this package is built and started
        // through the one activity that resolves it.
        n.JAVA_MarketLaunchAppStore(null);
        assertEquals(web, started().getDataString());
    }

    @Test
    public void appLinksNeedTheirAppInstalled() {
        // With checks on, app schemes need their package installed while https opens anyway; the
        // launch with no app installed starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(0, n.JAVA_CanOpenURL("whatsapp://send?text=hi"));
        assertEquals(0, n.JAVA_CanOpenURL("fb://profile"));
        assertEquals(1, n.JAVA_CanOpenURL("https://example.com"));
        n.JAVA_WhatsAppLaunch("whatsapp://send?text=Come%20play&x=1");
        assertNull(started());

        for (String pkg : new String[]{"com.whatsapp", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertEquals(1, n.JAVA_CanOpenURL("whatsapp://send?text=hi"));
        assertEquals(1, n.JAVA_CanOpenURL("fb://profile"));
        // Checks are turned off again so the share intent is recorded even though nothing resolves
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        n.JAVA_WhatsAppLaunch("whatsapp://send?text=Come%20play&x=1");
        Intent share = started();
        // The text parameter is URL-decoded, %20 becoming a space, the rest of the query is
        // dropped, and the intent is addressed to the app's package.
        assertEquals("Come play", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.whatsapp", share.getPackage());

        n.JAVA_FBAppLaunch("fb://profile/42");
        assertEquals("fb://profile/42", started().getDataString());
        // The share sheet wraps a text intent in a chooser.
        n.JAVA_OpenShareSheet("My score", "", 0, 0);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("My score", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailGoesToTheMailApp() {
        // Mail goes out as SENDTO with a mailto: URI plus subject and body extras.
        n.JAVA_SendEmail("help@example.com", "Bug", "It broke");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The video surface is expected as the last child of the content view; the helper gives null
     * once it has been removed.
     */
    private SurfaceView videoView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof SurfaceView ? (SurfaceView) last : null;
    }

    /** What the phone does once the video's surface exists. */
    private static void surfaceCreated(SurfaceView view) {
        // Fires every registered surfaceCreated callback, which the tests need before the player
        // runs.
        shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(view.getHolder()));
    }

    private MediaPlayer player() {
        // Reads the activity's player through reflection on the field mMediaPlayer.
        return ReflectionHelpers.getField(activity.getAVPlayerViewController(), "mMediaPlayer");
    }

    @Test
    public void videoPlaysFullWidthUntilItCompletes() {
        // Every source reports a length of 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        n.JAVA_PlayVideo("share_android.jpg");
        SurfaceView surface = videoView();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, surface.getLayoutParams().width);
        assertEquals(1, n.JAVA_IsMoviePlaying());
        assertEquals(1, n.JAVA_IsPlayingVideo());
        surfaceCreated(surface);
        MediaPlayer player = player();
        // Two seconds of looper time carry the 1000 ms clip past its end, so the surface is
        // removed, the player ends in END, and nothing plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(videoView());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, n.JAVA_IsMoviePlaying());
    }

    @Test
    public void aPausedVideoGoesOnFromItsPositionAndTheNextStartsFromTheBeginning() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        n.JAVA_PlayVideo("share_android.jpg");
        SurfaceView surface = videoView();
        surfaceCreated(surface);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Pausing and resuming at 400 ms must keep the position: once the surface exists again,
        // the player goes on from 400 and finishes within one more second.
        game.pause().resume();
        // The phone makes the surface anew when the activity comes back.
        surfaceCreated(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(400, player().getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(videoView());

        n.JAVA_PlayVideo("share_android.jpg");
        SurfaceView next = videoView();
        surfaceCreated(next);
        shadowOf(Looper.getMainLooper()).idle();
        // The next video starts from 0, not from the 400 left by the one before.
        assertEquals(0, player().getCurrentPosition());
    }

    @Test
    public void aMissingVideoAssetEndsInTheCodesError() {
        n.JAVA_PlayMovie("missing.mp4");
        SurfaceView surface = videoView();
        try {
            // For a missing asset the surface callback throws an AssertionError with the file name
            // and the FileOpen text, and afterwards nothing is playing.
            surfaceCreated(surface);
            fail();
        } catch (AssertionError e) {
            assertEquals("missing.mp4 FileOpen exception!!!", e.getMessage());
        }
        assertEquals(0, n.JAVA_IsPlayingVideo());
    }
}
