/*
 * Forwards the framework's proxy lifecycle callbacks to the Application superclass. On proxy
 * create it also initializes the Baidu game SDK with the passed application.
 */
package com.bradaza.baidu;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.baidu.gamesdk.BDGameSDK;
import com.bradaza.gcframework.listener.IApplicationListener;

public class BDProxyApplication extends Application implements IApplicationListener {
	@Override
	public void onProxyCreate(Application application,
			Context applicationContext, String appConfig) {
		super.onCreate();
		// The SDK gets the application parameter, not this proxy instance, and only after the base
		// onCreate has run.
		BDGameSDK.initApplication(application);
	}

	@Override
	public void onProxyAttachBaseContext(Application application, Context base) {
		super.attachBaseContext(base);

	}

	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onProxyOnLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onProxyOnTrimMemory(int level) {
		super.onTrimMemory(level);

	}
}
