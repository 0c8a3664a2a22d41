package com.bradaza.gcframework;

import android.app.Activity;

import com.bradaza.gcframework.callback.GCChannelCallback;
import com.bradaza.gcframework.callback.GCChannelLoginCallback;
import com.bradaza.gcframework.callback.GCChannelLogoutCalback;
import com.bradaza.gcframework.callback.GCChannelPayCallback;

/**
 * Base of a channel plug-in: the framework calls these for sign-in, billing and the activity's
 * lifecycle. Messages handed to the callbacks are JSON built from RETURN_MSG or RETURN_DATA.
 */
public abstract class GCChannelBaseAccess {
	/** A result code and a message. */
	public static final String RETURN_MSG = "{\"code\":%d,\"msg\":\"%s\"}";
	/** One key and its value, both quoted. */
	public static final String RETURN_DATA = "{\"%s\":\"%s\"}";

	/**
	 * channelConfig is a JSON string of channel settings. With RETURN_MSG,
	 * String.format(RETURN_MSG, 0, "ok") gives {"code":0,"msg":"ok"}.
	 */
	public abstract void channelInit(Activity context, String channelConfig, GCChannelCallback gcChannelCallback);

	public abstract void channelLogin(Activity context, GCChannelLoginCallback gcChannelLoginCallback);

	/**
	 * gcOrderId is the framework's order id. payMoney is a whole-number amount.
	 */
	public abstract void channelPayment(Activity context, String gcOrderId, String callbackUrl, String payType,
			int payMoney, String productName, String productId, String extraData,
			GCChannelPayCallback gcChannelPayCallback);

	public abstract void channelLogout(Activity context, GCChannelLogoutCalback gcChannelLogoutCallback);

	/**
	 * Exit reports its result through a logout callback.
	 */
	public abstract void channelExit(Activity context, GCChannelLogoutCalback gcChannelExitCalback);

	public abstract String getChannelType();

	/**
	 * These callbacks receive account changes and logouts that the channel reports on its own,
	 * outside a login or logout call.
	 */
	public abstract void channelSetFloatAccountChangeCallback(GCChannelLoginCallback gcChannelLoginCallback);

	public abstract void channelSetFloatLogoutCallback(GCChannelLogoutCalback gcChannelLogoutCalback);

	/**
	 * These hooks do nothing by default; a channel overrides them when it needs the activity's
	 * lifecycle.
	 */
	public void onResume(Activity context) {
	}

	public void onPause(Activity context) {
	}
}
