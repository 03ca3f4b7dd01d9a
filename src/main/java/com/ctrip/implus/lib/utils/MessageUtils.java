/*
 * Turns raw XMPP message bodies into typed MessageContent objects, classifies revoked messages,
 * and builds the short text shown as a message's preview title. generateMsgContent is the parsing
 * entry point: it switches on the numeric message type and builds content from the JSON body. For
 * revoke notices it instead updates the stored target message's status in MessageRecord and
 * returns no content. generateMsgConTitle later reads those revoke states before looking at the
 * content type. Smaller helpers split JIDs, pick a message timestamp, build AI-request custom
 * messages and decide which system messages callers should skip.
 */
package com.ctrip.implus.lib.utils;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;

import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
    /**
     * Domains whose URLs should become link cards. isNeedTransferCard loads this lazily from the
     * current agent's record and keeps it for all later calls, since no method here resets it.
     */
    private static List<String> url2CardDomains;

    /**
     * True for a non-empty id other than "-1", so "" and "-1" fail and "42" passes; "-1" counts as
     * no id.
     */
    public static boolean effectiveID(String id) {
        return !TextUtils.isEmpty(id) && !"-1".equalsIgnoreCase(id);
    }

    //    判断消息是否为撤回消息
    public static boolean isRevokeMessage(Message message) {
        // A null message is never revoked; otherwise the three revoke states are tried in turn and
        // any match returns true.
        if (message != null) {
            if (isOtherRevokeMessage(message)) {
                return true;
            }

            if (isSelfRevokeMessage(message)) {
                return true;
            }

            if (isSystemRevokeMessage(message)) {
                return true;
            }

        }
        return false;
    }

    //    判断消息是否为发送撤回消息
    public static boolean isSelfRevokeMessage(Message message) {
        // The message must be non-null. SELF_REVOKE is written to the send status by the revoke
        // branch of generateMsgContent when the operator is the current user.
        return (message.getMessageDirection() == MessageDirection.SEND
                && message.getSendStatus() == MessageSendStatus.SELF_REVOKE);
    }

    //    判断消息是否为接收撤回消息
    public static boolean isOtherRevokeMessage(Message message) {
        // Uses the read status, not the send status, because revokes by other users are stored
        // through updateReadStatus; a SEND message with OTHER_REVOKE does not match.
        return (message.getMessageDirection() == MessageDirection.RECEIVE
                && message.getReadStatus() == MessageReadStatus.OTHER_REVOKE);
    }

    public static boolean isSystemRevokeMessage(Message message) {
        // Unlike the other two checks, direction is ignored, so a system revoke matches both sent
        // and received messages.
        return message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE;
    }

    //    获取撤回消息文本
    public static String getOtherRevokeMessageText(Message message, String currentSingleTitle) {
        // title is the localized revoke phrase. The result is the quoted display name followed
        // directly by it: a name Tom gives "\"Tom\"" and then the phrase.
        String title = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_revoke_message);
        String messageText = "";

        String partnerId = message.getPartnerId();
        if (message.getConversationType() == ConversationType.GROUP) {
            String displayName = "";
            String sendId = message.getMessageFromId();
            // In a group the partner id is the group, and the sender id picks the member whose
            // nickname is shown.
            GroupMember groupMember = GroupMemberRecord.getInstance().getGrogupMember(partnerId, sendId);
            if (groupMember != null) {
                displayName = groupMember.getUserNickName();
            }

            // A missing nickname, or one equal to the raw sender id ignoring case, is replaced by
            // the value of StringUtils.encryptUID(sendId).
            if (TextUtils.isEmpty(displayName) || displayName.toLowerCase(Locale.getDefault()).equalsIgnoreCase(sendId.toLowerCase(Locale.getDefault()))) {
                displayName = StringUtils.encryptUID(sendId);
            }

            messageText = String.format("\"%s\"" + title, displayName);
        } else {
            // In one-to-one chats a non-empty caller title wins. An empty one falls back to the
            // stored conversation title, then to StringUtils.encryptUID of the partner id.
            // generateMsgConTitle passes "", so it always takes this lookup path.
            if (TextUtils.isEmpty(currentSingleTitle)) {
                Conversation imPlusConversation = ConversationRecord.getInstance().queryConversation(partnerId);
                String displayName = "";
                if (imPlusConversation != null) {
                    displayName = imPlusConversation.getTitle();
                }
                if (TextUtils.isEmpty(displayName)) {
                    displayName = StringUtils.encryptUID(partnerId);
                }

                messageText = String.format("\"%s\"" + title, displayName);
            } else {
                messageText = String.format("\"%s\"" + title, currentSingleTitle);
            }
        }

        return messageText;
    }

    public static String generateMsgConTitle(Message message) {
        String strTitle = "";

        if (message != null) {
            MessageContent content = message.getContent();
            // Revoke states are checked before the content type, so a revoked message shows revoke
            // text whatever its content. A null message yields "".
            if (isSelfRevokeMessage(message)) {
//                你撤回了一条消息
                strTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_you_revoke_message);
            } else if (isOtherRevokeMessage(message)) {
//                "\"大表哥\"撤回一条消息";
                strTitle = getOtherRevokeMessageText(message, "");
            } else if (isSystemRevokeMessage(message)) {
//                [系统撤回消息]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_system_revoke) + "]";
            } else if (content instanceof TextMessage) {
                strTitle = ((TextMessage) content).getText();
            } else if (content instanceof ImageMessage) {
//                [图片]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_picture) + "]";
            } else if (content instanceof LocationMessage) {
//                [位置]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_location) + "]";
            } else if (content instanceof AudioMessage) {
//                [语音]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_voice) + "]";
            } else if (content instanceof FileMessage) {
//                [文件]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_file) + "]";
            } else if (content instanceof CardMessage) {
//                [链接]
                strTitle = "[" + SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_link) + "]";
            } else if (content instanceof SystemMessage) {
//                暂不支持该类型消息
                strTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
            } else if (content instanceof CustomMessage) {
                // Custom content is expected to be JSON text. Its title field is used, or "" when
                // absent, and unparsable JSON falls back to the unsupported-type text.
                try {
                    String jsonContent = ((CustomMessage) content).getContent();
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    strTitle = jsonObject.optString("title", "");
                } catch (Exception e) {
                    L.exception(e);
                    strTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
                }
            } else if (content instanceof CustomSystemMessage) {
                CustomSystemMessage customSystemMessage = (CustomSystemMessage) content;
                // Custom system messages show the title stored when generateMsgContent built them.
                strTitle = customSystemMessage.getTitle();
            } else {
//                暂不支持该类型消息
                strTitle = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type);
            }
        }

        return strTitle;
    }

    public static boolean isNeedTransferCard(String url) {
        // Loading is lazy. With no agent record for the current uid the method answers false and
        // leaves the field null, so the next call retries. Once a list is stored it is reused.
        if (url2CardDomains == null) {
            AgentInfo agentInfo = AgentRecord.getInstance().queryAgent(IMPlusAccountManager.getInstance().getUid());
            if (agentInfo == null) {
                return false;
            }
            url2CardDomains = agentInfo.getUrl2CardDomains();
        }

        if (url2CardDomains != null) {
            // Plain substring match: a domain found anywhere in the URL, including its path or
            // query, counts as a hit.
            for (String domain : url2CardDomains) {
                if (url.contains(domain)) {
                    return true;
                }
            }
        }

        return false;
    }

    //xmpp的消息内容解析成一定格式的MessageContent
    public static MessageContent generateMsgContent(String msgBody, int msgType) {
        MessageContent messageContent = null;

        // Only an unknown type with an empty body returns null here; an unknown type with a body
        // becomes the unsupported-type text in the switch below.
        if (msgType == Constants.IM_MSGTYPE_UNKNOW && StringUtils.isEmpty(msgBody)) {
            return messageContent;
        }

        // Parse errors in most cases reach the outer catch and become the unsupported-type text,
        // but the custom-system and revoke cases catch their own errors and leave the result null.
        // Several paths also give null on purpose: remind, revoke, and audio, file or location
        // bodies missing their key. Callers must handle null.
        try {
            switch (msgType) {
                // 文本消息
                case Constants.IM_MSGTYPE_TEXT: {
                    messageContent = TextMessage.obtainMessageContent(msgBody);
                    break;
                }
                // 图片消息
                case Constants.IM_MSGTYPE_IMAGE: {
                    JSONObject imageJson = new JSONObject(msgBody);
                    ImageMessage imageMessage = new ImageMessage();
                    imageMessage.setImageUrl(imageJson.optString("url", ""));
                    imageMessage.setThumbUrl(imageJson.optString("thumbUrl", ""));
                    imageMessage.setThumbPath(imageJson.optString("thumbPath", ""));
                    imageMessage.setImagePath(imageJson.optString("imagePath", ""));
                    // Thumbnail size defaults to 240 by 240 when the body omits width or height.
                    imageMessage.setThumbWidth(imageJson.optInt("width", 240));
                    imageMessage.setThumbHeight(imageJson.optInt("height", 240));
                    messageContent = imageMessage;
                    break;
                }
                // 消息卡片
                case Constants.IM_MSGTYPE_CARD: {
                    JSONObject jsonObject = new JSONObject(msgBody);
                    String title = jsonObject.optString("title", "");
                    String desc = jsonObject.optString("desc", "");
                    String avatar = jsonObject.optString("avatar", "");
                    String url = jsonObject.optString("url", "");
                    // The card's ext is always empty; an ext in the body is not copied.
                    String ext = "";
                    messageContent = CardMessage.obtain(title, desc, avatar, url, ext);
                    break;
                }
                // 不支持的消息类型
                case Constants.IM_MSGTYPE_UNKNOW: {
                    messageContent = assembleUnSupportMessageContent();
                    break;

                }
                // 语音消息
                case Constants.IM_MSGTYPE_AUDIO: {
                    JSONObject audioBodyJson = new JSONObject(msgBody);
                    if (audioBodyJson != null && audioBodyJson.has("audio")) {
                        // getJSONObject throws when "audio" is not an object, so that case goes to
                        // the outer catch and gives unsupported text rather than reaching the null
                        // check below.
                        JSONObject audioJson = audioBodyJson.getJSONObject("audio");
                        if (audioJson == null) {
                            break;
                        }

                        // The title comes from the outer body and the duration from the nested
                        // audio object, defaulting to 0.
                        AudioMessage audioMessage = AudioMessage.obtain(audioBodyJson.optString("title", ""), "", "", audioJson.optInt("duration", 0));
                        String audioUrl = audioJson.optString("url");
                        // The URL's suffix is swapped for .amr, so .../v1.mp3 becomes .../v1.amr.
                        audioMessage.setUrl(assembleAudioUrl(audioUrl, ".amr"));
                        audioMessage.setSize(audioJson.optLong("size", 0L));
                        audioMessage.setFileName(audioJson.optString("filename", ""));
                        messageContent = audioMessage;
                    }
                    break;
                }
                // 文件消息
                case Constants.IM_MSGTYPE_FILE: {
                    JSONObject fileBodyJson = new JSONObject(msgBody);
                    if (fileBodyJson != null && fileBodyJson.has("file")) {
                        // optJSONObject returns null for a non-object "file" value, so here the
                        // case ends with null content instead of unsupported text.
                        JSONObject fileJson = fileBodyJson.optJSONObject("file");
                        if (fileJson == null) {
                            break;
                        }
                        FileMessage fileMessage = new FileMessage();
                        fileMessage.setFileName(fileJson.optString("filename", ""));
                        fileMessage.setFilePath(fileJson.optString("filePath", ""));
                        // An absent size becomes -1, while the audio case above uses 0.
                        fileMessage.setFileSize(fileJson.optLong("size", -1));
                        fileMessage.setFileUrl(fileJson.optString("url", ""));
                        // ext is read from the outer body, not from the nested file object.
                        fileMessage.setExt(fileBodyJson.optString("ext"));
                        messageContent = fileMessage;
                    }
                    break;
                }
                // 位置消息
                case Constants.IM_MSGTYPE_LOCATION: {
                    JSONObject bodyJsonObject = new JSONObject(msgBody);
                    if (bodyJsonObject != null && bodyJsonObject.has("location")) {
                        JSONObject locationJson = bodyJsonObject.getJSONObject("location");
                        if (locationJson == null) {
                            break;
                        }
                        // Coordinates default to 0.0 each. The title comes from the outer body;
                        // the other fields come from the nested location object.
                        LocationMessage locationMessage = LocationMessage.obtain(locationJson.optDouble("lng", 0.0), locationJson.optDouble("lat", 0.0),
                                locationJson.optString("address", ""), locationJson.optString("country", ""));
                        locationMessage.setTitle(bodyJsonObject.optString("title", ""));
                        locationMessage.setThumburl(locationJson.optString("thumburl", ""));
                        locationMessage.setPoiname(locationJson.optString("poiname", ""));
                        locationMessage.setCity(locationJson.optString("city", ""));
                        messageContent = locationMessage;
                    }
                    break;
                }
                // 自定义消息
                case Constants.IM_MSGTYPE_CUSTOM: {
                    // The body passes through convertSpeechBody first, which may rewrite an audio
                    // URL inside it.
                    messageContent = CustomMessage.obtain(convertSpeechBody(msgBody));
                    break;
                }
                // Remind messages produce no content.
                case Constants.IM_MSGTYPE_REMIND:
                    break;
                // 邀请收到
                case Constants.IM_MSGTYPE_MUC_INVITE:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_INVITE);
                    break;
                // 退出通知
                case Constants.IM_MSGTYPE_MUC_QUIT:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_QUIT);
                    break;
                // 提出通知
                case Constants.IM_MSGTYPE_MUC_KICK:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_KICK);
                    break;
                // 群配置变更消息
                case Constants.IM_MSGTYPE_MUC_CONFIG:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_CONFIG_CHANGED);
                    break;
                // 群成员配置变更消息
                case Constants.IM_MSGTYPE_MUC_USERCONFIG:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_MEMBER_CONFIG_CHANGED);
                    break;
                // 群解散消息
                case Constants.IM_MSGTYPE_MUC_DISMISS:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_DISMISS);
                    break;
                // 自定义系统消息
                case Constants.IM_MSGTYPE_CUSTOMSYS:
                    try {
                        JSONObject customSysJsonOhject = new JSONObject(msgBody);
                        if (customSysJsonOhject != null) {
                            JSONObject extJsonOhject = customSysJsonOhject.optJSONObject("ext");
                            String extJsonStr;
                            // ext may arrive as a nested object or as a string. An object is
                            // serialized back to JSON text so the stored ext is a string either
                            // way.
                            if (extJsonOhject != null) {
                                extJsonStr = extJsonOhject.toString();
                            } else {
                                extJsonStr = customSysJsonOhject.optString("ext", "");
                            }
                            // isPresent defaults to false, and notHandleMsg skips custom system
                            // messages whose isPresent is false.
                            messageContent = CustomSystemMessage.obtain(customSysJsonOhject.optString("title", ""), customSysJsonOhject.optString("action", ""), extJsonStr, customSysJsonOhject.optBoolean("isPresent", false));
                        }
                    } catch (Exception e) {
                        // 解析失败时不生成消息内容
                    }
                    break;
                case Constants.IM_MSGTYPE_OFFSITE_LOGIN:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.OFFSITE_LOGIN);
                    break;
                // 消息撤回
                case Constants.IM_MSGTYPE_REVOKE: {
                    // An empty body ends the case with null content.
                    if (!StringUtils.isNotEmpty(msgBody)) {
                        break;
                    }
                    // The notice changes the stored target message named by messageId and yields
                    // no content of its own. An operator equal to the current uid sets SELF_REVOKE
                    // on the send status. "system" sets SYSTEM_REVOKE and any other operator sets
                    // OTHER_REVOKE, both on the read status, matching the three revoke checks
                    // above.
                    try {
                        JSONObject bodyJson = new JSONObject(msgBody);
                        String optMsgId = bodyJson.optString("messageId");
                        String operator = bodyJson.optString("operator");
                        if (StringUtils.isEqualsIgnoreCase(operator, IMPlusAccountManager.getInstance().getUid())) {
                            MessageRecord.getInstance().updateSendStatus(MessageSendStatus.SELF_REVOKE, null, optMsgId);
                        } else if (StringUtils.isEqualsIgnoreCase(operator, "system")) {
                            MessageRecord.getInstance().updateReadStatus(MessageReadStatus.SYSTEM_REVOKE, null, optMsgId);
                        } else {
                            MessageRecord.getInstance().updateReadStatus(MessageReadStatus.OTHER_REVOKE, null, optMsgId);
                        }
                    } catch (Exception e) {
                        L.e("IM_MSGTYPE_REVOKE parse error = " + e.getMessage());
                        L.exception(e);
                    }
                    break;
                }
                case Constants.IM_MSGTYPE_MAM_READ:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MAM_READ);
                    break;
                case Constants.IM_MSGTYPE_MUC_READ:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MUC_READ);
                    break;
                case Constants.IM_MSGTYPE_MAM_RECEIPTS:
                    messageContent = SystemMessage.obtain(msgBody, SystemMessageType.MAM_RECEIPTS);
                    break;
                default:
                    // Any unlisted type number becomes the unsupported-type text message.
                    messageContent = assembleUnSupportMessageContent();
                    break;
            }
        } catch (Exception e) {
            messageContent = assembleUnSupportMessageContent();
        }
        return messageContent;
    }

    // 替换音频地址的文件后缀
    private static String assembleAudioUrl(String url, String fileSuffixes) {
        // Replaces everything after the last dot, so ("a/b.mp3", ".amr") gives "a/b.amr". An empty
        // URL, one with no dot, or one whose only dot is at index 0 is returned unchanged.
        String newUrl = url;
        if (!TextUtils.isEmpty(url)) {
            int end = url.lastIndexOf(".");
            if (end > 0) {
                newUrl = url.substring(0, end) + fileSuffixes;
            }
        }
        return newUrl;
    }

    private static MessageContent assembleUnSupportMessageContent() {
        // Unknown or unparsable content becomes a plain text message carrying the localized
        // unsupported-type text, so it still renders as text.
        MessageContent messageContent = TextMessage.obtain(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_not_support_message_type));
        return messageContent;
    }

    // 语音字段转换
    private static String convertSpeechBody(String xmppBody) {
        // Only bodies whose action is "CBZ09" are rewritten: ext.url gets the .amr suffix and the
        // body is re-serialized. Non-JSON input or a missing ext object throws JSONException,
        // which is caught, and the original body is returned.
        try {
            JSONObject jsonObject = new JSONObject(xmppBody);
            String actionCode = jsonObject.optString("action", "");
            if (TextUtils.equals("CBZ09", actionCode)) {
                JSONObject extObj = jsonObject.getJSONObject("ext");
                String audioUrl = extObj.optString("url");
                extObj.put("url", assembleAudioUrl(audioUrl, ".amr"));
                xmppBody = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return xmppBody;
    }

    // 解析聊天好友账号
    public static String parseBareName(String jid) {
        String bareName = null;
        if (jid == null) {
            bareName = null;
        } else {
            // Keeps the part before the last "@", so "alice@host/res" gives "alice". With no "@",
            // or with "@" at index 0, the jid is returned whole.
            int index = jid.lastIndexOf("@");
            bareName = jid;
            if (index > 0) {
                bareName = jid.substring(0, index);
            }
        }
        return bareName;
    }

    // 解析聊天群用户
    public static String parseGroupChatSender(String gstring) {
        String sender = null;
        if (gstring == null) {
            sender = null;
        } else {
            // Keeps the part after the last "/", so "room@conf/bob" gives "bob". With no "/", or
            // with a leading "/", the input is returned whole.
            int index = gstring.lastIndexOf("/");
            sender = gstring;
            if (index > 0) {
                sender = gstring.substring(index + 1, gstring.length());
            }
        }
        return sender;
    }

    public static long getMsgTime(Message msg) {
        if (msg != null) {
            // Sent messages use the send time and received ones the receive time; null or any
            // other direction gives -1.
            if (msg.getMessageDirection() == MessageDirection.SEND) {
                return msg.getSendTime();
            } else if (msg.getMessageDirection() == MessageDirection.RECEIVE) {
                return msg.getReceivedTime();
            }
        }
        return -1L;
    }

    public static String generateMsgLocalId() {
        // Delegates to the Smack stanza id generator for a new local id.
        return StanzaIdUtil.newStanzaId();
    }

    public static Message generateAIMsg(Conversation conversation, String title, String key, String questionId, String userBody) {
        // The body is custom-message JSON with title, action "CBZ06" and an ext object holding the
        // current uid and key; questionid and userbody are added only when non-empty.
        com.alibaba.fastjson.JSONObject content = new com.alibaba.fastjson.JSONObject();
        content.put("title", title);
        content.put("action", "CBZ06");
        com.alibaba.fastjson.JSONObject ext = new com.alibaba.fastjson.JSONObject();
        ext.put("uid", IMPlusAccountManager.getInstance().getUid());
        ext.put("key", key);
        if (StringUtils.isNotEmpty(questionId)) {
            ext.put("questionid", questionId);
        }
        if (StringUtils.isNotEmpty(userBody)) {
            ext.put("userbody", userBody);
        }

        // Token fields are copied from the conversation's JSON ext under lowercase keys,
        // thirdPartytoken to thirdpartytoken and aiToken to aitoken. If that ext is not valid JSON
        // the exception is caught and the message is still built without tokens. conversation must
        // be non-null.
        String conversationExt = conversation.getExt();
        if (StringUtils.isNotEmpty(conversationExt)) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(conversationExt);
                if (jsonObject.has("thirdPartytoken")) {
                    String thirdpartytoken = jsonObject.getString("thirdPartytoken");
                    ext.put("thirdpartytoken", thirdpartytoken);
                }

                if (jsonObject.has("aiToken")) {
                    String aitoken = jsonObject.getString("aiToken");
                    ext.put("aitoken", aitoken);
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        content.put("ext", ext);

        String msgContent = content.toJSONString();
        // The custom message is addressed to the conversation's type and partner id.
        Message aiMessage = MessageBuilder.creatCustomMessage(conversation.getType(), conversation.getPartnerId(), msgContent);
        return aiMessage;
    }

    public static boolean notHandleMsg(Message message) {
        boolean isNotHandle = false;

        if (message != null) {
            // A custom system message is skipped when its action is not found in
            // Constants.AllowActionCodes or isPresent is false. Arrays.binarySearch needs that
            // array sorted in natural order to give correct answers.
            if (message.getContent() instanceof CustomSystemMessage
                    && (Arrays.binarySearch(Constants.AllowActionCodes, ((CustomSystemMessage) message.getContent()).getAction()) < 0
                    || !((CustomSystemMessage) message.getContent()).isPresent())) {
                isNotHandle = true;
            } else {
                if (message.getContent() instanceof SystemMessage) {
                    SystemMessageType type = ((SystemMessage) message.getContent()).getType();
                    // Read, receipt, invite, kick, quit, revoke and dismiss system messages are
                    // skipped. Config changes, member config changes, offsite login and all other
                    // content give false.
                    if (type == SystemMessageType.MAM_READ || type == SystemMessageType.MUC_READ ||
                            type == SystemMessageType.MAM_RECEIPTS || type == SystemMessageType.MUC_INVITE ||
                            type == SystemMessageType.MUC_KICK || type == SystemMessageType.MUC_QUIT ||
                            type == SystemMessageType.MESSAGE_REVOKE || type == SystemMessageType.MUC_DISMISS) {
                        isNotHandle = true;
                    }
                }
            }
        }

        return isNotHandle;
    }
}
