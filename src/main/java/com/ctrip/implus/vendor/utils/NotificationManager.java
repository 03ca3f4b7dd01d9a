package com.ctrip.implus.vendor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.R;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;

/**
 * Singleton that turns incoming messages into system notifications, keeping one entry per chat
 * partner.
 */
public class NotificationManager {

    private static NotificationManager mInstance;

    private boolean isRegisterChannel = false;

    /**
     * 获取控制对象
     *
     * @return
     */
    public static NotificationManager getInstance() {
        // Created lazily on first use. The second null check inside the lock stops two racing
        // threads from each building an instance.
        if (mInstance == null) {
            synchronized (NotificationManager.class) {
                if (mInstance == null) {
                    mInstance = new NotificationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 单例：私有化默认构造方法
     */
    private NotificationManager() {
    }

    /**
     * 消息提示
     */
    public void notifyMsg(Context context, Message message) {
        if (message == null) return;
        // Read messages, foreground state and unsupported content all stop here, before any
        // contact lookup or intent is built.
        if (!isNeedNotification(context, message)) {
            L.d("message not need notify, return");
            return;
        }
        String contentTitle = getContentTitle(message);
        final String contentText = MessageUtils.generateMsgConTitle(message);
        PendingIntent pendingIntent = getChatIntent(context, message.getConversationType(), message.getPartnerId(), message.getBizType());
        Notification notification = buildNotification(context, pendingIntent, contentTitle, contentText);

        // Every message from the same partner gets the same id, so a newer message replaces the
        // older notification.
        int notifyId = getNotifyId(message.getPartnerId());

        showNotification(context, notifyId, notification);
    }

    /**
     * Picks a builder by API level. API 22 matches the first branch, since both ranges include it.
     * Below API 16 no branch matches and null is returned.
     */
    private Notification buildNotification(Context context, PendingIntent pendingIntent, String contentTitle, String contentText) {

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 22) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT >= 22) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later the channel must exist before posting. Its id must equal the one
            // passed to the builder below.
            registerNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "implus_online_msg");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.implus_ic_notify_default);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Single chats show the partner's nick. When the contact is missing or has no nick,
     * StringUtils.encryptUID of the partner id is used instead. Group chats use the conversation
     * title, and any other type yields null.
     */
    private String getContentTitle(Message message) {
        String contentTitle = null;
        if (message.getConversationType() == ConversationType.SINGLE) {
            IMPlusContactService service = IMPlusClient.getService(IMPlusContactService.class);
            Contact contact = service.getContact(message.getPartnerId());
            if (contact != null) {
                contentTitle = contact.getNick();
            }
            if (StringUtils.isEmpty(contentTitle)) {
                contentTitle = StringUtils.encryptUID(message.getPartnerId());
            }
        } else if (message.getConversationType() == ConversationType.GROUP) {
            Conversation conversation = ConversationUtils.getConFromMessage(message);
            contentTitle = ConversationUtils.getConTitle(conversation);
        }
        return contentTitle;
    }

    /**
     * 获取NotifyId
     *
     * @param partnerId
     * @return
     */
    public int getNotifyId(String partnerId) {
        // Hashes the partner id up to its last '@', so "abc@x" and "abc@y" share the id of "abc",
        // and "a@b@c" hashes "a@b". If there is no '@' or it comes first, as in "@abc", the whole
        // string is hashed. A null id gives 0.
        int notifyId = 0;
        if (partnerId != null) {
            int hashIndex = partnerId.lastIndexOf("@");
            if (hashIndex <= 0) {
                notifyId = partnerId.hashCode();
            } else {
                notifyId = partnerId.substring(0, hashIndex).hashCode();
            }
        }
        return notifyId;
    }

    private static PendingIntent getChatIntent(Context context, ConversationType conversationType, String partnerId, String bizType) {
        PendingIntent chatIntent = null;
        // Returns null unless the context, the conversation type and a non-empty partner id are
        // all present. The chat page is then opened through its partner-id-and-type path
        // (SINGLE_PAGE_PARAM).
        if (context != null && conversationType != null && !StringUtils.isEmpty(partnerId)) {
            Intent intent = new Intent(context, VendorChatActivity.class);
            intent.putExtra(VendorChatActivity.VENDOR_CONVERSATION_TYPE, conversationType.getValue());
            intent.putExtra(VendorChatActivity.VENDOR_PARTNER_ID_NORMAL, partnerId);
            intent.putExtra(VendorChatActivity.VENDOR_PARAM_TYPE, VendorChatActivity.SINGLE_PAGE_PARAM);
            intent.putExtra(VendorChatActivity.PARAM_BIZ_TYPE, bizType);
            // The activity is launched from a notification, outside any existing activity task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chatIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chatIntent;
    }

    /**
     * 是否需要提醒
     *
     * @param context
     * @param message
     * @return
     */
    public static boolean isNeedNotification(Context context, Message message) {
        //未读才提醒
        if (message.getReadStatus() == MessageReadStatus.UNREAD) {
            //后台才提醒
            boolean isForeground = PackageManagerUtil.isRunningForeground(context);
            // Only unread messages notify, and only while the app is in the background.
            if (!isForeground) {
                MessageContent content = message.getContent();
                // Only these content types notify. Any other type, including null content, returns
                // false.
                if (content instanceof TextMessage || content instanceof ImageMessage
                        || content instanceof CardMessage || content instanceof LocationMessage
                        || content instanceof CustomMessage || content instanceof AudioMessage) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示Notification
     *
     * @param context
     * @param notifyId
     * @param notification
     */
    public void showNotification(Context context, int notifyId, Notification notification) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // Removes any earlier notification with this id first, so at most one stays per partner.
        manager.cancel(notifyId);
        manager.notify(notifyId, notification);
    }

    /**
     * 注册NotificationChannel，大于8.0需要
     *
     * @param context
     */
    private void registerNotificationChannel(Context context) {

        // Registration runs at most once per process. The flag is set before the attempt and
        // cleared in the catch, so a failed attempt is retried on the next message.
        if (context == null || isRegisterChannel) {
            return;
        }
        isRegisterChannel = true;

        if (Build.VERSION.SDK_INT >= 26) {
            try {
                String channelName = "消息";
                // Must equal the channel id used in buildNotification. Once a channel exists, the
                // system keeps its settings, so changing importance, sound or lights here does not
                // reach installs that already created it.
                String channelId = "implus_online_msg";
                String channelDescription = "implus online msg";
                int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
                String sound_uri_msg = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // 创建通知渠道
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                    notificationChannel.setDescription(channelDescription);
                    // 开启指示灯，如果设备有的话。
                    notificationChannel.enableLights(true);
                    // 开启震动
                    notificationChannel.enableVibration(true);
                    // 设置指示灯颜色
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setSound(Uri.parse(sound_uri_msg), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    // 创建通知渠道
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            } catch (Exception e) {
                L.exception(e);
                isRegisterChannel = false;
            }
        }
    }
}
