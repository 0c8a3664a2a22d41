/*
 * Drives the HTML5 overlay layer under Robolectric the way page JavaScript would. ServiceFactory
 * is initialized before each test with three message handlers and a content root, and bridges are
 * created from it. Bridge calls that go through the factory's executor and then the main looper
 * can only be observed after settle() has drained both. Handlers and pending messages append to
 * `seen`, so each test asserts on order as well as content. Private parts such as the executor and
 * overlay controller are reached by reflection, either to prove they are shared or to force state.
 */
package com.amazon.ags.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.amazon.ags.common.PendingMessage;
import com.amazon.ags.html5.bridge.JsBridge;
import com.amazon.ags.html5.overlay.GameCircleAlertUserInterface;
import com.amazon.ags.html5.overlay.GameCircleUserInterface;
import com.amazon.ags.html5.overlay.OverlayController;
import com.amazon.ags.html5.service.ServiceFactory;
import com.amazon.ags.html5.util.DeviceInfo;
import com.amazon.ags.html5.util.JsonUtil;
import com.amazon.ags.html5.util.LocaleInfo;
import com.amazon.ags.html5.util.ResourceLookup;
import com.amazon.ags.html5.webview.MessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Html5Test {
    /**
     * Handler calls and replies in arrival order; JUnit makes a new test object per method, so no
     * test sees another's entries.
     */
    private final List<String> seen = new ArrayList<>();
    private Application app;
    private ServiceFactory factory;
    private JsBridge bridge;

    /**
     * Each handler records its name with the message and returns `claims`. The readiness test
     * shows that dispatch walks the list until a handler returns true, so a claiming handler hides
     * the message from every handler after it.
     */
    private MessageHandler handler(final String name, final boolean claims) {
        return new MessageHandler() {
            @Override
            public boolean handleMessage(JsBridge from, JSONObject message) {
                seen.add(name + " " + message);
                return claims;
            }
        };
    }

    @Before
    public void initialize() {
        app = RuntimeEnvironment.getApplication();
        // Handler order matters: "first" declines, "second" claims, and "third" is never reached.
        // Later tests see "/content" as the base of loaded pages, and "gc1" and "Game" as overlay
        // intent extras.
        ServiceFactory.initialize(app, Arrays.asList(handler("first", false), handler("second", true), handler("third", true)),
                "/content", "gc1", "client2", "content3", "Game");
        factory = ServiceFactory.getInstance();
        // Every test starts with one bridge whose session id is "frame-1".
        bridge = factory.createBridge(new WebView(app), "frame-1");
    }

    /** Waits for what the bridges queued on the shared executor, then runs the main looper. */
    private void settle() throws Exception {
        ((ExecutorService) ReflectionHelpers.getField(factory, "executor")).submit(() -> { }).get();
        // Idling comes after the executor wait so that main-thread posts made by the drained tasks
        // also run; in the other order they could stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two bridges from one factory differ only in session id. Each reflected field must be the
     * same instance in both, so dispatch, handlers, executor, toast lock and overlay controller
     * are per-factory state.
     */
    @Test
    public void bridgesShareTheFactorysParts() {
        assertTrue(ServiceFactory.isInitialized());
        JsBridge other = factory.createBridge(new WebView(app), "frame-2");
        assertEquals("frame-1", bridge.sessionId);
        assertEquals("frame-2", other.sessionId);
        for (String part : new String[]{"dispatcher", "messageHandlers", "executor", "toastLock", "overlayController"}) {
            assertSame(ReflectionHelpers.getField(bridge, part), ReflectionHelpers.getField(other, part));
        }
    }

    @Test
    public void aReplyReachesItsPendingMessageOnce() throws Exception {
        // Registers a callback under request id "r1" that records the reply's value and whether it
        // ran on the main looper.
        factory.getMessageDispatcher().pendingMessages.put("r1", new PendingMessage() {
            @Override
            public void onReply(JSONObject reply) {
                seen.add(reply.optString("value") + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }
        });
        // Of these four replies (bad JSON, no REQUEST_ID, the match, and a repeat of r1), only the
        // third reaches the callback, and it does so on main. The entry is therefore used once.
        // The first GC_CallbackRegistry log entry names r1.
        bridge.sendReply("not json");
        bridge.sendReply("{\"value\":\"no id\"}");
        bridge.sendReply("{\"REQUEST_ID\":\"r1\",\"value\":\"42\"}");
        bridge.sendReply("{\"REQUEST_ID\":\"r1\",\"value\":\"again\"}");
        settle();
        assertEquals(Arrays.asList("42 on main"), seen);
        assertTrue(ShadowLog.getLogsForTag("GC_CallbackRegistry").get(0).msg.endsWith("message id r1"));
    }

    @Test
    public void theOverlayStartsOnlyWhileItIsNotAvailableAndTheAlertAlways() throws Exception {
        bridge.showOverlay("{\"page\":\"scores\"}");
        settle();
        // The extras carry the data bundle unchanged, "gc1" and "Game" from initialize, the
        // language code from the default locale, device type "phone", and an empty variation cache
        // "{}".
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCircleUserInterface.class.getName(), overlay.getComponent().getClassName());
        assertEquals("{\"page\":\"scores\"}", overlay.getStringExtra("OVERLAY_DATA_BUNDLE"));
        assertEquals("gc1", overlay.getStringExtra("OVERLAY_SESSION_GAMECIRCLE_VERSION_KEY"));
        assertEquals("Game", overlay.getStringExtra("OVERLAY_SESSION_APPLICATION_NAME"));
        assertEquals("en", overlay.getStringExtra("OVERLAY_SESSION_LANGUAGE_CODE"));
        assertEquals("phone", overlay.getStringExtra("OVERLAY_SESSION_DEVICE_TYPE"));
        assertEquals("{}", overlay.getStringExtra("OVERLAY_SESSION_VARIATION_CACHE"));

        // With the overlay activity built from that intent and running, a second showOverlay must
        // start nothing, while showAlert still starts its own activity.
        Activity shown = Robolectric.buildActivity(GameCircleUserInterface.class, overlay).setup().get();
        bridge.showOverlay("{}");
        bridge.showAlert("{\"text\":\"hi\"}");
        settle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCircleAlertUserInterface.class.getName(), alert.getComponent().getClassName());
        // Only the alert intent was queued, and the overlay on screen is not finished by the
        // second request.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shown.isFinishing());
    }

    @Test
    public void eachActivityLoadsItsPageAndFinishesWhenThePageClosesIt() throws Exception {
        // Built without an intent, each activity must still load its page from the content root
        // and expose a JsBridge under JS_INTERFACE.
        Activity overlay = Robolectric.buildActivity(GameCircleUserInterface.class).setup().get();
        Activity alert = Robolectric.buildActivity(GameCircleAlertUserInterface.class).setup().get();
        // Lets work the activities posted during setup run before their WebViews are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity activity : new Activity[]{overlay, alert}) {
            WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String name = activity == overlay ? "overlay.html" : "alert.html";
            // For example, "/content" and "overlay.html" give the file URI of
            // /content/overlay.html.
            assertEquals(new File("/content", name).toURI().toString(), shadowOf(page).getLastLoadedUrl());
            JsBridge pageBridge = (JsBridge) shadowOf(page).getJavascriptInterface(GameCircleUserInterface.JS_INTERFACE);
            if (activity == overlay) pageBridge.closeOverlay(); else pageBridge.closeAlert();
        }
        // The close calls only finish the activities after the executor and looper are drained.
        settle();
        assertTrue(overlay.isFinishing());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void toastsWaitForTheModeThenShowOnlyWithShowToasts() throws Exception {
        // showToast waits in the background until the toast mode is defined. The sleeps give that
        // wait time to start and then react, so this test depends on timing.
        bridge.showToast("first");
        Thread.sleep(200);
        // A wake-up that leaves the mode undefined keeps the toast waiting.
        ServiceFactory.setToastMode("toastsUndefined");
        Thread.sleep(200);
        // Nothing has been posted for display, so the latest toast is still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        ServiceFactory.setToastMode("showToasts");
        // After showToasts, settle() waits for the toast task and runs its post, so "first"
        // appears.
        settle();
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        ServiceFactory.setToastMode("hideToasts");
        bridge.showToast("second");
        settle();
        // The count stays at 1 because "second", sent under hideToasts, is never shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void readinessAndMessagesGoToTheirListeners() throws Exception {
        bridge.addReadyListener(() -> seen.add("ready"));
        // A bridge is not ready until setReadyForMessages is called, and that call fires the
        // listener added above.
        assertFalse(bridge.isReady());
        bridge.setReadyForMessages();
        assertTrue(bridge.isReady());
        bridge.handleMessage("{\"nativeCall\":\"x\"}");
        // Unparsable JSON reaches no handler and adds nothing to `seen`.
        bridge.handleMessage("{broken");
        settle();
        // "third" is missing because "second" claimed the message.
        assertEquals(Arrays.asList("ready", "first {\"nativeCall\":\"x\"}", "second {\"nativeCall\":\"x\"}"), seen);
    }

    @Test
    public void webViewsComeWithJavaScriptUtf8AndConsoleHandling() {
        // The factory's webViewFactory sets up every page WebView: JavaScript on, UTF-8 text, and
        // a chrome client that logs console messages.
        WebView webView = factory.webViewFactory.createWebView(app);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("utf-8", webView.getSettings().getDefaultTextEncodingName());
        // Returning true marks the console message as handled by the client.
        assertTrue(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("careful", "page.js", 7, ConsoleMessage.MessageLevel.WARNING)));
        assertEquals("JS(line 7): careful", ShadowLog.getLogsForTag("GC_WebViewFactory").get(0).msg);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("GC_WebViewFactory").get(0).type);
    }

    @Test
    public void utilities() {
        // Unparsable input normalizes to "{}". Valid input is re-serialized compactly, so " {
        // \"a\" : 1 } " becomes {"a":1}.
        assertEquals("{}", JsonUtil.normalizeJson("{bad"));
        assertEquals("{\"a\":1}", JsonUtil.normalizeJson(" { \"a\" : 1 } "));
        assertTrue(ResourceLookup.getLayoutId(app, "splash") != 0);
        // An unknown resource name yields 0 rather than an exception.
        assertEquals(0, ResourceLookup.getDrawableId(app, "no_such_drawable"));

        OverlayController controller = ReflectionHelpers.getField(factory, "overlayController");
        // Device info is reached through the overlay controller's session.
        DeviceInfo device = controller.session.device;
        assertEquals("A1K0FT6QT4HWL9", device.getMarketplaceId());
        // Forcing overlayState.available to true changes the marketplace id, so getMarketplaceId
        // depends on that flag.
        ReflectionHelpers.setField(controller.overlayState, "available", true);
        assertEquals("AXRZR9ASDFH6P", device.getMarketplaceId());
        ShadowBuild.setManufacturer("Foo");
        ShadowBuild.setModel("Foo X1");
        // With manufacturer "Foo" and model "Foo X1", the manufacturer prefix is cut from the
        // model, and the leading space stays.
        assertEquals(" X1", DeviceInfo.getDeviceModel());
        assertEquals(android.os.Build.SERIAL, DeviceInfo.getDeviceIdentifier());
        LocaleInfo locale = new LocaleInfo(app);
        assertEquals("en", locale.getLanguageCode());
        assertEquals("US", locale.getCountryCode());
    }
}
