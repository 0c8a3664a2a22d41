package com.amazon.ags.html5.util;

import android.content.res.Resources;
import android.os.Build;

import com.amazon.ags.common.OverlayState;

public final class DeviceInfo {
    private OverlayState overlayState;

    public DeviceInfo(OverlayState overlayState) {
        this.overlayState = overlayState;
    }

    /**
     * Picks one of two fixed marketplace ids depending on whether the overlay state reports
     * available; a null overlay state throws.
     */
    public final String getMarketplaceId() {
        if (overlayState.isAvailable()) {
            return "AXRZR9ASDFH6P";
        }
        return "A1K0FT6QT4HWL9";
    }

    /**
     * An empty or null serial falls back to the literal "android_id".
     */
    public static String getDeviceIdentifier() {
        return (Build.SERIAL == null || Build.SERIAL.length() <= 0) ? "android_id" : Build.SERIAL;
    }

    /**
     * Strips the manufacturer prefix from the model, e.g. "Foo" and "Foo X1" give " X1", with the
     * leading space kept.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return (model == null || manufacturer == null || !model.startsWith(manufacturer)) ? model : model.replace(manufacturer, "");
    }

    /**
     * "tablet" when the smallest screen side is 600 dp or more, else "phone".
     */
    public final String getDeviceType() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
