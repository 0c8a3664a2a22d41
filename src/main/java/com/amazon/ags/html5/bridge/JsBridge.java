/*
 * Exposes methods to a WebView's JavaScript and hands almost every call to the shared executor, so
 * the calling JavaScript thread returns at once and the work runs in queue order. Replies are
 * matched by REQUEST_ID against the registry's pending messages and then delivered through the
 * registry's handler. Overlay and alert requests start activities carrying the page's data plus
 * session and device extras. Close and ready calls fan out to listener lists. Toasts wait on a
 * lock shared with ServiceFactory until a toast mode has been chosen.
 */
package com.amazon.ags.html5.bridge;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.ags.common.PendingMessage;
import com.amazon.ags.html5.callback.CallbackRegistry;
import com.amazon.ags.html5.callback.ReplyTask;
import com.amazon.ags.html5.overlay.GameCircleAlertUserInterface;
import com.amazon.ags.html5.overlay.GameCircleUserInterface;
import com.amazon.ags.html5.overlay.OverlayController;
import com.amazon.ags.html5.service.ServiceFactory;
import com.amazon.ags.html5.util.DeviceInfo;
import com.amazon.ags.html5.webview.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    private static final String LOG_TAG = "GC_" + JsBridge.class.getSimpleName();

    /**
     * Supplies the pending-message map that replies are matched against and the handler on which
     * each matched reply is run.
     */
    private final CallbackRegistry dispatcher;
    private final OverlayController overlayController;
    /**
     * When built by ServiceFactory.createBridge, this is one single-thread executor shared by
     * every bridge, so tasks from all pages run one after another.
     */
    private final ExecutorService executor;
    private final List<MessageHandler> messageHandlers;
    /**
     * Filled from the iframe id given to ServiceFactory.createBridge.
     */
    public final String sessionId;
    public final WebView webView;
    private final List<ReadyListener> readyListeners;
    /**
     * Starts false and is only ever set to true here; isReady reads it directly rather than
     * through the executor.
     */
    private boolean readyForMessages;
    /**
     * The same monitor on which ServiceFactory.setToastMode calls notifyAll after it changes the
     * mode.
     */
    private final Object toastLock;

    /**
     * Public, plain lists; closeOverlay and closeAlert iterate them on the executor thread.
     */
    public final List<OverlayListener> overlayListeners = new ArrayList<>();
    public final List<AlertListener> alertListeners = new ArrayList<>();


    /**
     * The lock must be the object that ServiceFactory notifies, or toasts waiting in showToast are
     * not woken when the mode changes.
     */
    public JsBridge(String sessionId, CallbackRegistry dispatcher,
                    OverlayController overlayController, List<MessageHandler> messageHandlers, ExecutorService sequentialExecutor, WebView webView, Object lock) {
        readyListeners = new ArrayList<>();
        this.sessionId = sessionId;
        this.dispatcher = dispatcher;
        this.overlayController = overlayController;
        this.messageHandlers = messageHandlers;
        this.executor = sequentialExecutor;
        this.webView = webView;
        this.toastLock=lock;
        readyForMessages = false;
    }


    /**
     * The listener must be added before the task queued by setReadyForMessages runs, or it misses
     * that ready signal.
     */
    public final void addReadyListener(ReadyListener listener) {
        readyListeners.add(listener);
    }

    /**
     * Parsing and matching run on the executor; a reply that is not valid JSON or lacks REQUEST_ID
     * is dropped without a log.
     */
    @JavascriptInterface
    public void sendReply(final String reply) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                final JSONObject replyJson;
                try {
                    replyJson = new JSONObject(reply);
                } catch (final JSONException e) {
                    return;
                }

                final String requestId;
                try {
                    // getString throws when the key is absent, which also ends the task through
                    // the catch below.
                    requestId = replyJson.getString("REQUEST_ID");
                    if (requestId == null) {
                        return;
                    }
                } catch (final JSONException e) {
                    return;
                }
                // remove both finds and claims the entry, so a second reply with the same id finds
                // nothing and is only logged.
                final PendingMessage pendingMessage = dispatcher.pendingMessages.remove(requestId);
                if (pendingMessage != null) {
                    // The reply is handled on the registry's handler, which ServiceFactory sets to
                    // the main looper, not on the executor.
                    dispatcher.handler.post(new ReplyTask(dispatcher, pendingMessage, replyJson));
                } else {
                    Log.w(CallbackRegistry.LOG_TAG,
                            "No pending message found for message id ".concat(String.valueOf(requestId)));
                }
            }
        });
    }

    @JavascriptInterface
    public void showOverlay(final String data) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // A launch happens only while the overlay state reports it is not available;
                // otherwise the request is dropped.
                if (!overlayController.overlayState.isAvailable()) {
                    final Intent intent = new Intent();
                    intent.setComponent(new ComponentName(overlayController.context, GameCircleUserInterface.class.getName()));
                    // NEW_TASK is required to start an activity from a non-activity context such
                    // as the application context that ServiceFactory supplies.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Uses the current millisecond time as the action, so each intent carries a
                    // different action string.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    // The page's data string goes in unparsed; the extras after it copy session,
                    // locale and device values.
                    intent.putExtra("OVERLAY_DATA_BUNDLE", data);
                    intent.putExtra("OVERLAY_SESSION_GAMECIRCLE_VERSION_KEY", overlayController.session.gameCircleVersion);
                    intent.putExtra("OVERLAY_SESSION_CLIENT_VERSION", overlayController.session.clientVersion);
                    intent.putExtra("OVERLAY_SESSION_CONTENT_VERSION", overlayController.session.contentVersion);
                    intent.putExtra("OVERLAY_SESSION_APPLICATION_NAME", overlayController.session.applicationName);
                    intent.putExtra("OVERLAY_SESSION_LANGUAGE_CODE", overlayController.session.locale.getLanguageCode());
                    intent.putExtra("OVERLAY_SESSION_COUNTRY_CODE", overlayController.session.locale.getCountryCode());
                    intent.putExtra("OVERLAY_SESSION_DEVICE_IDENTIFIER", DeviceInfo.getDeviceIdentifier());
                    intent.putExtra("OVERLAY_SESSION_DEVICE_MANUFACTURER", Build.MANUFACTURER);
                    intent.putExtra("OVERLAY_SESSION_DEVICE_MODEL", DeviceInfo.getDeviceModel());
                    intent.putExtra("OVERLAY_SESSION_DEVICE_TYPE", overlayController.session.device.getDeviceType());
                    // The variation cache is sent as its toString() text.
                    intent.putExtra("OVERLAY_SESSION_VARIATION_CACHE", overlayController.getVariationCache().toString());
                    overlayController.context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the same extras as showOverlay but starts the alert activity with no availability
     * check, so every call launches it.
     */
    @JavascriptInterface
    public void showAlert(final String data) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(overlayController.context, GameCircleAlertUserInterface.class.getName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setAction(Long.toString(System.currentTimeMillis()));
                intent.putExtra("OVERLAY_DATA_BUNDLE", data);
                intent.putExtra("OVERLAY_SESSION_GAMECIRCLE_VERSION_KEY", overlayController.session.gameCircleVersion);
                intent.putExtra("OVERLAY_SESSION_CLIENT_VERSION", overlayController.session.clientVersion);
                intent.putExtra("OVERLAY_SESSION_CONTENT_VERSION", overlayController.session.contentVersion);
                intent.putExtra("OVERLAY_SESSION_APPLICATION_NAME", overlayController.session.applicationName);
                intent.putExtra("OVERLAY_SESSION_LANGUAGE_CODE", overlayController.session.locale.getLanguageCode());
                intent.putExtra("OVERLAY_SESSION_COUNTRY_CODE", overlayController.session.locale.getCountryCode());
                intent.putExtra("OVERLAY_SESSION_DEVICE_IDENTIFIER", DeviceInfo.getDeviceIdentifier());
                intent.putExtra("OVERLAY_SESSION_DEVICE_MANUFACTURER", Build.MANUFACTURER);
                intent.putExtra("OVERLAY_SESSION_DEVICE_MODEL", DeviceInfo.getDeviceModel());
                intent.putExtra("OVERLAY_SESSION_DEVICE_TYPE", overlayController.session.device.getDeviceType());
                intent.putExtra("OVERLAY_SESSION_VARIATION_CACHE", overlayController.getVariationCache().toString());
                overlayController.context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void logMessage(final String message) {
        if (ServiceFactory.isInitialized()){
            return;
        }
    }

    @JavascriptInterface
    public void showToast(final String message) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try{
                    // While the mode is "toastsUndefined", wait on the shared lock, checking the mode
                    // again under the lock on each wake-up. This holds the executor thread, so tasks
                    // queued behind it also wait if the executor runs one task at a time.
                    synchronized(toastLock){
                        while(ServiceFactory.getToastMode().equals("toastsUndefined")){
                            toastLock.wait();
                        }
                    }
                }
                catch(InterruptedException e){
                    e.printStackTrace();
                }
                // Only "showToasts" displays the toast; any other mode drops it.
                if(ServiceFactory.getToastMode().equals("showToasts")){
                    overlayController.showToast(message);
                }
            }
        });
    }

    /**
     * Answers on the calling JavaScript thread, so it can return true before the ready listeners
     * have run.
     */
    @JavascriptInterface
    public boolean isReady() {
        return readyForMessages;
    }

    /**
     * The flag is set at once, while the listeners are called later on the executor in the order
     * they were added.
     */
    @JavascriptInterface
    public void setReadyForMessages() {
        readyForMessages = true;
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                for (ReadyListener listener : readyListeners) {
                    listener.onReady();
                }
            }
        });
    }

    @JavascriptInterface
    public void closeOverlay() {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Each listener is called in the order it was added, on the executor thread.
                for (OverlayListener listener : overlayListeners) {
                    listener.onClose();
                }
            }
        });
    }

    @JavascriptInterface
    public void closeAlert() {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Runs the same way as closeOverlay, but for the alert listeners.
                for (AlertListener listener : alertListeners) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * Generic method for handling messages from the web page.
     *
     * @param message
     *            a JSON encoded message envelope
     */
    @JavascriptInterface
    public void handleMessage(final String message) {
		
		// Handlers are tried in list order and the first one that returns true ends the search;
		// JSON that fails to parse is dropped silently.
		executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    final JSONObject assembledMessage = new JSONObject(message);
                    boolean handled = false;
                    for (MessageHandler messageHandler : messageHandlers) {
                        if (messageHandler.handleMessage(JsBridge.this, assembledMessage)) {
                            handled = true;
                            break;
                        }
                    }

                    if (!handled) {
                        final String methodName = assembledMessage.getString("nativeCall");
                        return;
                    }
                } catch (final JSONException e) {
                    return;
                }
            }
        });
    }
}
