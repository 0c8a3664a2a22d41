package com.bradaza.gcframework;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bradaza.gcframework.listener.IApplicationListener;

/**
 * The channel framework's application. The manifest's meta-data names the channel's proxy
 * application (GC_PROXY_APPLICATION) and the channel id (GC_CHANNEL_ID); the proxy gets this
 * application's lifecycle, and the channel id goes to GcFramework and to the proxy as its config.
 */
public class GCApplication extends Application {
	public static final String META_PROXY_APPLICATION = "GC_PROXY_APPLICATION";
	public static final String META_CHANNEL_ID = "GC_CHANNEL_ID";

	private IApplicationListener proxyApplication;
	private String channelId;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Bundle metaData = null;
		try {
			// If the package is not found, the exception is swallowed: metaData stays null, and
			// there is then no channel id and no proxy.
			metaData = base.getPackageManager().getApplicationInfo(base.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (metaData != null) {
			// A numeric id is read by aapt as a number, so the value is taken as a string.
			Object id = metaData.get(META_CHANNEL_ID);
			// A missing key gives null, which reaches GcFramework and the proxy as null.
			channelId = (id == null) ? null : id.toString();
			String proxyName = metaData.getString(META_PROXY_APPLICATION);
			if (proxyName != null) {
				try {
					// The named class needs a public no-argument constructor and must implement
					// IApplicationListener. Any failure, including a ClassCastException, stops
					// startup with an IllegalStateException.
					proxyApplication = (IApplicationListener) Class.forName(proxyName).newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot create proxy application " + proxyName, e);
				}
			}
		}
		if (proxyApplication != null) {
			// The proxy sees the base context only after this application's own attach has set it.
			proxyApplication.onProxyAttachBaseContext(this, base);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The id is stored in onCreate, so sdkGetChannelId returns null before this point.
		GcFramework.getInstance().setChannelId(channelId);
		if (proxyApplication != null) {
			// The channel id is passed as the proxy's appConfig.
			proxyApplication.onProxyCreate(this, getApplicationContext(), channelId);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (proxyApplication != null) {
			proxyApplication.onProxyConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (proxyApplication != null) {
			proxyApplication.onProxyOnLowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (proxyApplication != null) {
			proxyApplication.onProxyOnTrimMemory(level);
		}
	}
}
