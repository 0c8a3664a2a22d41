package com.bradaza.gcframework.listener;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's application proxy: GCApplication forwards its own lifecycle to it.
 */
public interface IApplicationListener {
	/**
	 * GCApplication passes its channel id here, which may be null.
	 */
	void onProxyCreate(Application application, Context applicationContext, String appConfig);

	/**
	 * This is called from GCApplication.attachBaseContext, before onProxyCreate.
	 */
	void onProxyAttachBaseContext(Application application, Context base);

	void onProxyConfigurationChanged(Configuration newConfig);

	void onProxyOnLowMemory();

	void onProxyOnTrimMemory(int level);
}
