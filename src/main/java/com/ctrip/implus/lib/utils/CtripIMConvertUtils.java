/*
 * Translates messages and their status enums between the app's own model (Message, its
 * MessageContent subclasses and the sdkenum types) and the IM SDK model (IMMessage,
 * IMMessageContent subclasses and the SDK constant types), in both directions. Most converters
 * come as overloaded pairs, one per direction, and the two message2Messsage methods call the
 * conversation-type, send-status and play-status converters field by field; the SDK-to-app
 * direction also calls sysMsgType2SysMsgType for system messages. Nothing is shared between calls:
 * each call builds a new object from its argument alone. Enum values that are not recognised fall
 * back to a default, and content of an unrecognised class leaves the converted message without
 * content.
 */
package com.ctrip.implus.lib.utils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMCardMessage;
import ctrip.android.imlib.sdk.model.IMCustomMessage;
import ctrip.android.imlib.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMLocationMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMSystemMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;

/**
 * Holds only static conversion methods and no fields, so its methods can be called in any order
 * from any caller.
 */
public class CtripIMConvertUtils {

    /**
     * Maps SINGLE to CHAT and GROUP to GROUP_CHAT; any other value, including NORMAL and null,
     * starts and stays at NORMAL.
     */
    public static ConversationType conversationType2ConversationType(com.ctrip.implus.lib.sdkenum.ConversationType type) {
        ConversationType newType = ConversationType.NORMAL;
        if (type == com.ctrip.implus.lib.sdkenum.ConversationType.SINGLE) {
            newType = ConversationType.CHAT;
        } else if (type == com.ctrip.implus.lib.sdkenum.ConversationType.GROUP) {
            newType = ConversationType.GROUP_CHAT;
        }
        return newType;
    }

    /**
     * Inverse of the overload above: CHAT becomes SINGLE and GROUP_CHAT becomes GROUP, while every
     * other value, null included, gives NORMAL, so SINGLE and GROUP survive a round trip
     * unchanged.
     */
    public static com.ctrip.implus.lib.sdkenum.ConversationType conversationType2ConversationType(ConversationType type) {
        com.ctrip.implus.lib.sdkenum.ConversationType newType = com.ctrip.implus.lib.sdkenum.ConversationType.NORMAL;
        if (type == ConversationType.CHAT) {
            newType = com.ctrip.implus.lib.sdkenum.ConversationType.SINGLE;
        } else if (type == ConversationType.GROUP_CHAT) {
            newType = com.ctrip.implus.lib.sdkenum.ConversationType.GROUP;
        }
        return newType;
    }

    /**
     * The ternary chain compares enum identity one constant at a time; a value that matches none
     * of the six listed constants, including null and UNKNOWN itself, ends at UNKNOWN.
     */
    public static MessageSendStatus sendStatus2SendStatus(com.ctrip.implus.lib.sdkenum.MessageSendStatus sendStatus) {
        return sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENT ? MessageSendStatus.SENT :
                sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENDING ? MessageSendStatus.SENDING :
                        sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.ERROR ? MessageSendStatus.ERROR :
                                sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.RCV ? MessageSendStatus.RCV :
                                        sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.TIMEOUT ? MessageSendStatus.TIMEOUT :
                                                sendStatus == com.ctrip.implus.lib.sdkenum.MessageSendStatus.SELF_REVOKE ? MessageSendStatus.SELF_REVOKE : MessageSendStatus.UNKNOWN;
    }

    /**
     * Mirror of the chain above in the other direction, with the same UNKNOWN fallback for null or
     * unlisted values.
     */
    public static com.ctrip.implus.lib.sdkenum.MessageSendStatus sendStatus2SendStatus(MessageSendStatus sendStatus) {
        return sendStatus == MessageSendStatus.SENT ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENT :
                sendStatus == MessageSendStatus.SENDING ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.SENDING :
                        sendStatus == MessageSendStatus.ERROR ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.ERROR :
                                sendStatus == MessageSendStatus.RCV ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.RCV :
                                        sendStatus == MessageSendStatus.TIMEOUT ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.TIMEOUT :
                                                sendStatus == MessageSendStatus.SELF_REVOKE ? com.ctrip.implus.lib.sdkenum.MessageSendStatus.SELF_REVOKE :
                                                        com.ctrip.implus.lib.sdkenum.MessageSendStatus.UNKNOWN;
    }

