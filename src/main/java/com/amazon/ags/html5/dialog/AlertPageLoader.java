/*
 * Implements ViewListener by loading alert.html or overlay.html from the content folder given at
 * construction into the supplied WebView. The file path is built on the calling thread. The load
 * is posted to the main looper, because WebView methods must run on the thread that owns the view,
 * normally the main thread.
 */
package com.amazon.ags.html5.dialog;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.ags.html5.webview.ViewListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AlertPageLoader implements ViewListener {
    private static final String LOG_TAG = "GC_" + AlertPageLoader.class.getSimpleName();
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60L);
    private String directory;
    public String baseUrl;

    /**
     * directory is the content folder that holds alert.html and overlay.html.
     */
    public AlertPageLoader(String directory) {
        this.directory = directory;
    }

    @Override
    public final void showAlert(final WebView webView) {
        loadPage(webView, "alert.html");
    }

    @Override
    public final void showOverlay(final WebView webView) {
        loadPage(webView, "overlay.html");
    }

    private void loadPage(final WebView webView, final String page) {
        // The path is joined by plain concatenation, for example "content" plus "alert.html" gives
        // "content/alert.html" on Android.
        final File htmlFile = new File(directory + File.separator + page);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // toURI turns the path into a file: URL, which loadUrl accepts.
                final String url = htmlFile.toURI().toString();
                webView.loadUrl(url);
            }
        });
    }
}
