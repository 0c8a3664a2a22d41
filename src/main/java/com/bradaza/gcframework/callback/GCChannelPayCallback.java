package com.bradaza.gcframework.callback;

/** Result of a channel payment. */
public interface GCChannelPayCallback {
	/**
	 * The order id arrives alongside the JSON message.
	 */
	void onSuccess(String orderId, String msg);

	void onCancel(String msg);

	void onFailed(String msg);
}
