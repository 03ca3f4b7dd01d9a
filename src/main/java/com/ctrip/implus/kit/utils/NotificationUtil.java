/*
 * Posts and cancels system notifications for incoming chat messages, with one notification slot
 * per conversation partner. notificationChatMessage builds a notification whose tap intent opens
 * ChatActivity as a single or group chat, then sendNotification adds LED lights and the default
 * sound and posts it, replacing anything already shown under the same id. getNotifyId turns a
 * partner id into that notification id, and the same number is also the PendingIntent request
 * code, so cancleNotification can remove a partner's notification knowing only the partner id.
 * isAllowNotification is a separate gate that notificationChatMessage itself does not consult.
 */
package com.ctrip.implus.kit.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.PackageManagerUtil;

public class NotificationUtil {

    /**
     * 通知 单聊,群聊
     */
    public static void notificationChatMessage(Context context, Message message, String contentTitle, String contentText, boolean foreground, String from) {


        // The notification is posted under the id derived from the partner id, so a newer message
        // from the same partner replaces the older notification instead of adding a second one.
        Notification notification = buildNotification(context, message, contentTitle, contentText, from);
        sendNotification(context, getNotifyId(message.getPartnerId()), notification, true);

    }


    /**
     * An empty or null title falls back to "IM Plus". The tap intent depends on the conversation
     * type: SINGLE opens a single chat and GROUP opens a group chat. For other types, only a
     * SystemMessage of type MUC_INVITE, MUC_QUIT or MUC_KICK, or any CustomSystemMessage, gets a
     * group-chat intent. Any other message gets no content intent at all.
     */
    private static Notification buildNotification(Context context, Message message, String contentTitle, String contentText, String from) {

        MessageContent messageContent = message.getContent();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setTicker(contentText);
        builder.setSmallIcon(R.mipmap.implus_ic_search);

        builder.setContentTitle(TextUtils.isEmpty(contentTitle) ? "IM Plus" : contentTitle);
        if (message.getConversationType() == ConversationType.SINGLE) {
            builder.setContentIntent(buildChatIntent(context, message.getPartnerId(), message.getBizType(), from, message.getThreadId()));
        } else if (message.getConversationType() == ConversationType.GROUP) {
            builder.setContentIntent(buildGroupChatIntent(context, message.getPartnerId(), message.getBizType(), from, message.getThreadId()));
        } else if (messageContent != null && (messageContent instanceof SystemMessage || messageContent instanceof CustomSystemMessage)) {
            // Set when a system message concerns group membership, which is the only case that
            // should open the group chat.
            boolean is = false;
            if (messageContent instanceof SystemMessage) {
                SystemMessageType type = ((SystemMessage) messageContent).getType();
                if (type == SystemMessageType.MUC_INVITE || type == SystemMessageType.MUC_QUIT || type == SystemMessageType.MUC_KICK) {
                    is = true;
                }
            } else if (messageContent instanceof CustomSystemMessage) {
                is = true;
            }
            if (is) {
                builder.setContentIntent(buildGroupChatIntent(context, message.getPartnerId(), message.getBizType(), from, message.getThreadId()));
            }
        }
        builder.setContentText(contentText);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Only vibration comes from the defaults here; the sound and lights are set directly on
        // the built notification in sendNotification.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        return builder.build();
    }


    /**
     * PARTNER_ID carries the group id here. bizType is stored as an Integer, unlike
     * buildChatIntent, which stores the raw String. For example, "12" becomes 12, while a
     * non-numeric or null value makes Integer.valueOf throw, and the catch stores 0 instead.
     */
    private static PendingIntent buildGroupChatIntent(Context context, String gid, String messageType, String from, String threadId) {
        Intent clickIntent = new Intent(context, ChatActivity.class);
        clickIntent.putExtra("PARTNER_ID", gid);
        clickIntent.putExtra("PARAM_TYPE", ChatActivity.PARAM_TYPE_ID);

        clickIntent.putExtra("CONVERSATION_TYPE", ConversationType.GROUP.getValue());
        try {
            clickIntent.putExtra("bizType", Integer.valueOf(messageType));
        } catch (Exception e) {
            e.printStackTrace();
            clickIntent.putExtra("bizType", 0);
        }
        // NEW_TASK is required to start an activity from a context that may not be an Activity,
        // such as an application or service context.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras do not count when PendingIntents are matched, so the request code comes from the
        // partner id. Different partners therefore get separate slots, and FLAG_CANCEL_CURRENT
        // only cancels the PendingIntent held by that partner's earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotifyId(gid), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Builds the single-chat counterpart of buildGroupChatIntent, with the same ChatActivity
     * target and request-code scheme.
     */
    private static PendingIntent buildChatIntent(Context context, String uid, String bizType, String from, String threadId) {
        Intent clickIntent = new Intent(context, ChatActivity.class);
        clickIntent.putExtra("CONVERSATION_TYPE", ConversationType.SINGLE.getValue());
        clickIntent.putExtra("PARTNER_ID", uid);
        clickIntent.putExtra("PARAM_TYPE", ChatActivity.PARAM_TYPE_ID);
        clickIntent.putExtra("bizType", bizType);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both builders use getNotifyId for the request code and target the same activity, so a
        // single and a group partner whose ids reduce to the same value would share one
        // PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getNotifyId(uid), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Mutates the already-built notification: it sets a blinking LED, one second on and one second
     * off, plus the system default notification sound.
     */
    private static void sendNotification(Context context, int id, Notification notification,
                                         boolean makeSound) {

        // ARGB value meaning fully opaque blue.
        notification.ledARGB = 0xff0000ff;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.sound = Uri.parse(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString());

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first makes the new notification a fresh post rather than an update of the
        // one already shown under this id.
        mNotificationManager.cancel(id);
        mNotificationManager.notify(id, notification);

    }

    public static int getNotifyId(String partnerId) {
        int notifyId = 0;
        if (partnerId != null) {
            int atIndex = partnerId.lastIndexOf("@");
            if (atIndex <= 0) {
                notifyId = partnerId.hashCode();
            } else {
                notifyId = partnerId.substring(0, atIndex).hashCode();
            }
        }
        return notifyId;
    }

    /**
     * Returns false whenever the app runs in the foreground. Otherwise offline messages are always
     * allowed, but online messages only for the six content types listed. A null messageContent
     * fails every instanceof check and is rejected.
     */
    public static boolean isAllowNotification(Context context, String partnerId, boolean isGroupChat,
                                              boolean isAtMessage, boolean isOnlineMessage, MessageContent messageContent) {
        boolean foreground = PackageManagerUtil.isRunningForeground(context);
        if (foreground) {
            return false;
        }

        if (isOnlineMessage) {
            if (messageContent instanceof TextMessage || messageContent instanceof ImageMessage ||
                    messageContent instanceof CardMessage || messageContent instanceof LocationMessage ||
                    messageContent instanceof CustomMessage || messageContent instanceof AudioMessage) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Does nothing for a null context or an empty partner id. It uses the same id derivation as
     * posting, so cancelling "u1@x" also removes a notification posted for "u1@y".
     */
    public static void cancleNotification(Context context, String partnerID) {
        if (context == null || TextUtils.isEmpty(partnerID)) {
            return;
        }
        int id = getNotifyId(partnerID);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(id);
    }
}
