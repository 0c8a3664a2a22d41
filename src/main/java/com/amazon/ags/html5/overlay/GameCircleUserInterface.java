/*
 * Hosts the overlay page in a WebView bound to a bridge and keeps OverlayController's shared State
 * in step with the activity's lifecycle. The overlay counts as available from onCreate until
 * onDestroy, and as showing only between onResume and onPause. These volatile flags are what
 * isAvailable and isShowing report to other threads.
 */
package com.amazon.ags.html5.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.amazon.ags.html5.bridge.JsBridge;
import com.amazon.ags.html5.bridge.OverlayListener;
import com.amazon.ags.html5.service.ServiceFactory;

/**
 * The overlay activity that JsBridge.showOverlay starts: overlay.html in a WebView bound to a
 * bridge; it finishes when the page calls closeOverlay.
 */
public class GameCircleUserInterface extends Activity {
    public static final String JS_INTERFACE = "AGSBridge";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceFactory factory = ServiceFactory.getInstance();
        // The overlay is marked available before the view and bridge exist, so the flag is already
        // up while the page loads.
        factory.getOverlayController().overlayState.available = true;
        webView = factory.webViewFactory.createWebView(this);
        JsBridge bridge = factory.createBridge(webView, "overlay");
        bridge.overlayListeners.add(new OverlayListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        webView.addJavascriptInterface(bridge, JS_INTERFACE);
        setContentView(webView);
        factory.viewListener.showOverlay(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceFactory.getInstance().getOverlayController().overlayState.showing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceFactory.getInstance().getOverlayController().overlayState.showing = false;
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before super.onDestroy, so readers see the overlay gone as soon as
        // teardown starts.
        ServiceFactory.getInstance().getOverlayController().overlayState.available = false;
        super.onDestroy();
    }
}
