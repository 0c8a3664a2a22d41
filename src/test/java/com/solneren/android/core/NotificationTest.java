/*
 * Checks how the game posts and routes notifications: the two channels made at start, local
 * notifications scheduled through AlarmManager and shown only while the game is in the background,
 * remote notifications with plain, custom-image and downloaded-image layouts, the queue of tapped
 * notifications the engine reads, and handing a push bundle to the activity. The pending
 * remote-notification queue is static in PDPushMessageReceivingService, so it survives between
 * tests and setUp empties it first. Remote notifications are looked up by one fixed id, so each
 * post replaces the one before.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reading the source moves the queue on to its next entry, as the last-in-first-out test
        // shows, so looping until job id and source are both empty drains it.
        while (PDPushMessageReceivingService.GetRemoteNotifJobId() != 0
                || PDPushMessageReceivingService.GetRemoteNotifSource() != null) {
            PDPushMessageReceivingService.GetRemoteNotifSource();
        }
    }

    private Notification posted() {
        return shadowOf(manager).getNotification(PDPushMessageReceivingService.int_notification_number);
    }

    private static Intent tap() {
        return new Intent(RuntimeEnvironment.getApplication(), PDMainActivity.class);
    }

    private View content(Notification notification) {
        // Inflates the custom RemoteViews into a throwaway parent so its child views can be found
        // by id.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private <T extends View> T find(View view, String id) {
        return view.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
    }

    @Test
    public void theGameCreatesItsTwoChannels() {
        Game.start();
        assertEquals("Golf Clash game", manager.getNotificationChannel("GolfClashChannel").getName());
        assertEquals("Golf Clash Clans", manager.getNotificationChannel("GolfClashChannelClans").getName());
    }

    @Test
    public void localNotificationsFireOnlyInTheBackground() {
        ActivityController<PDMainActivity> controller = Game.controller(null).setup();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = SystemClock.elapsedRealtime();
        // A delay of 2.7 seconds is scheduled 2000 ms from now, so the fraction is dropped; 5 is
        // the notification id the alarm's intent carries.
        controller.get().getNativeMethods().JAVA_SendLocalNotification("Your energy is full", 2.7f, 0, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now + 2000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(5, fired.getIntExtra(PDNotificationPublisher.NOTIFICATION_ID, 0));

        // Delivered while the activity is resumed, the alarm posts nothing.
        new PDNotificationPublisher().onReceive(context, fired);
        assertNull(shadowOf(manager).getNotification(5));
        controller.pause().stop();
        // After pause and stop the same intent posts, with the app's title and the given text.
        new PDNotificationPublisher().onReceive(context, fired);
        Notification notification = shadowOf(manager).getNotification(5);
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));

        // With 1 as the third argument, no alarm is left pending afterwards.
        controller.get().getNativeMethods().JAVA_SendLocalNotification("Your energy is full", 2, 1, 5);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void plainRemoteNotificationsUseTheResourceTitleOrTheGivenTitleAndBody() {
        Game.start();
        // With no title or body given, the title comes from a resource and the message becomes the
        // text; job id, source, target and gift context travel as extras on the tap intent.
        PDPushMessageReceivingService.postNotification(tap(), context, "A gift arrived", 9, "friend", "shop", 3,
                null, null, null, null);
        Notification notification = posted();
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift arrived", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(9, intent.getIntExtra("NotificationJobId", 0));
        assertEquals("friend", intent.getStringExtra("NotificationSource"));
        assertEquals("shop", intent.getStringExtra("NotificationTarget"));
        assertEquals(3, intent.getIntExtra("NotificationGiftContext", 0));
    }

    @Test
    public void clanNotificationsShowTheGameImageFromItsRawFile() throws Exception {
        // A 2 by 2 image in RGBA byte order, every pixel red with full alpha; green and blue stay
        // zero.
        byte[] rgba = new byte[2 * 2 * 4];
        for (int i = 0; i < rgba.length; i += 4) {
            rgba[i] = (byte) 255;
            rgba[i + 3] = (byte) 255;
        }
        // The image is found by its name, clan7, with .raw added, in the app's files directory.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "clan7.raw"))) {
            out.write(rgba);
        }
        PDPushMessageReceivingService.postNotification(tap(), context, "msg", 1, "clan", "areaClan", 0,
                "Clan war", "Your clan needs you", "clan7", null);
        Notification notification = posted();
        // With target areaClan and a title, the clan channel and the custom layout carrying title,
        // text and image are used.
        assertEquals("GolfClashChannelClans", notification.getChannelId());
        View view = content(notification);
        assertEquals("Clan war", ((TextView) find(view, "title")).getText().toString());
        assertEquals("Your clan needs you", ((TextView) find(view, "text")).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) find(view, "imageClan")).getDrawable()).getBitmap();
        assertEquals(2, image.getWidth());
        // A red pixel confirms the bytes are read as red, green, blue, alpha; read as alpha first,
        // the same bytes would give blue.
        assertEquals(Color.RED, image.getPixel(1, 1));

        PDPushMessageReceivingService.postNotification(tap(), context, "msg", 1, "clan", "other", 0,
                null, "No title", "clan7", null);
        // With target other and no title it uses the default channel, and its layout has no title
        // view.
        assertEquals("GolfClashChannel", posted().getChannelId());
        assertNull(find(content(posted()), "title"));
    }

    @Test
    public void mediaImagesAreDownloadedFromTheCdnAndFallBackToTheGameImage() throws Exception {
        MockWebServer server = new MockWebServer();
        Bitmap picture = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Queued answers: first a 3 by 3 PNG, then a 404 for the second image.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        // The media path is appended to this base, which ends in a slash, giving
        // /cdn/img/clan.png.
        Game.start().getNativeMethods().JAVA_PDPushSetCDNServers(server.url("/cdn/").toString(), null);

        PDPushMessageReceivingService.postNotification(tap(), context, "msg", 1, "s", "t", 0,
                "Title", "Body", null, "img/clan.png");
        assertEquals("/cdn/img/clan.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The image is fetched and the notification posted off the test thread, so this polls for
        // up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && posted() == null; i++) Thread.sleep(100);
        assertNotNull(posted());

        // Cleared so the wait below sees only the new post and not the one already showing.
        manager.cancelAll();
        PDPushMessageReceivingService.postNotification(tap(), context, "msg", 1, "s", "t", 0,
                "Title", "Body", null, "img/missing.png");
        server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50 && posted() == null; i++) Thread.sleep(100);
        // A failed download still posts the notification with its body.
        assertEquals("Body", ((TextView) find(content(posted()), "text")).getText().toString());
        server.shutdown();
    }

    @Test
    public void tappedNotificationsAreQueuedLastInFirstOut() {
        Intent launch = tap().putExtra("NotificationJobId", 11).putExtra("NotificationSource", "first")
                .putExtra("NotificationTarget", "shop").putExtra("NotificationGiftContext", 4);
        ActivityController<PDMainActivity> controller = Game.controller(launch).setup();
        // The launch intent was queued first with the launch action and this later one with the
        // background action; reads return the newest first.
        controller.newIntent(tap().putExtra("NotificationJobId", 12).putExtra("NotificationSource", "second"));

        PDNativeMethods n = controller.get().getNativeMethods();
        assertEquals(12, n.JAVA_GetRemoteNotifJobId());
        assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_BACKGROUND.ordinal(), n.JAVA_GetRemoteNotifAction());
        assertEquals("second", n.JAVA_GetRemoteNotifSource());
        // Reading the source moved the queue on, so the same getters now give the launch entry.
        assertEquals(11, n.JAVA_GetRemoteNotifJobId());
        assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH.ordinal(), n.JAVA_GetRemoteNotifAction());
        assertEquals(4, n.JAVA_GetRemoteNotifGiftContext());
        assertEquals("shop", n.JAVA_GetRemoteNotifTarget());
        assertEquals("first", n.JAVA_GetRemoteNotifSource());

        // An empty queue gives 0 for numbers and null for strings.
        assertEquals(0, n.JAVA_GetRemoteNotifJobId());
        assertEquals(0, n.JAVA_GetRemoteNotifAction());
        assertEquals(0, n.JAVA_GetRemoteNotifGiftContext());
        assertNull(n.JAVA_GetRemoteNotifTarget());
        assertNull(n.JAVA_GetRemoteNotifSource());

        for (int i = 1; i <= 11; i++) {
            PDPushMessageReceivingService.AddRemoteNotif(i, "s" + i, null, 0, PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME);
        }
        // After eleven additions the head reports job 10, not the newest, 11.
        assertEquals(10, n.JAVA_GetRemoteNotifJobId());
    }

    @Test
    public void sendToAppStartsTheGameWithTheBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("NotificationSource", "push");
        // Called with the application context, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity.
        PDPushMessageReceivingService.sendToApp(bundle, context);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PDMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("NotificationSource"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
