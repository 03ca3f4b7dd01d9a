/*
 * Receives push broadcasts and branches on the intent action. Only the notification-received
 * action does any work: it passes the intent to the shared NotificationHelper instance, which
 * builds and posts the notification. Registration, custom message and opened actions fall through
 * unhandled.
 */
package com.nornetec.android.srm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyJPushReceiver extends BroadcastReceiver {

    public MyJPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            NotificationHelper.getInstance(context).showNotification(intent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
        }
    }
}
