/*
 * A WebView that reports taps to the activity's surface view. When a finger lifts, it calls
 * onTouchWebView and, if ImageFlag is set, requests a level-1 zoom for its Id. Its public fields
 * are read and set by other classes.
 */
package com.solneren.android.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class HubWebView extends WebView
{
	public ImageView cancelButton;
	private PDMainActivity mActivity;

	public boolean ImageFlag;
	public int Id;
	public ImageView networkSpinner;
	public int mx1, mx2, my1, my2;
	public float networkSpinnerTheta;

	public HubWebView(Context context)
	{
		super(context);

		mActivity = (PDMainActivity)context;
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:
			{
				webImageTapped(this, "");
				break;
			}
		}

		super.onTouchEvent(event);

		// True is returned whatever super reports, so every touch counts as handled by this view.
		return true;
	}

	private void webImageTapped(HubWebView view, String tag)
	{
		// Notify the surface view of the tap; image views also trigger a zoom
		((PDMainActivity)view.getContext()).getSurfaceView().onTouchWebView();

		if (view.ImageFlag) {
			((PDMainActivity)view.getContext()).getSurfaceView().WebViewZoomTrigger(view.Id, 1);
		}
	}

}
