/*
 * Posts status-bar notifications that open a given Intent as an activity when tapped, either with
 * a custom RemoteViews layout or with plain text. Both methods build the notification first. On
 * Android O and later they then register the channel named by channel_name before posting, because
 * a notification on an unregistered channel is not shown there; on older releases the notification
 * is posted directly. Posting again with the same notification_id replaces the earlier
 * notification.
 */
package com.pd.magnify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import sweetedge.extra.PLog;

public class Notifier {
    /**
     * Filled with a snapshot of the active notifications, taken just before the layout
     * notification is posted on Android O and later.
     */
    static StatusBarNotification[] notif;

    public static void createNotificationwithRemoteViewLayout(Context context, Intent notificationIntent, RemoteViews contentView, int icon, boolean ongoing, String channel_name, String title, String desc, int notification_id) {
        // Request code 0 with no flags means an equal Intent from an earlier call yields the
        // existing PendingIntent rather than a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channel_name)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setContent(contentView)
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{0})
                .setDefaults(0);

        NotificationManager notificationManager =
                (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Low importance posts without sound, and the title becomes the channel's user-visible
            // name; re-creating an existing channel id does not change its importance.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channel_name, title, importance);
            mChannel.setDescription(desc);
            notif = notificationManager.getActiveNotifications();

            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(notification_id, mBuilder.build());
        } else {
            PLog.print("Android is Lower");
            notificationManager.notify(notification_id, mBuilder.build());
        }
    }

    public static void createNotificationSimple(Context context, Intent notificationIntent, int icon, boolean ongoing, String channel_name, String title, String desc, int notification_id) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notifications = new NotificationCompat.Builder(context, channel_name)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setContentIntent(contentIntent)
                .setContentText(title)
                .setSubText(desc)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Default importance, unlike the layout variant, so this channel may make sound.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channel_name, title, importance);
            mChannel.setDescription(desc);

            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(notification_id, notifications);
        } else {
            PLog.print("Android is Lower");
            notificationManager.notify(notification_id, notifications);
        }
    }
}
