/*
 * Screens the navigation of HubWebView pages through allowURL. It blocks URLs that contain certain
 * substrings and turns "SocialHubZoomTrigger" URLs into zoom requests on the activity's surface
 * view. Both shouldOverrideUrlLoading overloads return the negation of allowURL, and onPageStarted
 * calls super only for allowed URLs. When a page finishes, onPageFinished hides that view's
 * spinner and makes the view visible.
 */
package com.solneren.android.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HubWebViewClient extends WebViewClient
{
	@SuppressWarnings("deprecation")
	private boolean allowURL(HubWebView view, String url)
	{
		boolean okToLoad = true;

		if (url.contains("www.madbastards.net")) {
			okToLoad = false;
		} else {
			if (url.contains("SocialHubZoomTrigger")) {
				okToLoad = false;

				// Suffixes are tested from 2 up to 5, and the first match wins. So
				// "SocialHubZoomTrigger25" gives level 2, while a bare "SocialHubZoomTrigger" or
				// "SocialHubZoomTrigger7" falls through to level 1.
				if (url.contains("SocialHubZoomTrigger2")) {
					((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 2);
				} else if (url.contains("SocialHubZoomTrigger3")) {
					((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 3);
				} else if (url.contains("SocialHubZoomTrigger4")) {
					((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 4);
				} else if (url.contains("SocialHubZoomTrigger5")) {
					((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 5);
				} else {
					((PDMainActivity) view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 1);
				}

			} else if (url.contains("HelpShift")) {
				okToLoad = false;

			}
		}
		return okToLoad;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if (allowURL((HubWebView)view, url)) {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true stops the WebView from loading the URL, so every blocked URL, including
		// zoom triggers, never loads.
		return !allowURL((HubWebView)view, url);
	}

	/**
	 * The WebResourceRequest overload is the one WebView calls from API 24 on. It gets the same
	 * rule through the request's URL string.
	 */
	@TargetApi(24)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		String url = request.getUrl().toString();
		return !allowURL((HubWebView)view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Only the first ten slots of the controller's static array are searched. A view found
		// there has its spinner hidden, and a null slot simply fails the equals test.
		for (int i = 0; i < 10; i++) {
			if (view.equals(PDWebViewController.webView[i])) {
				if (PDWebViewController.webView[i].networkSpinner != null)
				{
					PDWebViewController.webView[i].networkSpinner.setVisibility(View.INVISIBLE);

				}
			}
		}
		super.onPageFinished(view, url);
		// The view is made visible after every finished load, whether or not a spinner was found.
		view.setVisibility(View.VISIBLE);
	}

}
