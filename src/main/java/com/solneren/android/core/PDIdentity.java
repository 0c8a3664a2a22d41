/*
 * Gathers device identifiers once at construction: the secure ANDROID_ID, an app-generated UUID
 * kept in shared preferences, and, when getIsGoogle() is false, an advertising id read from secure
 * settings. The getters return the stored values, and setPid replaces the app id in memory only.
 */
package com.solneren.android.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class PDIdentity
{
	private final String TAG = "#PDIdentity";
	private PDMainActivity mActivity;
	private Context mContext;
	private String mAidfa = null;
	private String mAidfv = null;
	private String mDeviceId = null;
	private String mDeviceAndroidId = null;
	private String mPid = null;

	public PDIdentity(PDMainActivity activity) {
		mActivity = activity;
		mContext = activity;

		mDeviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

		SharedPreferences sharedPref = mContext.getSharedPreferences(
				mContext.getPackageName(),
				Context.MODE_PRIVATE);

		mPid = sharedPref.getString("DEVICE_ID", "");
		// With the key absent, getString returns the passed default literal, the same interned
		// object, so this test detects first run and the new UUID is committed synchronously.
		if(mPid == "")
		{
			UUID uuid = UUID.randomUUID();
			mPid = uuid.toString();

			SharedPreferences.Editor ed = sharedPref.edit();
			ed.putString("DEVICE_ID", mPid);
			ed.commit();
		}

		if (!mActivity.getNativeMethods().getIsGoogle()) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				// Throws when the setting is absent, which skips the advertising id and leaves it
				// null.
				Settings.Secure.getInt(cr, "limit_ad_tracking");
				mAidfa = Settings.Secure.getString(cr, "advertising_id");
			} catch (Settings.SettingNotFoundException e) {
			}
		}
	}

	public String pId() {
		return mPid;
	}

	public String deviceId() {
		return mDeviceId;
	}

	public String aIdfa() {
		return mAidfa;
	}

	public String aIdfv() {
		return mAidfv;
	}

	/**
	 * Not written back, so the next construction reads the stored id again.
	 */
	public void setPid(String pid){
		mPid = pid;
	}

}
