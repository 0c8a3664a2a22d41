package com.amazon.ags.html5.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.amazon.ags.html5.bridge.AlertListener;
import com.amazon.ags.html5.bridge.JsBridge;
import com.amazon.ags.html5.service.ServiceFactory;

/**
 * The alert activity that JsBridge.showAlert starts: alert.html in a WebView bound to a bridge;
 * it finishes when the page calls closeAlert.
 */
public class GameCircleAlertUserInterface extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceFactory factory = ServiceFactory.getInstance();
        WebView webView = factory.webViewFactory.createWebView(this);
        JsBridge bridge = factory.createBridge(webView, "alert");
        // The close listener is in place before the bridge is exposed to the page, so a closeAlert
        // from the page has a listener to reach.
        bridge.alertListeners.add(new AlertListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        // The alert uses the same interface name as the overlay activity.
        webView.addJavascriptInterface(bridge, GameCircleUserInterface.JS_INTERFACE);
        setContentView(webView);
        factory.viewListener.showAlert(webView);
    }
}
