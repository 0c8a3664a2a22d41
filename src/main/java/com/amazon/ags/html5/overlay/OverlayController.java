package com.amazon.ags.html5.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.amazon.ags.common.OverlayState;
import com.amazon.ags.html5.util.DeviceInfo;
import com.amazon.ags.html5.util.LocaleInfo;

import org.json.JSONObject;

/**
 * What the bridges need to open the overlay and alert activities: the context, the overlay
 * activity's state and the session values that go into their intents.
 */
public final class OverlayController {
    public final Context context;
    public final State overlayState = new State();
    public final Session session;
    /**
     * This is a single object returned by reference, so every caller of getVariationCache shares
     * its contents.
     */
    private final JSONObject variationCache = new JSONObject();

    public static final class Session {
        public String gameCircleVersion;
        public String clientVersion;
        public String contentVersion;
        public String applicationName;
        public LocaleInfo locale;
        public DeviceInfo device;
    }

    /**
     * Reflects GameCircleUserInterface: available from its creation to its destruction, showing
     * while it is resumed.
     */
    public static final class State implements OverlayState {
        /**
         * The activity's lifecycle writes these on the main thread, and bridges read them from
         * their executors, so they are volatile.
         */
        volatile boolean available;
        volatile boolean showing;

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public boolean isAvailable() {
            return available;
        }
    }

    public OverlayController(Context context, String gameCircleVersion, String clientVersion,
                             String contentVersion, String applicationName) {
        this.context = context;
        session = new Session();
        session.gameCircleVersion = gameCircleVersion;
        session.clientVersion = clientVersion;
        session.contentVersion = contentVersion;
        session.applicationName = applicationName;
        session.locale = new LocaleInfo(context);
        // DeviceInfo is handed this controller's State object itself.
        session.device = new DeviceInfo(overlayState);
    }

    public JSONObject getVariationCache() {
        return variationCache;
    }

    /**
     * Toasts must be shown on the main thread; bridges call this from their executor.
     */
    public void showToast(final String message) {
        // A new Handler is made for each call. message is final so the Runnable can capture it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