    /**
     * PLAY and PLAYING map by name; UNPLAY, null and any other value all yield UNPLAY, because the
     * last branch and the fallback return the same constant.
     */
    public static MessagePlayStatus playStatus2PlayStatus(com.ctrip.implus.lib.sdkenum.MessagePlayStatus playStatus) {
        return playStatus == com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY ? MessagePlayStatus.PLAY :
                playStatus == com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAYING ? MessagePlayStatus.PLAYING :
                        playStatus == com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY ? MessagePlayStatus.UNPLAY : MessagePlayStatus.UNPLAY;
    }

    /**
     * Same mapping as the overload above, read from the SDK side, again defaulting to UNPLAY.
     */
    public static com.ctrip.implus.lib.sdkenum.MessagePlayStatus playStatus2PlayStatus(MessagePlayStatus playStatus) {
        return playStatus == MessagePlayStatus.PLAY ? com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY :
                playStatus == MessagePlayStatus.PLAYING ? com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAYING :
                        playStatus == MessagePlayStatus.UNPLAY ? com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY :
                                com.ctrip.implus.lib.sdkenum.MessagePlayStatus.UNPLAY;

    }

    /**
     * Builds a new SDK message from an app message, copying ids, times and thread data directly
     * and converting each enum field; a null message gives null.
     */
    public static IMMessage message2Messsage(Message msg) {
        if (msg != null) {
            MessageContent content = msg.getContent();
            IMMessage imMessage = new IMMessage();
            imMessage.setLocalId(msg.getLocalId());
            imMessage.setMessageId(msg.getMessageId());
            imMessage.setPartnerJId(msg.getPartnerId());
            // The argument is the app's ConversationType, so this call resolves to the first
            // overload, and NORMAL or an unknown type is sent as NORMAL.
            imMessage.setConversationType(conversationType2ConversationType(msg.getConversationType()));
            imMessage.setSenderJId(msg.getMessageFromId());
            imMessage.setSentTime(msg.getSendTime());
            imMessage.setReceivedTime(msg.getReceivedTime());
            // Only SEND and RECEIVE have counterparts; anything else, null included, is sent as
            // UNKNOW.
            if (msg.getMessageDirection() == MessageDirection.SEND) {
                imMessage.setMessageDirection(ctrip.android.imlib.sdk.constant.MessageDirection.SEND);
            } else if (msg.getMessageDirection() == MessageDirection.RECEIVE) {
                imMessage.setMessageDirection(ctrip.android.imlib.sdk.constant.MessageDirection.RECEIVE);
            } else {
                imMessage.setMessageDirection(ctrip.android.imlib.sdk.constant.MessageDirection.UNKNOW);
            }
            imMessage.setSendStatus(sendStatus2SendStatus(msg.getSendStatus()));
            imMessage.setPlayStatus(playStatus2PlayStatus(msg.getPlayStatus()));
            // If the read status matches none of the four branches, setReceivedStatus is never
            // called and the SDK message keeps whatever value its constructor gave it.
            if (msg.getReadStatus() == MessageReadStatus.READ) {
                imMessage.setReceivedStatus(MessageReceivedStatus.READ);
            } else if (msg.getReadStatus() == MessageReadStatus.UNREAD) {
                imMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
            } else if (msg.getReadStatus() == MessageReadStatus.OTHER_REVOKE) {
                imMessage.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            } else if (msg.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {
                imMessage.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            }
            imMessage.setThreadId(msg.getThreadId());
            imMessage.setExtend(msg.getExtend());
            // An empty biz type gets a default that depends on the conversation: a GROUP message
            // with an empty biz type goes out as "1000", and a SINGLE or NORMAL one as "0". A
            // non-empty value is passed through unchanged.
            if (StringUtils.isEmpty(msg.getBizType())) {
                if(msg.getConversationType() == com.ctrip.implus.lib.sdkenum.ConversationType.GROUP){
                    imMessage.setBizType("1000");
                }else {
                    imMessage.setBizType("0");
                }
            } else {
                imMessage.setBizType(msg.getBizType());
            }
            // The instanceof chain picks the first matching content class; content that is null or
            // matches none of these eight checks leaves content1 null, so the SDK message is sent
            // with no content.
            IMMessageContent content1 = null;
            if (content instanceof TextMessage) {
                content1 = IMTextMessage.obtain(((TextMessage) content).getContent());
            } else if (content instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) content;
                // The image is created from its local path, and the thumbnail path, both remote
                // URLs and the thumbnail size are copied across afterwards.
                content1 = IMImageMessage.obtain(imageMessage.getImagePath());
                ((IMImageMessage) content1).setThumbPath(imageMessage.getThumbPath());
                ((IMImageMessage) content1).setImageUrl(imageMessage.getImageUrl());
                ((IMImageMessage) content1).setThumbUrl(imageMessage.getThumbUrl());
                ((IMImageMessage) content1).setThumbHeight(imageMessage.getThumbHeight());
                ((IMImageMessage) content1).setThumbWidth(imageMessage.getThumbWidth());

            } else if (content instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) content;
                // The SDK file content gets a display text built as "[" plus the localized file
                // label plus "]", then the name, size and local path, with empty strings for its
                // last two arguments; the remote URL is set separately after creation.
                content1 = IMFileMessage.obtain("[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_file) + "]", fileMessage.getFileName(), fileMessage.getFileSize(), fileMessage.getFilePath(), "", "");
                ((IMFileMessage) content1).setFileUrl(fileMessage.getFileUrl());
            } else if (content instanceof LocationMessage) {
                LocationMessage locationMessage = (LocationMessage) content;
                // Longitude is passed before latitude here, and the thumbnail URL and POI name are
                // set on the result afterwards.
                content1 = IMLocationMessage.obtain(locationMessage.getLng(), locationMessage.getLat(), locationMessage.getAddress(), locationMessage.getCountry());
                ((IMLocationMessage) content1).setThumburl(locationMessage.getThumburl());
                ((IMLocationMessage) content1).setPoiname(locationMessage.getPoiname());
            } else if (content instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) content;
                content1 = IMCustomMessage.obtain(customMessage.getContent());
            } else if (content instanceof CustomSystemMessage) {
                CustomSystemMessage customSystemMessage = (CustomSystemMessage) content;
                // Title, action, extension and the present flag are carried over as they are.
                content1 = IMCustomSysMessage.obtain(customSystemMessage.getTitle(), customSystemMessage.getAction(), customSystemMessage.getExt(), customSystemMessage.isPresent());
            } else if (content instanceof CardMessage) {
                CardMessage cardMessage = (CardMessage) content;
                // All five card fields, including the base64 image, are passed in the same order
                // on both sides.
                content1 = IMCardMessage.obtain(cardMessage.getTitle(), cardMessage.getContent(), cardMessage.getImageUrl(), cardMessage.getClickUrl(), cardMessage.getImageBase64());
            } else if (content instanceof AudioMessage) {
                AudioMessage audioMessage = (AudioMessage) content;
                // Title, local path and duration go into the SDK audio content, with empty strings
                // for the last two arguments, and the remote URL is set after creation.
                content1 = IMAudioMessage.obtain(audioMessage.getTitle(), audioMessage.getPath(), audioMessage.getDuration(), "", "");
                ((IMAudioMessage) content1).setUrl(audioMessage.getUrl());
            }
            imMessage.setContent(content1);
            return imMessage;
        }
        return null;
    }

    /**
     * Builds a new app message from an SDK message, converting each enum field with the overloads
     * above; a null message gives null.
     */
    public static Message message2Messsage(IMMessage msg) {
        if (msg != null) {
            IMMessageContent content = msg.getContent();
            Message message = new Message();
            message.setLocalId(msg.getLocalId());
            message.setMessageId(msg.getMessageId());
            message.setPartnerId(msg.getPartnerJId());
            // The argument is the SDK ConversationType, so this resolves to the second overload:
            // CHAT becomes SINGLE, GROUP_CHAT becomes GROUP, and anything else becomes NORMAL.
            message.setConversationType(conversationType2ConversationType(msg.getConversationType()));
            message.setMessageFromId(msg.getSenderJId());
            if (msg.getMessageDirection() == ctrip.android.imlib.sdk.constant.MessageDirection.SEND) {
                message.setMessageDirection(MessageDirection.SEND);
            } else if (msg.getMessageDirection() == ctrip.android.imlib.sdk.constant.MessageDirection.RECEIVE) {
                message.setMessageDirection(MessageDirection.RECEIVE);
            } else {
                message.setMessageDirection(MessageDirection.UNKNOW);
            }
            message.setSendStatus(sendStatus2SendStatus(msg.getSendStatus()));
            // This reads the direction that was just set, so it must stay after the direction
            // step. Outgoing messages are always marked PLAY whatever the SDK reports, and only
            // incoming messages take the SDK's play status.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                message.setPlayStatus(com.ctrip.implus.lib.sdkenum.MessagePlayStatus.PLAY);
            } else {
                message.setPlayStatus(playStatus2PlayStatus(msg.getPlayStatus()));
            }
            // A received status outside these four constants leaves the read status at the Message
            // default, as in the forward direction.
            if (msg.getReceivedStatus() == MessageReceivedStatus.READ) {
                message.setReadStatus(MessageReadStatus.READ);
            } else if (msg.getReceivedStatus() == MessageReceivedStatus.UNREAD) {
                message.setReadStatus(MessageReadStatus.UNREAD);
            } else if (msg.getReceivedStatus() == MessageReceivedStatus.OTHER_REVOKE) {
                message.setReadStatus(MessageReadStatus.OTHER_REVOKE);
            } else if (msg.getReceivedStatus() == MessageReceivedStatus.SYSTEM_REVOKE) {
                message.setReadStatus(MessageReadStatus.SYSTEM_REVOKE);
            }
            message.setSendTime(msg.getSentTime());
            message.setReceivedTime(msg.getReceivedTime());
            // The biz type is copied as it is, without the "1000" or "0" default that the forward
            // conversion fills in.
            message.setBizType(msg.getBizType());
            message.setThreadId(msg.getThreadId());
            message.setExtend(msg.getExtend());
            // Unlike the forward direction, this chain also handles IMSystemMessage. Unmatched or
            // null content leaves content1 null.
            MessageContent content1 = null;
            if (content instanceof IMTextMessage) {
                content1 = TextMessage.obtain(((IMTextMessage) content).getContent());
            } else if (content instanceof IMImageMessage) {
                IMImageMessage imMsg = (IMImageMessage) content;
                // Only the remote image fields are carried: image URL, thumbnail URL, width and
                // then height. The local image and thumbnail paths are not copied into the app
                // message.
                content1 = ImageMessage.obtainRemoteImage(imMsg.getImageUrl(), imMsg.getThumbUrl(), imMsg.getThumbWidth(), imMsg.getThumbHeight());
            } else if (content instanceof IMFileMessage) {
                IMFileMessage imMsg = (IMFileMessage) content;
                // Only the name, size and remote URL are used, so the resulting file content has
                // no local path.
                content1 = FileMessage.obtainRemoteFile(imMsg.getFileName(), imMsg.getFileSize(), imMsg.getFileUrl());
            } else if (content instanceof IMLocationMessage) {
                IMLocationMessage imMsg = (IMLocationMessage) content;
                content1 = LocationMessage.obtain(imMsg.getLng(), imMsg.getLat(), imMsg.getAddress(), imMsg.getCountry());
                ((LocationMessage) content1).setThumburl(imMsg.getThumburl());
                ((LocationMessage) content1).setPoiname(imMsg.getPoiname());
            } else if (content instanceof IMAudioMessage) {
                IMAudioMessage imMsg = (IMAudioMessage) content;
                // The app's audio factory takes title, path, URL and duration in that order,
                // unlike the SDK factory, which takes the duration before the two trailing
                // strings.
                content1 = AudioMessage.obtain(imMsg.getTitle(), imMsg.getPath(), imMsg.getUrl(), imMsg.getDuration());
            } else if (content instanceof IMCustomMessage) {
                IMCustomMessage imMsg = (IMCustomMessage) content;
                content1 = CustomMessage.obtain(imMsg.getContent());
            } else if (content instanceof IMSystemMessage) {
                IMSystemMessage systemMessage = (IMSystemMessage) content;
                // The SDK message type is translated with sysMsgType2SysMsgType, so unmapped types
                // arrive as SYSTEM_DEFAULT.
                content1 = SystemMessage.obtain(systemMessage.getContent(), sysMsgType2SysMsgType(systemMessage.getType()));
            }  else if (content instanceof IMCustomSysMessage) {
                IMCustomSysMessage systemMessage = (IMCustomSysMessage) content;
                content1 = CustomSystemMessage.obtain(systemMessage.getTitle(),systemMessage.getAction(),systemMessage.getExt(),systemMessage.isPresent());
            } else if (content instanceof IMCardMessage) {
                IMCardMessage cardMessage = (IMCardMessage) content;
                content1 = CardMessage.obtain(cardMessage.getTitle(),cardMessage.getContent(),cardMessage.getImageUrl(),cardMessage.getClickUrl(),cardMessage.getImageBase64());
            }
            message.setContent(content1);
            return message;
        }
        return null;
    }

    /**
     * @param status Connection Status.
     * @return The Connection Status.
     */
    public static ConnectionStatus convertConnectionStatus(int status) {
        // Stays null for any code outside 0 to 3, so for example status 4 or -1 returns null, and
        // callers must be ready for that.
        ConnectionStatus connectionStatus = null;

        switch (status) {
            case 1:  //connecting
                connectionStatus = ConnectionStatus.CONNECTING;
                break;

            case 2:  //connected
                connectionStatus = ConnectionStatus.CONNECTED;
                break;

            case 3:  //DisConnected
                connectionStatus = ConnectionStatus.DISCONNECTED;
                break;
            // This case is last in the switch, so leaving out the break cannot fall through into
            // another case.
            case 0: //NETWORK_UNAVAILABLE
                connectionStatus = ConnectionStatus.NETWORK_UNAVAILABLE;
        }

        return connectionStatus;
    }


    /**
     * The type must not be null, because switching on a null enum throws NullPointerException.
     * Types that have no case, such as plain chat types, keep the SYSTEM_DEFAULT result.
     */
    public static SystemMessageType sysMsgType2SysMsgType(MessageType type) {
        SystemMessageType t = SystemMessageType.SYSTEM_DEFAULT;
        switch (type) {
            case MUC_INVITE:
                t = SystemMessageType.MUC_INVITE;
                break;
            case MUC_QUIT:
                t = SystemMessageType.MUC_QUIT;
                break;
            case MUC_KICK:
                t = SystemMessageType.MUC_KICK;
                break;
            // From here the constant names differ between the two enums: MUC_CONFIG becomes
            // MUC_CONFIG_CHANGED, MUC_USER_CONFIG becomes MUC_MEMBER_CONFIG_CHANGED, MUC_DIMISS
            // becomes MUC_DISMISS, and SYS_CUSTOM becomes CUSTOM_NOTIFY.
            case MUC_CONFIG:
                t = SystemMessageType.MUC_CONFIG_CHANGED;
                break;
            case MUC_USER_CONFIG:
                t = SystemMessageType.MUC_MEMBER_CONFIG_CHANGED;
                break;
            case MUC_DIMISS:
                t = SystemMessageType.MUC_DISMISS;
                break;
            case SYS_CUSTOM:
                t = SystemMessageType.CUSTOM_NOTIFY;
                break;
            case OFFSITE_LOGIN:
                t = SystemMessageType.OFFSITE_LOGIN;
                break;
            case MAM_READ:
                t = SystemMessageType.MAM_READ;
                break;
            case MUC_READ:
                t = SystemMessageType.MUC_READ;
                break;
            // MAM_RECEIPT maps to the plural MAM_RECEIPTS, the last renamed pair before the
            // default result is returned.
            case MAM_RECEIPT:
                t = SystemMessageType.MAM_RECEIPTS;
                break;

        }
        return t;
    }
}
