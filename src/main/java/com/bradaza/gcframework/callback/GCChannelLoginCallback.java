package com.bradaza.gcframework.callback;

/** Result of a channel login or account change. */
public interface GCChannelLoginCallback {
	/**
	 * The user id and name arrive alongside the JSON message.
	 */
	void onSuccess(String userId, String userName, String msg);

	void onCancel(String msg);

	void onFailed(String msg);
}
