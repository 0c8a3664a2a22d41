/*
 * Asks for a WebView to show either the alert page or the overlay page.
 */
package com.amazon.ags.html5.webview;

import android.webkit.WebView;

public interface ViewListener {
    void showAlert(WebView webView);
    void showOverlay(WebView webView);
}
