/*
 * Builds a new WebView with JavaScript on, UTF-8 as the default text encoding and an emptied
 * cache, then attaches a WebViewClient and a WebChromeClient that filters JavaScript console
 * output by level. Warnings go to the Android log only once ServiceFactory reports it is
 * initialized. Each call returns a separate view that shares no state with earlier ones.
 */
package com.amazon.ags.html5.util;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.ags.html5.service.ServiceFactory;

public class WebViewFactory {
    private static final String LOG_TAG = "GC_" + WebViewFactory.class.getSimpleName();

    public final WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Passing true clears cached files on disk as well as in memory.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onConsoleMessage(ConsoleMessage msg) {
                // compareTo follows the enum's declaration order, so this matches ERROR and any
                // level declared after it.
                if (msg.messageLevel().compareTo(ConsoleMessage.MessageLevel.ERROR) >= 0) {
                    new StringBuilder("JS(line ").append(msg.lineNumber()).append("): ").append(msg.message());
                } else if (ServiceFactory.isInitialized()) {
                    // Only levels ordered before ERROR reach here, so this in effect selects
                    // WARNING.
                    if (msg.messageLevel().compareTo(ConsoleMessage.MessageLevel.WARNING) >= 0) {
                        Log.w(LOG_TAG, "JS(line " + msg.lineNumber() + "): " + msg.message());
                    } else {
                        new StringBuilder("JS(line ").append(msg.lineNumber()).append("): ").append(msg.message());
                    }
                }
                // Returning true marks the message as handled, so the WebView skips its own
                // default console handling.
                return true;
            }
        });
        return webView;
    }
}
