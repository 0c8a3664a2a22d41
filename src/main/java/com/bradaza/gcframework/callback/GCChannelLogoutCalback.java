package com.bradaza.gcframework.callback;

/** Result of a channel logout, exit or session expiry. */
public interface GCChannelLogoutCalback {
	/**
	 * This interface has only a success outcome, with no cancel or failure.
	 */
	void onSuccess(String msg);
}
