package com.bradaza.gcframework.callback;

/** Result of a channel's initialisation. */
public interface GCChannelCallback {
	/**
	 * msg is JSON built as described in GCChannelBaseAccess.
	 */
	void onSuccess(String msg);

	void onFailed(String msg);
}
