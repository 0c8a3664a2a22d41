package com.amazon.ags.html5.service;

import android.os.Handler;
import android.webkit.WebView;

import com.amazon.ags.html5.callback.CallbackRegistry;
import com.amazon.ags.html5.overlay.OverlayController;
import com.amazon.ags.html5.util.WebViewFactory;
import com.amazon.ags.html5.webview.MessageHandler;
import com.amazon.ags.html5.webview.ViewListener;
import com.amazon.ags.html5.bridge.JsBridge;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class ServiceFactory {

    private static final String LOG_TAG = "GC_" + ServiceFactory.class.getSimpleName();
    private static ServiceFactory instance = null;
    private List<MessageHandler> messageHandlers;
    public Handler mainHandler;
    public ViewListener viewListener;
    public WebViewFactory locale;
    private OverlayController overlayController;
    private ThreadPoolExecutor executor;
    private CallbackRegistry messageDispatcher;
    private static boolean initialized = false;
    private Object lock;
    private static  String toastMode;

    /**
     * Throws rather than creating an instance, so setup must happen before any caller asks.
     */
    public synchronized static ServiceFactory getInstance() {
        if (instance == null) {
            throw new IllegalAccessError("ServiceFactory must be initialized" +
                    " before using");
        }
        return instance;
    }

    /**
     * Every bridge shares this factory's dispatcher, handlers, executor and lock; iframeId becomes
     * the bridge's sessionId.
     */
    public final JsBridge createBridge(WebView webView, String iframeId) {
        JsBridge bridge = new JsBridge(iframeId, messageDispatcher, overlayController,messageHandlers, executor, webView, lock);
        return bridge;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Read by JsBridge.showToast, which waits on the shared lock while this is "toastsUndefined".
     */
    public static String getToastMode() {
        return toastMode;
    }
}
