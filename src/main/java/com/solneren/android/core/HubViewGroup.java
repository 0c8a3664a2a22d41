/*
 * A ViewGroup that places no children itself: every layout pass is passed to the activity's web
 * view controller. The constructor casts its context, so it must be created with a PDMainActivity.
 */
package com.solneren.android.core;

import android.content.Context;
import android.view.ViewGroup;

public class HubViewGroup extends ViewGroup
{
    private PDMainActivity mActivity;
	
	public HubViewGroup(Context context)
	{
		super(context);
        mActivity = (PDMainActivity)context;
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        mActivity.getWebViewController().onLayout();
    }
}
