/*
 * Application startup. After the framework's own setup, it reads the SDK channel id. If the id is
 * null or empty, it uses "999999" and shows a toast instead. It then starts the Bugly crash
 * reporter and tags reports with that channel. attachBaseContext installs MultiDex before anything
 * else runs.
 */
package com.solneren.android.core;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradaza.gcframework.GCApplication;
import com.bradaza.gcframework.GcFramework;
import com.tencent.bugly.crashreport.CrashReport;

public class PDApplication extends GCApplication {
    private final String TAG = "#PDApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        //渠道信息
        String channelId = GcFramework.getInstance().sdkGetChannelId();
        if (channelId == null || TextUtils.isEmpty(channelId)){
            channelId = "999999";
            Toast.makeText(this, "SDK渠道号非法！", Toast.LENGTH_SHORT).show();
        }
        //初始化 bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(getApplicationContext(), channelId);
    }

    public void customAppMethod()
    {
    }

    @Override
    public void attachBaseContext(Context context)
    {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded during startup.
        MultiDex.install(this);
    }


    protected void initSingletons()
    {
    }

}
