package com.solneren.android.core;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

/**
 * In-game web views: up to 10 slots, indexed by type, laid out over the game in the HubViewGroup.
 * The engine calls in from its own thread, so all view work is posted to the UI thread.
 */
public class PDWebViewController
{
	/**
	 * The array is static and shared by every controller. type must be 0 to 9, or the UI-thread
	 * runnable throws ArrayIndexOutOfBoundsException.
	 */
	public static HubWebView[] webView = new HubWebView[10];
	private PDMainActivity mActivity;
	private HubViewGroup mHubViewGroup;
	/**
	 * Area of the cancel button that closes an open view; empty until setSocialHub.
	 */
	private Rect mCancelRect = new Rect();

	public PDWebViewController(PDMainActivity activity, HubViewGroup hubViewGroup)
	{
		mActivity = activity;
		mHubViewGroup = hubViewGroup;
	}

	/**
	 * Opens slot type at (0, 0) with the given size, replacing a view already open there. The
	 * view stays hidden behind its spinner until HubWebViewClient reports the page finished.
	 */
	public void OpenURL_Sized(final String url, final int type, int holdFullScreen, int controller, final int width, final int height)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On the UI thread, runOnUiThread runs CloseURL at once, so the old view is
				// removed before the new one takes the slot.
				CloseURL(type);
				HubWebView view = new HubWebView(mActivity);
				view.Id = type;
				view.setWebViewClient(new HubWebViewClient());
				view.getSettings().setJavaScriptEnabled(true);
				// The view stays hidden until the page finishes loading.
				view.setVisibility(View.INVISIBLE);
				// The view always opens at the origin; only MoveURL_Sized changes x.
				view.mx1 = 0;
				view.my1 = 0;
				view.mx2 = width;
				view.my2 = height;
				view.networkSpinner = new ImageView(mActivity);
				view.networkSpinner.setImageResource(android.R.drawable.ic_popup_sync);
				view.cancelButton = new ImageView(mActivity);
				// The cancel button closes only this slot's type.
				view.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloseURL(type);
					}
				});
				webView[type] = view;
				// Children draw in the order they are added, so the spinner draws over the view
				// and the cancel button on top.
				mHubViewGroup.addView(view);
				mHubViewGroup.addView(view.networkSpinner);
				mHubViewGroup.addView(view.cancelButton);
				view.loadUrl(url);
			}
		});
	}

	/**
	 * Moves an open slot to x = pos and gives it the new width; its height stays.
	 */
	public void MoveURL_Sized(final int pos, final int type, int holdFullScreen, int controller, final int width)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HubWebView view = webView[type];
				if (view != null) {
					view.mx1 = pos;
					// For example, pos 100 and width 300 span x from 100 to 400.
					view.mx2 = pos + width;
					mHubViewGroup.requestLayout();
				}
			}
		});
	}

	public void CloseURL(final int type)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HubWebView view = webView[type];
				if (view != null) {
					// Closing an empty slot does nothing, so closing twice is harmless.
					mHubViewGroup.removeView(view.cancelButton);
					mHubViewGroup.removeView(view.networkSpinner);
					mHubViewGroup.removeView(view);
					webView[type] = null;
				}
			}
		});
	}

	/**
	 * Any non-zero flags mark the slot as an image view, whose taps ask the engine to zoom.
	 */
	public void SetURL_Flags(final int type, final int flags)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView[type] != null) {
					// Any non-zero value sets the flag, and 0 clears it.
					webView[type].ImageFlag = (flags != 0);
				}
			}
		});
	}

	public void setSocialHub(final int x, final int width, final int y, final int height)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Rect takes left, top, right, bottom. For example, x 10, width 40, y 20, height
				// 40 gives (10, 20, 50, 60).
				mCancelRect.set(x, y, x + width, y + height);
				mHubViewGroup.requestLayout();
			}
		});
	}

	/**
	 * Called by HubViewGroup: each open slot at its rectangle, its spinner centred on it and the
	 * cancel button at the cancel area.
	 */
	public void onLayout()
	{
		// This runs on the UI thread, as do all the posted writes to webView, so no locking is
		// needed.
		for (HubWebView view : webView) {
			if (view == null) continue;
			// The size is exact: width mx2 - mx1 and height my2 - my1.
			view.measure(View.MeasureSpec.makeMeasureSpec(view.mx2 - view.mx1, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(view.my2 - view.my1, View.MeasureSpec.EXACTLY));
			view.layout(view.mx1, view.my1, view.mx2, view.my2);
			// measure(0, 0) is UNSPECIFIED in both directions, so the spinner takes its drawable's
			// own size.
			view.networkSpinner.measure(0, 0);
			// For example, a view from 0 to 400 with a 48-pixel spinner gives sx = (0 + 400 - 48)
			// / 2 = 176.
			int sx = (view.mx1 + view.mx2 - view.networkSpinner.getMeasuredWidth()) / 2;
			int sy = (view.my1 + view.my2 - view.networkSpinner.getMeasuredHeight()) / 2;
			view.networkSpinner.layout(sx, sy, sx + view.networkSpinner.getMeasuredWidth(), sy + view.networkSpinner.getMeasuredHeight());
			// Every open slot's cancel button is placed on the same shared rectangle.
			view.cancelButton.layout(mCancelRect.left, mCancelRect.top, mCancelRect.right, mCancelRect.bottom);
		}
	}
}
