/*
 * Turns message broadcasts into chat notifications. onReceive runs only when the intent is
 * non-null, the IMPlus client reports it is initialised, and the intent carries a Message under
 * the "message" extra. System messages are sorted by SystemMessageType. Unread chat messages go
 * through NotificationUtil.isAllowNotification. If allowed, they get a title from the contact or
 * the conversation, and a summary from MessageUtils. NotificationUtil.notificationChatMessage then
 * posts them, together with whether the app is in the foreground.
 */
package com.ctrip.implus.kit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.utils.NotificationUtil;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.StringUtils;

public class OnlineMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The init check comes first so that no client service is touched before the SDK is set
        // up.
        if (intent == null || !IMPlusClient.getInstance().isInit()) {
            return;
        }

        Message message = intent.getParcelableExtra("message");
        if (message == null) {
            return;
        }

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof SystemMessage) {   // 系统消息
            SystemMessage systemMessage = (SystemMessage) message.getContent();
            SystemMessageType messageType = systemMessage.getType();

            if (messageType == SystemMessageType.MUC_MEMBER_CONFIG_CHANGED) {

            } else if (messageType == SystemMessageType.MUC_QUIT) {

            } else if (messageType == SystemMessageType.OFFSITE_LOGIN) { // 被其他终端挤下去

            } else if (messageType == SystemMessageType.CUSTOM_NOTIFY) {

            } else if (messageType == SystemMessageType.MAM_READ) {

            } else if (messageType == SystemMessageType.MUC_READ) {

            }

        } else {   // 聊天消息
            // Only UNREAD messages notify; any other read status ends processing here, so a
            // message already seen never raises a notification.
            if (message.getReadStatus() != MessageReadStatus.UNREAD) {  // 判断消息是否已读
                return;
            }
            String toUID = message.getPartnerId();

            String notificationTitleStr = null;
            // The title depends on the conversation type; for a type other than SINGLE or GROUP,
            // notificationTitleStr stays null and is still passed to the notifier.
            if (message.getConversationType() == ConversationType.SINGLE) {

                // The permission check runs before the contact lookup, so a suppressed message
                // costs no contact query.
                if (!NotificationUtil.isAllowNotification(context, toUID, false, false, true, message.getContent())) { //消息不提示
                    return;
                }
                Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(toUID);
                String contactName = "";
                if (contact != null) {
                    contactName = contact.getNick();
                }

                // Covers both a missing contact and a contact with an empty nick; either way the
                // title becomes the partner id run through StringUtils.encryptUID.
                if (StringUtils.isEmpty(contactName)) {
                    contactName = StringUtils.encryptUID(toUID);
                }

                notificationTitleStr = contactName;

            } else if (message.getConversationType() == ConversationType.GROUP) {
                boolean isAt = false;
                if (!NotificationUtil.isAllowNotification(context, toUID, true, isAt, true, message.getContent())) { //消息不提示
                    return;
                }

                // Group titles come from the conversation rebuilt from the message, not from a
                // contact record.
                Conversation conversation = ConversationUtils.getConFromMessage(message);
                notificationTitleStr = ConversationUtils.getConTitle(conversation);
            }

            String summary = MessageUtils.generateMsgConTitle(message);
            // Foreground state is read at notification time and handed to the notifier with an
            // empty final argument.
            boolean isForeground = PackageManagerUtil.isRunningForeground(context);
            NotificationUtil.notificationChatMessage(context, message, notificationTitleStr, summary, isForeground, "");
        }
    }
}
