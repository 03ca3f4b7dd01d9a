/*
 * Turns a broadcast carrying a chat message into a notification. It returns early when the intent
 * is null or IMPlusClient is not initialized, and otherwise passes the "message" parcelable extra,
 * if present, to NotificationManager.
 */
package com.ctrip.implus.vendor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.vendor.utils.NotificationManager;

public class OnlineMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !IMPlusClient.getInstance().isInit()) {
            return;
        }
        final Message newMessage = intent.getParcelableExtra("message");
        if (newMessage != null) {
            NotificationManager.getInstance().notifyMsg(context, newMessage);
        }
    }
}
