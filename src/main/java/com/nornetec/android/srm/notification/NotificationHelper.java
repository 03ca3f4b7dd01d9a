/*
 * Turns a push intent's extras into a posted system notification, reusing the push notification
 * id, title and alert text, with the alert also shown as expanded big text. Tapping the
 * notification sends a broadcast with NoticeActionReceiver's default-message action, carrying the
 * same extras.
 */
package com.nornetec.android.srm.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.nornetec.android.srm.R;

public class NotificationHelper {

    private Context mContext;
    private NotificationManagerCompat notificationManagerCompat;
    private static NotificationHelper messageCenter;

    /**
     * Creates one instance from the first context it is given; later calls return that instance
     * whatever context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (messageCenter == null) {
            messageCenter = new NotificationHelper(context);
        }
        return messageCenter;
    }

    public NotificationHelper(Context context) {
        notificationManagerCompat = NotificationManagerCompat.from(context);
        mContext = context;
    }

    public void showNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing id reads as 0, since Bundle.getInt defaults to 0.
        int id = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        String contentFull = bundle.getString("cn.jpush.android.ALERT");

        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();

        String contentTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        textStyle.setBigContentTitle(contentTitle).bigText(contentFull);

        // The id is also the PendingIntent request code below, so each notification id gets its
        // own broadcast, and FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        Intent mIntent = new Intent(NoticeActionReceiver.ACTION_DEFAULT_MESSAGE);
        mIntent.putExtras(bundle);

        Notification notification = new NotificationCompat.Builder(mContext)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_status)
                .setTicker(contentFull)
                .setContentTitle(contentTitle)
                .setContentText(contentFull)
                .setStyle(textStyle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(PendingIntent.getBroadcast(mContext, id, mIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();

        // Posting under an id that is already shown replaces that notification instead of adding a
        // new one.
        notificationManagerCompat.notify(id, notification);

    }

}
