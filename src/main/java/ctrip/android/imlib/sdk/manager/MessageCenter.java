/*
 * Broadcasts incoming chat messages within the app and decides which message contents count as
 * visible. notifyMessage packs the notification id, the message, whether the chat page is open,
 * the block flag and the result of isVisibleMessage into one intent under the fixed extra keys,
 * then sends it. getNotifyId derives such an id from a sender string.
 */
package ctrip.android.imlib.sdk.manager;

import android.content.Context;
import android.content.Intent;

import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMCardMessage;
import ctrip.android.imlib.sdk.model.IMCustomMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMLocationMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.utils.XmppUtil;

public class MessageCenter {

    /**
     * Receivers read the broadcast's extras under these keys, so renaming any of them breaks every
     * receiver that reads it.
     */
    public static final String NOTIFICATION_ID = "id";
    public static final String CHAT_MESSAGE = "message";
    public static final String CHAT_STATUS = "open";
    public static final String CHAT_BLOCK = "block";
    public static final String MESSAGE_VISIBLE = "visible";


    public static  void notifyMessage(Context context, int id, boolean chatPageOpen,
                                      boolean isBlock, IMMessage message) {
        Intent messageIntent = null;
        messageIntent = new Intent();
        messageIntent.setAction(IMSDKConfig.ACTION_CHAT_MESSAGE);
        // setPackage limits delivery to receivers in this app's own package.
        messageIntent.setPackage(context.getPackageName());
        messageIntent.putExtra(NOTIFICATION_ID, id);
        messageIntent.putExtra(CHAT_MESSAGE, message);
        messageIntent.putExtra(CHAT_STATUS, chatPageOpen);
        messageIntent.putExtra(CHAT_BLOCK, isBlock);
        // message must not be null because its content is read here; a null content gives visible
        // false.
        messageIntent.putExtra(MESSAGE_VISIBLE,
                isVisibleMessage(message.getContent()));
        context.sendBroadcast(messageIntent);
    }

    public static int getNotifyId(String from) {
        final String partId = XmppUtil.parseBareName(from);
        // Inputs that parse to the same bare name give the same id, so one sender maps to one id;
        // hashCode may be negative.
        return partId.hashCode();
    }


    /**
     * Only these eight content types return true; null or any other content type returns false.
     */
    public static boolean isVisibleMessage(IMMessageContent messageContent) {
        return (messageContent != null && (messageContent instanceof IMTextMessage
                || messageContent instanceof IMImageMessage
                || messageContent instanceof  IMRemindMessage
                || messageContent instanceof  IMCardMessage
                || messageContent instanceof  IMLocationMessage
                || messageContent instanceof IMCustomMessage
                || messageContent instanceof IMAudioMessage
                || messageContent instanceof IMFileMessage));
    }
}
