/*
 * Receives the page's close-alert signal; JsBridge calls it on its executor thread.
 */
package com.amazon.ags.html5.bridge;

public interface AlertListener {
    void onClose();
}
