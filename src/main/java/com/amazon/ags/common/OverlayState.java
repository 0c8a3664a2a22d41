package com.amazon.ags.common;

/**
 * The current display state of the overlay.
 */
public interface OverlayState {
    /**
     * JsBridge.showOverlay starts the overlay activity only while isAvailable returns false.
     */
    boolean isShowing();

    boolean isAvailable();
}
