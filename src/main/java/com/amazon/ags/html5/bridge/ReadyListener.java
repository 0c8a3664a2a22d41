/*
 * Notified on the bridge's executor after the page reports it is ready for messages.
 */
package com.amazon.ags.html5.bridge;

public interface ReadyListener {
    void onReady();
}
