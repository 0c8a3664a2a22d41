/*
 * Drives the overlay bridge end to end under Robolectric. It writes the pages into a content
 * folder, initializes ServiceFactory with them and a message handler, binds a bridge to a WebView,
 * and then calls the bridge the way a page would. The bridge's work finishes off the test thread.
 * So the test polls for the started overlay activity and drains the main looper before it prints
 * what happened.
 */
package com.amazon.ags.html5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.ags.common.PendingMessage;
import com.amazon.ags.html5.bridge.JsBridge;
import com.amazon.ags.html5.service.ServiceFactory;
import com.amazon.ags.html5.webview.MessageHandler;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Example: the HTML5 overlay bridge library in use. The caller initializes it, makes a WebView with
 * a bridge, and the page calls the bridge as a page does. Run: mvn -q test -Dtest=OverlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The content folder gets the two pages that the overlay and alert activities load, and
        // its path is what initialize receives below.
        File content = new File(app.getCacheDir(), "overlay-content");
        content.mkdirs();
        for (String page : new String[]{"overlay.html", "alert.html"}) {
            try (FileWriter out = new FileWriter(new File(content, page))) {
                out.write("<html><body>" + page + "</body></html>");
            }
        }
        // Returning true claims every message this handler is offered, including the getPlayer
        // call sent below.
        List<MessageHandler> handlers = Arrays.asList(new MessageHandler() {
            @Override
            public boolean handleMessage(JsBridge bridge, JSONObject message) {
                System.out.println("handler got " + message + " from " + bridge.sessionId);
                return true;
            }
        });
        ServiceFactory.initialize(app, handlers, content.getPath(), "1.0", "2.0", "3.0", "Example game");
        ServiceFactory.setToastMode("showToasts");

        ServiceFactory factory = ServiceFactory.getInstance();
        WebView webView = factory.webViewFactory.createWebView(app);
        JsBridge bridge = factory.createBridge(webView, "main-frame");
        webView.addJavascriptInterface(bridge, "AGSBridge");

        // The page's calls:
        bridge.setReadyForMessages();
        bridge.handleMessage("{\"nativeCall\":\"getPlayer\"}");
        // The reply sent next carries REQUEST_ID 42, which is the key this pending entry is
        // registered under.
        factory.getMessageDispatcher().pendingMessages.put("42", new PendingMessage() {
            @Override
            public void onReply(JSONObject reply) {
                System.out.println("reply to request 42: " + reply);
            }
        });
        bridge.sendReply("{\"REQUEST_ID\":\"42\",\"score\":1200}");
        bridge.showToast("Achievement unlocked");
        bridge.showOverlay("{\"page\":\"leaderboards\"}");

        // The bridge's work runs on its executor, the overlay last: wait until it is started (10 s at most).
        Intent overlay = shadowOf(app).getNextStartedActivity();
        // The loop makes at most 1000 polls of 10 ms each, so it waits 10 seconds at most. Each
        // poll takes the next started activity off the queue.
        for (int i = 0; overlay == null && i < 1000; i++) {
            Thread.sleep(10);
            overlay = shadowOf(app).getNextStartedActivity();
        }
        // Runs what was posted to the main looper, such as the toast, before the toast's text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ready: " + bridge.isReady());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // If no activity started in time, overlay is still null and this line throws.
        System.out.println("started " + overlay.getComponent().getClassName() + " with "
                + overlay.getStringExtra("OVERLAY_DATA_BUNDLE") + " for " + overlay.getStringExtra("OVERLAY_SESSION_APPLICATION_NAME"));
    }
}
