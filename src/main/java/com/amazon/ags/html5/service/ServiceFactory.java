/*
 * Keeps one process-wide instance that initialize builds. It wires together a single-thread
 * executor, a reply registry that posts to the main looper, an overlay controller on the
 * application context, a page loader for the content folder and one lock object. Every JsBridge
 * from createBridge shares these, so work from all pages runs one task at a time on the same
 * thread. getInstance throws until initialize has run. The toast mode is static: setToastMode
 * stores it and notifies the lock so that waiting showToast tasks check it again.
 */
package com.amazon.ags.html5.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.ags.html5.callback.CallbackRegistry;
import com.amazon.ags.html5.dialog.AlertPageLoader;
import com.amazon.ags.html5.overlay.OverlayController;
import com.amazon.ags.html5.util.WebViewFactory;
import com.amazon.ags.html5.webview.MessageHandler;
import com.amazon.ags.html5.webview.ViewListener;
import com.amazon.ags.html5.bridge.JsBridge;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ServiceFactory {

    private static final String LOG_TAG = "GC_" + ServiceFactory.class.getSimpleName();
    private static ServiceFactory instance = null;
    private List<MessageHandler> messageHandlers;
    public Handler mainHandler;
    public ViewListener viewListener;
    public WebViewFactory webViewFactory;
    private OverlayController overlayController;
    private ThreadPoolExecutor executor;
    private CallbackRegistry messageDispatcher;
    private static boolean initialized = false;
    private Object lock;
    private static  String toastMode;

    /**
     * Sets the library up with what only its caller knows: the context, the message handlers, the
     * content folder holding overlay.html and alert.html, and the session values. Toasts wait until
     * setToastMode is called.
     */
    public synchronized static void initialize(Context context, List<MessageHandler> messageHandlers, String contentDirectory,
                                               String gameCircleVersion, String clientVersion, String contentVersion, String applicationName) {
        ServiceFactory factory = new ServiceFactory();
        factory.messageHandlers = messageHandlers;
        factory.mainHandler = new Handler(Looper.getMainLooper());
        // Core and maximum size are both 1 with an unbounded queue, so tasks run strictly in
        // submission order and a showToast blocked on the lock holds up every later task.
        factory.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        factory.messageDispatcher = new CallbackRegistry();
        factory.messageDispatcher.handler = factory.mainHandler;
        factory.messageDispatcher.pendingMessages = new ConcurrentHashMap<>();
        factory.overlayController = new OverlayController(context.getApplicationContext(), gameCircleVersion, clientVersion, contentVersion, applicationName);
        factory.viewListener = new AlertPageLoader(contentDirectory);
        factory.webViewFactory = new WebViewFactory();
        factory.lock = new Object();
        // Reset on each initialize, so toasts wait again until setToastMode is called after it.
        toastMode = "toastsUndefined";
        // getInstance synchronizes on the same class monitor, so it waits until initialize has
        // finished.
        instance = factory;
        initialized = true;
    }

    public synchronized static ServiceFactory getInstance() {
        if (instance == null) {
            // IllegalAccessError is an Error, so a catch of Exception does not catch it.
            throw new IllegalAccessError("ServiceFactory must be initialized" +
                    " before using");
        }
        return instance;
    }

    public final JsBridge createBridge(WebView webView, String iframeId) {
        // The iframe id becomes the bridge's sessionId; each bridge gets this factory's executor,
        // registry, controller, handlers and lock.
        return new JsBridge(iframeId, messageDispatcher, overlayController,messageHandlers, executor, webView, lock);
    }

    public final OverlayController getOverlayController() {
        return overlayController;
    }

    public final CallbackRegistry getMessageDispatcher() {
        return messageDispatcher;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getToastMode() {
        return toastMode;
    }

    /**
     * Sets the mode that JsBridge.showToast reads and wakes the toasts waiting for it.
     */
    public static void setToastMode(String mode) {
        // The mode is stored before the notify, so a woken task reads the new value; a mode set
        // before initialize is overwritten there with "toastsUndefined".
        toastMode = mode;
        if (instance != null) {
            synchronized (instance.lock) {
                instance.lock.notifyAll();
            }
        }
    }
}
