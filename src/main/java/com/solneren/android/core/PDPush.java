/*
 * Activity base that keeps static notification state, creates two notification channels on API
 * 26+, tracks whether the activity is in the background and schedules local notifications through
 * AlarmManager. onCreatePush stores this instance as the static mActivity and records the channel
 * ids; the cast there requires the instance to be a PDMainActivity. sendLocalNotification depends
 * on that call, since it takes every Context from mActivity and builds with the main channel id.
 * The alarm fires a broadcast to PDNotificationPublisher, which posts the prebuilt notification
 * only if inBackground is true at that moment.
 */
package com.solneren.android.core;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

public class PDPush extends AppCompatActivity
{
    public static final String NotificationLargeIconFile = "icon";
    public static final String NotificationSmallIconFile = "notif_icon";
    /**
     * Shared with PDNotificationPublisher; it starts true, so alarms that fire before the first
     * onResumePush are shown.
     */
    public static boolean inBackground = true;
    /**
     * Two slots filled by setCDNServers; getCDNServer accepts only index 0 or 1, anything else
     * throws ArrayIndexOutOfBoundsException, and an unset slot returns null.
     */
    private static String mCDNServer[] = new String[2];
    private static PDMainActivity mActivity;
    /**
     * Both ids stay null below API 26 or before onCreatePush, where no channel has been created.
     */
    private static String mChannelId = null;
    private static String mChannelClansId = null;

    public static String getChannelId()
    {
        return mChannelId;
    }

    public static String getChannelClansId()
    {
        return mChannelClansId;
    }
    public enum PUSHNOTIFICATIONACTION
    {
        PUSHNOTIFICATIONACTION_UNDEFINED,
        PUSHNOTIFICATIONACTION_LAUNCH,
        PUSHNOTIFICATIONACTION_BACKGROUND,
        PUSHNOTIFICATIONACTION_INGAME
    }

    public void onCreatePush(Bundle savedInstanceState)
    {
        mActivity = (PDMainActivity) this;
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists keeps the
        // user's settings and adds no duplicate, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("GolfClashChannel",
                    "Golf Clash game",
                    NotificationManager.IMPORTANCE_DEFAULT);

            //Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            mNotificationManager.createNotificationChannel(channel);
            mChannelId = channel.getId();

            NotificationChannel channelclans = new NotificationChannel("GolfClashChannelClans",
                    "Golf Clash Clans",
                    NotificationManager.IMPORTANCE_DEFAULT);

            //Configure the notification channel.
            channelclans.enableLights(true);
            channelclans.setLightColor(Color.GREEN);
            mNotificationManager.createNotificationChannel(channelclans);
            mChannelClansId = channelclans.getId();
        }
    }

    public void onStopPush()
    {
        inBackground = true;
    }

    public void onRestartPush()
    {

    }

    public void onResumePush()
    {
        inBackground = false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest launch, for example
        // a notification tap whose category carries the message.
        setIntent(intent);
    }

    private String getMessage(int pushId)
    {
        String stringMessage = "";

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(PDPushMessageReceivingService.int_notification_number);

        return stringMessage;
    }

    public static void setCDNServers(String CDNServer1,String CDNServer2)
    {
        mCDNServer[0] = CDNServer1;
        mCDNServer[1] = CDNServer2;
    }

    public static String getCDNServer(int serverIndex)
    {
        return mCDNServer[serverIndex];
    }

    /**
     * delay is in seconds and is truncated before scaling, so 2.9 becomes 2000 ms. repeatLast == 1
     * cancels the alarm for this pushId instead of scheduling one. pushId is both the notification
     * id and the PendingIntent request code, so a later call with the same pushId replaces the
     * earlier alarm and, through FLAG_UPDATE_CURRENT, its extras.
     */
    public static void sendLocalNotification(String message, float delay, int repeatLast, int pushId)
    {
        Intent intent=null;
        try
        {
            // body onClick action
            intent = new Intent(mActivity, Class.forName(PDPushMessageReceivingService.getRString(mActivity, "push_game_class_name")));
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        intent.addCategory(message);
        // Intent matching includes categories, so each distinct message yields its own tap
        // PendingIntent even under the same pushId.
        PendingIntent piContent = PendingIntent.getActivity(mActivity, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int sound = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        int icon = PDPushMessageReceivingService.getR(mActivity, "drawable", NotificationSmallIconFile);

        NotificationCompat.Builder builder =  new NotificationCompat.Builder(mActivity, PDPush.getChannelId());
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), PDPushMessageReceivingService.getR(mActivity, "mipmap", NotificationLargeIconFile));
        // setDefaults is called twice; the later setDefaults(sound) replaces DEFAULT_ALL, leaving
        // sound and lights without vibration.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).
                setSmallIcon(icon).setLargeIcon(bitmap).
                      setContentTitle(PDPushMessageReceivingService.getRString(mActivity, "push_notification_title")).//title
                setContentText(message). //body
                setDefaults(sound).setContentIntent(piContent);

        Intent localNotificationIntent = new Intent(mActivity, PDNotificationPublisher.class);
        localNotificationIntent.putExtra(PDNotificationPublisher.NOTIFICATION_ID, pushId);
        localNotificationIntent.putExtra(PDNotificationPublisher.NOTIFICATION, builder.build());
        localNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The broadcast is built on the cancel path as well, because AlarmManager.cancel matches
        // by intent target and request code, not by extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, pushId, localNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

        if (repeatLast == 1)
            alarmManager.cancel(pendingIntent);
        else
        {
            // ELAPSED_REALTIME counts from boot, including deep sleep, so the delay keeps running
            // while the device sleeps, and WAKEUP wakes the device to deliver the alarm.
            long futureInMillis = SystemClock.elapsedRealtime() + ((long)delay)*1000;

            // Nothing is scheduled only when the package name equals one fixed name and no running
            // service has the fixed class name; otherwise the alarm is set.
            if (!mActivity.getPackageName().equals("com.example.golfclash.huawei")
                    || isServiceWork(mActivity,"com.example.golfclash.huaweiPDNotificationPublisher"))
            {
                // 唤醒设备情况下在设定的时间点执行定时任务一次，不具备周期性
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis,pendingIntent);
            }
        }
    }


    /*
     * 判断服务是否开启,启动时你的服务类路径
     */
    private static boolean isServiceWork(Context mContext, String ServiceName) {
        // Compares the class name of each running service reported by ActivityManager with
        // ServiceName; the result is false when the manager is null or the list is null or empty.
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (myAM != null) {
            List<ActivityManager.RunningServiceInfo> myList = myAM
                    .getRunningServices(Integer.MAX_VALUE);
            if (myList != null && myList.size() > 0)
            {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : myList) {
                    String mName = runningServiceInfo.service.getClassName();
                    if (mName.equals(ServiceName)) {
                        isWork = true;
                        break;
                    }
                }
            }
        }
        return isWork;
    }
}
