/*
 * Opens URLs and store listings from the main activity through ACTION_VIEW intents, and can also
 * embed a JavaScript-enabled WebView in that activity. Each WebView it creates is passed to the
 * Owner supplied at construction. launchAppStore picks the store link from the platform code that
 * native returns.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * @class PDWeb Opens web pages and app store listings.
 */
public class PDWeb {

    private PDMainActivity mActivity;
    /**
     * Receives each WebView created by WebViewRunnable through setWebView.
     */
    private Owner owner;

    public interface Owner {
        public void setWebView(WebView webView);

        public WebView getWebView();
    }

    public PDWeb(PDMainActivity activity, Owner owner) {
        mActivity = activity;
        this.owner = owner;
    }

    /**
     * @brief open a URL in an external viewer
     * @param[in] URL The target web URL to be loaded.
     */
    public void open(String URL) {
        // startActivity throws ActivityNotFoundException if nothing can handle the URL, and it is
        // not caught here.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        mActivity.startActivity(myIntent);
    }

    /**
     * @brief open the app store page of this app
     * @param[in] appUrl URL to open instead, or null for the store page.
     */
    public void launchAppStore(String appUrl) {
        if (appUrl != null) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } else {
            // Platform 0 opens the Play listing by package name and falls back to the web listing
            // when no app handles market: links. Any other platform value uses the amzn: scheme,
            // with no fallback.
            if (mActivity.getNativeMethods().JAVA_GetAndroidPlatform() == 0)
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + mActivity.getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + mActivity.getApplicationContext().getPackageName())));
                }
            else {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p="
                                + mActivity.getApplicationContext().getPackageName())));
            }
        }
    }

    class WebViewRunnable implements Runnable {

        private String mUrl;

        public WebViewRunnable(Activity activity, String url) {
            mUrl = url;
        }

        /**
         * Creates and attaches a view, so it has to run on the UI thread. The view is added on top
         * of the existing content at wrap-content size after its load has started.
         */
        public void run() {
            /* Setup Web View */
            WebView myWebView = new WebView(mActivity);

            // The owner receives the view before the page starts loading, so the view is reachable
            // while the load is still in progress.
            owner.setWebView(myWebView);

            /**
             * Start JavaScript enabled.
             */
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            /**
             * Load our URL/WebView.
             */
            myWebView.loadUrl(mUrl);
            /**
             * OverScrollMode disabled.
             */
            myWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            mActivity.addContentView(
                    myWebView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
