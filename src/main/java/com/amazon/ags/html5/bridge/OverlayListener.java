/*
 * Receives the page's close-overlay signal; JsBridge calls it on its executor thread.
 */
package com.amazon.ags.html5.bridge;

public interface OverlayListener {

    void onClose();
}
