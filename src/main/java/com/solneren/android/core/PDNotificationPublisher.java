/*
 * Posts the Notification carried in a broadcast intent scheduled by PDPush.sendLocalNotification,
 * under the intent's int id (0 if absent).
 */
package com.solneren.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PDNotificationPublisher extends BroadcastReceiver
{
    private static final String TAG  = "#PDNotificationPub";
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    private int pushNum = 0;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.hasExtra(NOTIFICATION))
        {
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);

            // onStopPush sets this flag true and onResumePush sets it false, so an alarm that
            // fires while the activity is resumed is dropped, not deferred.
            if (PDPush.inBackground)
            {
                pushNum += 1;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, notification);
            }
        }
    }
}
