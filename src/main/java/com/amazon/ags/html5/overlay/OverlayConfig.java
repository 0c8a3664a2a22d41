/*
 * Mutable holder for an overlay's button label, image URL, message and title, plus locale and
 * device helpers.
 */
package com.amazon.ags.html5.overlay;

import com.amazon.ags.html5.util.DeviceInfo;
import com.amazon.ags.html5.util.LocaleInfo;

public final class OverlayConfig {
    public String buttonLabel;
    public String imageUrl;
    public String message;
    public String title;
    public LocaleInfo localeInfo;
    public DeviceInfo deviceInfo;
}
