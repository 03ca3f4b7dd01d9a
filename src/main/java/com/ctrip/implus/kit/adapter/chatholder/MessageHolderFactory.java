/*
 * Maps chat messages to integer view types and builds the matching chat holder for a view type,
 * for both the live chat list and the history list. getViewType picks a type from the revoke
 * state, the content class, the message direction and, for custom messages, the "action" field of
 * their JSON content. createChatHolder and createHistoryChatHolder turn that same int back into a
 * holder, so both sides must keep using the same constants. Extension types registered through
 * registerMessageType and registerCustomMessage are kept in two static lists and take their
 * numbers from one shared counter that starts at 35. A message only gets an extension type if its
 * registration ran before getViewType is called for it.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.adapter.historychatholder.HistoryAudioMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryBulletMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryCardMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryCustomMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryEmotionMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryFileMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryImageMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryLocationMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryOrderMessageHolder;
import com.ctrip.implus.kit.adapter.historychatholder.HistoryTextMessageHolder;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;
import com.ctrip.implus.kit.extend.ChatExtendObject;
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
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds only static state and static methods; the built-in view types run from 0 to 29, plus
 * TYPE_LOADING at -1, and registered extension types are numbered above them.
 */
public class MessageHolderFactory {
    /**
     * getViewType returns 0 for content it cannot classify; neither factory method has a case for
     * it, so it ends in UnSupportedMessageHolder, since registrations only ever receive numbers of
     * 35 or more.
     */
    public static final int TYPE_UNSUPPORTED = 0;
    /**
     * Most built-in kinds come as a SELF/OTHER pair: getViewType picks the SELF value for messages
     * with direction SEND, and the factories pass true as the holder's boolean argument only for
     * the SELF value.
     */
    public static final int TYPE_TEXT_SELF = 1;
    public static final int TYPE_TEXT_OTHER = 2;
    public static final int TYPE_SYSTEM = 3;
    public static final int TYPE_IMAGE_SELF = 4;
    public static final int TYPE_IMAGE_OTHER = 5;
    public static final int TYPE_LOCATION_SELF = 6;
    public static final int TYPE_LOCATION_OTHER = 7;
    public static final int TYPE_AUDIO_SELF = 8;
    public static final int TYPE_AUDIO_OTHER = 9;
    public static final int TYPE_SYSTEM_TIME = 10;
    public static final int TYPE_FILE_SELF = 11;
    public static final int TYPE_FILE_OTHER = 12;
    public static final int TYPE_CUSTOM_SELF = 13;
    public static final int TYPE_CUSTOM_OTHER = 14;
    public static final int TYPE_EMOTION_SELF = 15;
    public static final int TYPE_EMOTION_OTHER = 16;
    public static final int TYPE_ORDER_SELF = 17;
    public static final int TYPE_ORDER_OTHER = 18;
    public static final int TYPE_CUSTOM_SYSTEM = 19;
    public static final int TYPE_CARD_SELF = 20;
    public static final int TYPE_CARD_OTHER = 21;

    //撤回
    public static final int TYPE_REVOKE = 22;

    public static final int TYPE_BULLET_SELF = 23;
    public static final int TYPE_BULLET_OTHER = 24;
    public static final int TYPE_QA_SELF = 25;
    public static final int TYPE_QA_OTHER = 26;
    public static final int TYPE_PROMPT = 27;
    public static final int TYPE_QUEUE = 28;
    public static final int TYPE_COMMENT = 29;



    /**
     * Has no case in either factory method, so a holder requested for -1 goes through the
     * extension lookup and ends as UnSupportedMessageHolder.
     */
    public static final int TYPE_LOADING = -1;

    /**
     * 扩展消息开始序号
     */
    private static int TYPE_ALL_MESSAGE_TOTAL_COUNT = 35;

    /**
     * Class-based registrations from registerMessageType. getContentType matches them against a
     * content's exact runtime class, and the factory methods match them by view type; each append
     * takes the counter's current value and then advances it, so numbers are not reused across
     * this list and the next.
     */
    private static ArrayList<ChatExtendObject> mExtendType = new ArrayList<>();
    /**
     * Action-based registrations from registerCustomMessage; getCustomMessageObject looks them up
     * by the "action" string from a custom message's JSON, and the factory methods look them up by
     * view type.
     */
    private static ArrayList<ChatExtendObject> mExtendCustomMessageType = new ArrayList<>();

    /**
     * Builds the holder for the live chat list. Each fixed type maps to one holder class, and
     * paired SELF/OTHER types share a class; any other value goes to the extension lookup in the
     * default branch.
     */
    public static BaseChatHolder createChatHolder(Context contasxt, int viewType) {
        BaseChatHolder chatHolder;
        switch (viewType) {
            case TYPE_SYSTEM:
                chatHolder = new SystemMessageHolder(contasxt);
                break;
            case TYPE_SYSTEM_TIME:
                chatHolder = new TimeMessageHolder(contasxt);
                break;
            case TYPE_TEXT_SELF:
            case TYPE_TEXT_OTHER:
                // The comparison is the side flag: viewType 1 gives true and viewType 2 gives
                // false.
                chatHolder = new TextMessageHolder(contasxt, TYPE_TEXT_SELF == viewType);
                break;

            case TYPE_IMAGE_SELF:
            case TYPE_IMAGE_OTHER:
                chatHolder = new ImageMessageHolder(contasxt, TYPE_IMAGE_SELF == viewType);
                break;
            case TYPE_LOCATION_SELF:
            case TYPE_LOCATION_OTHER:
                chatHolder = new LocationMessageHolder(contasxt, TYPE_LOCATION_SELF == viewType);
                break;
            case TYPE_AUDIO_SELF:
            case TYPE_AUDIO_OTHER:
                chatHolder = new AudioMessageHolder(contasxt, TYPE_AUDIO_SELF == viewType);
                break;
            case TYPE_FILE_SELF:
            case TYPE_FILE_OTHER:
                chatHolder = new FileMessageHolder(contasxt, TYPE_FILE_SELF == viewType);
                break;
            case TYPE_CUSTOM_SELF:
            case TYPE_CUSTOM_OTHER:
                chatHolder = new CustomMessageHolder(contasxt, TYPE_CUSTOM_SELF == viewType);
                break;
            case TYPE_CUSTOM_SYSTEM:
                chatHolder = new CustomSystemMessageHolder(contasxt);
                break;
            case TYPE_EMOTION_SELF:
            case TYPE_EMOTION_OTHER:
                chatHolder = new EmotionMessageHolder(contasxt, TYPE_EMOTION_SELF == viewType);
                break;
            case TYPE_ORDER_SELF:
            case TYPE_ORDER_OTHER:
                chatHolder = new OrderMessageHolder(contasxt, TYPE_ORDER_SELF == viewType);
                break;
            case TYPE_CARD_SELF:
            case TYPE_CARD_OTHER:
                chatHolder = new CardMessageHolder(contasxt, TYPE_CARD_SELF == viewType);
                break;
            case TYPE_REVOKE:
                chatHolder = new RevokeMessageHolder(contasxt);
                break;

            case TYPE_BULLET_SELF:
            case TYPE_BULLET_OTHER:
                chatHolder = new BulletMessageHolder(contasxt, TYPE_BULLET_SELF == viewType);
                break;

            case TYPE_QA_SELF:
            case TYPE_QA_OTHER:
                chatHolder = new QAMessageHolder(contasxt,  TYPE_QA_SELF == viewType);
                break;

            case TYPE_PROMPT:
                chatHolder = new PromptMessageHolder(contasxt);
                break;

            case TYPE_QUEUE:
                chatHolder = new QueueMessageHolder(contasxt);
                break;

            case TYPE_COMMENT:
                chatHolder = new CommentMessageHolder(contasxt);
                break;

            // 扩展消息类型
            default:
                // Extension lookup: the first non-null entry with this view type and a listener
                // wins, and class registrations are searched before action registrations. The loop
                // stops on a match but otherwise leaves object at the last element, which is why
                // the same test is repeated after the loop.
                if (mExtendType != null && mExtendType.size() > 0) {
                    ChatExtendObject object = null;
                    Iterator<ChatExtendObject> iterator = mExtendType.iterator();
                    while (iterator.hasNext()) {
                        object = iterator.next();
                        if (object == null) {
                            continue;
                        }
                        if (object.getViewType() == viewType && object.getListener() != null) {
                            break;
                        }
                    }

                    if (object != null && object.getViewType() == viewType && object.getListener() != null) {
                        // The listener builds the holder from the registered class, always with
                        // true as the second argument; this break leaves the switch, so the
                        // UnSupportedMessageHolder fallback is skipped.
                        chatHolder = object.getListener().getItemHolder(object.getMessageClass(), true);
                        break;
                    }
                }
                //自定义消息
                if (mExtendCustomMessageType != null && mExtendCustomMessageType.size() > 0) {
                    // Same search over action registrations, reached only when no class
                    // registration matched.
                    ChatExtendObject object = null;
                    Iterator<ChatExtendObject> iterator = mExtendCustomMessageType.iterator();
                    while (iterator.hasNext()) {
                        object = iterator.next();
                        if (object == null) {
                            continue;
                        }
                        if (object.getViewType() == viewType && object.getListener() != null) {
                            break;
                        }
                    }
                    if (object != null && object.getViewType() == viewType && object.getListener() != null) {
                        chatHolder = object.getListener().getItemHolder(object.getMessageClass(), true);
                        break;
                    }
                }

                // Reached when no registration matches, for example for TYPE_UNSUPPORTED,
                // TYPE_LOADING or a view type whose registration has no listener.
                chatHolder = new UnSupportedMessageHolder(contasxt);
        }
        return chatHolder;
    }


    /**
     * Builds the holder for the history list with the same switch. Most paired kinds use their
     * History* holder classes, while system, time, custom system, revoke, QA, prompt and comment
     * reuse the live holders. TYPE_QUEUE has no case here and takes the default branch.
     */
    public static BaseChatHolder createHistoryChatHolder(Context contasxt, int viewType) {
        BaseChatHolder chatHolder;
        switch (viewType) {
            case TYPE_SYSTEM:
                chatHolder = new SystemMessageHolder(contasxt);
                break;
            case TYPE_SYSTEM_TIME:
                chatHolder = new TimeMessageHolder(contasxt);
                break;
            case TYPE_TEXT_SELF:
            case TYPE_TEXT_OTHER:
                chatHolder = new HistoryTextMessageHolder(contasxt, TYPE_TEXT_SELF == viewType);
                break;

            case TYPE_IMAGE_SELF:
            case TYPE_IMAGE_OTHER:
                chatHolder = new HistoryImageMessageHolder(contasxt, TYPE_IMAGE_SELF == viewType);
                break;
            case TYPE_LOCATION_SELF:
            case TYPE_LOCATION_OTHER:
                chatHolder = new HistoryLocationMessageHolder(contasxt, TYPE_LOCATION_SELF == viewType);
                break;
            case TYPE_AUDIO_SELF:
            case TYPE_AUDIO_OTHER:
                chatHolder = new HistoryAudioMessageHolder(contasxt, TYPE_AUDIO_SELF == viewType);
                break;
            case TYPE_FILE_SELF:
            case TYPE_FILE_OTHER:
                chatHolder = new HistoryFileMessageHolder(contasxt, TYPE_FILE_SELF == viewType);
                break;
            case TYPE_CUSTOM_SELF:
            case TYPE_CUSTOM_OTHER:
                chatHolder = new HistoryCustomMessageHolder(contasxt, TYPE_CUSTOM_SELF == viewType);
                break;
            case TYPE_CUSTOM_SYSTEM:
                chatHolder = new CustomSystemMessageHolder(contasxt);
                break;
            case TYPE_EMOTION_SELF:
            case TYPE_EMOTION_OTHER:
                chatHolder = new HistoryEmotionMessageHolder(contasxt, TYPE_EMOTION_SELF == viewType);
                break;
            case TYPE_ORDER_SELF:
            case TYPE_ORDER_OTHER:
                chatHolder = new HistoryOrderMessageHolder(contasxt, TYPE_ORDER_SELF == viewType);
                break;
            case TYPE_CARD_SELF:
            case TYPE_CARD_OTHER:
                chatHolder = new HistoryCardMessageHolder(contasxt, TYPE_CARD_SELF == viewType);
                break;
            case TYPE_REVOKE:
                chatHolder = new RevokeMessageHolder(contasxt);
                break;

            case TYPE_BULLET_SELF:
            case TYPE_BULLET_OTHER:
                chatHolder = new HistoryBulletMessageHolder(contasxt, TYPE_BULLET_SELF == viewType);
                break;

            case TYPE_QA_SELF:
            case TYPE_QA_OTHER:
                chatHolder = new QAMessageHolder(contasxt, TYPE_QA_SELF == viewType);
                break;

            case TYPE_PROMPT:
                chatHolder = new PromptMessageHolder(contasxt);
                break;
            case TYPE_COMMENT:
                chatHolder = new CommentMessageHolder(contasxt);
                break;

            // 扩展的历史消息支持自定义消息
            default:
                // Same lookup and listener call as in createChatHolder, with true again as the
                // second argument, so a registered type gets its holder from the same listener in
                // both lists.
                if (mExtendType != null && mExtendType.size() > 0) {
                    ChatExtendObject object = null;
                    Iterator<ChatExtendObject> iterator = mExtendType.iterator();
                    while (iterator.hasNext()) {
                        object = iterator.next();
                        if (object == null) {
                            continue;
                        }
                        if (object.getViewType() == viewType && object.getListener() != null) {
                            break;
                        }
                    }

                    if (object != null && object.getViewType() == viewType && object.getListener() != null) {
                        chatHolder = object.getListener().getItemHolder(object.getMessageClass(), true);
                        break;
                    }
                }
                //自定义消息
                if (mExtendCustomMessageType != null && mExtendCustomMessageType.size() > 0) {
                    ChatExtendObject object = null;
                    Iterator<ChatExtendObject> iterator = mExtendCustomMessageType.iterator();
                    while (iterator.hasNext()) {
                        object = iterator.next();
                        if (object == null) {
                            continue;
                        }
                        if (object.getViewType() == viewType && object.getListener() != null) {
                            break;
                        }
                    }
                    if (object != null && object.getViewType() == viewType && object.getListener() != null) {
                        chatHolder = object.getListener().getItemHolder(object.getMessageClass(), true);
                        break;
                    }
                }
                // Fallback when neither registration list matches the view type.
                chatHolder = new UnSupportedMessageHolder(contasxt);
        }
        return chatHolder;
    }


    /**
     * Classifies a message; the checks run in order and the first hit decides. Revoke is tested
     * before the content class, so a revoked text or image message still gets TYPE_REVOKE.
     */
    public static int getViewType(Message msg) {
        int type;
        MessageContent msgContent = msg.getContent();
        //撤回消息
        if (MessageUtils.isRevokeMessage(msg)) {
            type = TYPE_REVOKE;
        } else if (msgContent instanceof TextMessage) {
            // Direction SEND gives the SELF type; every other direction gives the OTHER type.
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_TEXT_SELF
                    : TYPE_TEXT_OTHER;
        } else if (msgContent instanceof ImageMessage) {
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_IMAGE_SELF
                    : TYPE_IMAGE_OTHER;
        } else if (msgContent instanceof LocationMessage) {
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_LOCATION_SELF
                    : TYPE_LOCATION_OTHER;
        } else if (msgContent instanceof AudioMessage) {
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_AUDIO_SELF
                    : TYPE_AUDIO_OTHER;
        } else if (msgContent instanceof FileMessage) {
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_FILE_SELF
                    : TYPE_FILE_OTHER;
        } else if (msgContent instanceof CardMessage) {
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_CARD_SELF
                    : TYPE_CARD_OTHER;
        } else if (msgContent instanceof CustomMessage) {
            // Custom messages carry JSON whose "action" field selects a finer type. A missing
            // action reads as an empty string, which matches none of the listed codes and is
            // rejected by getCustomMessageObject.
            try {
                String customContent = ((CustomMessage) msgContent).getContent();
                String action = new JSONObject(customContent).optString("action", "");
                // Comparisons ignore case, so an action of "cbz05" selects the emotion types just
                // as "CBZ05" does.
                if (StringUtils.equalsIgnoreCase(action, "CBZ05")) {
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_EMOTION_SELF
                            : TYPE_EMOTION_OTHER;
                } else if (StringUtils.equalsIgnoreCase(action, "CBZ03")) {
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_ORDER_SELF
                            : TYPE_ORDER_OTHER;
                } else if (StringUtils.equalsIgnoreCase(action, "CBZ09")) {
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_BULLET_SELF
                            : TYPE_BULLET_OTHER;
                } else if (StringUtils.equalsIgnoreCase(action, "CBZ04")) {
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_QA_SELF
                            : TYPE_QA_OTHER;
                } else if (StringUtils.equalsIgnoreCase(action, "LOCAL_CBZ01")) { //临时派发提示信息
                    // Prompt and queue notices get one type whatever the direction, because both
                    // branches of each ternary give the same value.
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_PROMPT
                           : TYPE_PROMPT;
                } else if (StringUtils.equalsIgnoreCase(action, "LOCAL_CBZ02")) { //排队提示信息
                    return msg.getMessageDirection() == MessageDirection.SEND ? TYPE_QUEUE
                            : TYPE_QUEUE;
                } else {
                    // An unlisted action tries the action registrations. A match that has a
                    // listener returns its registered view type (35 or above) directly, without
                    // the SELF/OTHER split.
                    ChatExtendObject object = getCustomMessageObject(action);
                    if (object != null && object.getListener() != null) {
                        return object.getViewType();
                    }
                }
            } catch (Exception e) {
                // Invalid JSON, or any other exception while reading it, is only logged. Control
                // then falls through to the plain custom type below, as it also does for an action
                // that nothing matched.
                e.printStackTrace();
            }
            type = msg.getMessageDirection() == MessageDirection.SEND ? TYPE_CUSTOM_SELF
                    : TYPE_CUSTOM_OTHER;
        } else if (msgContent instanceof SystemMessage) {
            // Only SYSTEM_TIME system messages use the time holder; all other system types share
            // TYPE_SYSTEM.
            type = ((SystemMessage) msgContent).getType() == SystemMessageType.SYSTEM_TIME
                    ? TYPE_SYSTEM_TIME
                    : TYPE_SYSTEM;
        } else if (msgContent instanceof CustomSystemMessage) {
            // A custom system message whose action equals "NBZ22", ignoring case, renders as a
            // comment; any other action uses the custom system holder.
            type = StringUtils.isEqualsIgnoreCase(((CustomSystemMessage) msgContent).getAction(), "NBZ22")
                    ? TYPE_COMMENT : TYPE_CUSTOM_SYSTEM;
        } else {
            // Remaining content classes are looked up among the class registrations, where -1
            // means none matched.
            int customTypeMsg = getContentType(msgContent);

            type = customTypeMsg != -1 ? customTypeMsg : TYPE_UNSUPPORTED;
        }
        return type;
    }

    /**
     * Registers a holder factory for a MessageContent class, and a null class is ignored. The new
     * object is built with the counter's current value. If the list already holds an equal object
     * (by ChatExtendObject.equals), the new one takes the old view type and replaces it in place,
     * so existing view types stay stable and the counter does not move. Otherwise it is appended
     * and the counter advances; for example, the first registration gets 35 and leaves the counter
     * at 36.
     */
    public static void registerMessageType(Class<?> clazz, ChatExtendHolderFactory listener) {
        if (clazz != null) {
                L.d("registerMessageType clazz = " + clazz.getName() + " type = " + TYPE_ALL_MESSAGE_TOTAL_COUNT);
                ChatExtendObject object = new ChatExtendObject(TYPE_ALL_MESSAGE_TOTAL_COUNT, clazz, listener);
                if (mExtendType == null) {
                    mExtendType = new ArrayList<>();
                }
                if (mExtendType.contains(object)) {
                    int index = mExtendType.indexOf(object);
                    object.setViewType(mExtendType.get(index).getViewType());
                    // Replacing instead of appending keeps equal entries from piling up, so a
                    // repeated registration swaps in the new class and listener under its old
                    // number.
                    mExtendType.set(index, object);
                } else {
                    mExtendType.add(object);
                    TYPE_ALL_MESSAGE_TOTAL_COUNT++;
                }
        }
    }


    /**
     * Registers a holder factory for a custom-message action. If an equal entry exists, the new
     * object keeps both the old view type and the old action before replacing it. Otherwise it is
     * appended with the counter's current value, and the counter then advances. Because both
     * register methods share the counter, registering a class and then an action gives them 35 and
     * 36, for example.
     */
    public static void registerCustomMessage(String action, Class<?> clazz, ChatExtendHolderFactory listener) {
        ChatExtendObject object = new ChatExtendObject(action, TYPE_ALL_MESSAGE_TOTAL_COUNT, clazz, listener);
        if (mExtendCustomMessageType == null) {
            mExtendCustomMessageType = new ArrayList<>();
        }
        if (mExtendCustomMessageType.contains(object)) {
            int index = mExtendCustomMessageType.indexOf(object);
            object.setViewType(mExtendCustomMessageType.get(index).getViewType());
            object.setAction(mExtendCustomMessageType.get(index).getAction());
            mExtendCustomMessageType.set(index, object);
        } else {
            mExtendCustomMessageType.add(object);
            TYPE_ALL_MESSAGE_TOTAL_COUNT++;
        }
    }


    /**
     * Returns the view type of the first class registration whose class equals the content's
     * runtime class exactly, so a subclass of a registered class does not match. Returns -1 when
     * the list is empty or nothing matches.
     */
    private static int getContentType(MessageContent msgContent) {
        int type = -1;
        if (mExtendType != null && mExtendType.size() > 0) {
            for (int i = 0; i < mExtendType.size(); i++) {
                ChatExtendObject object = mExtendType.get(i);
                if (object != null && object.getMessageClass() != null
                        && object.getMessageClass().equals(msgContent.getClass())) {
                    type = object.getViewType();
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Finds the first action registration whose action equals the given one case-sensitively,
     * unlike the case-insensitive checks for the built-in codes. A null or empty action, or an
     * empty list, gives null.
     */
    private static ChatExtendObject getCustomMessageObject(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        } else {
            if (mExtendCustomMessageType == null || mExtendCustomMessageType.size() == 0) {
                return null;
            }

            Iterator<ChatExtendObject> iterator = mExtendCustomMessageType.iterator();
            while (iterator.hasNext()) {
                ChatExtendObject object = iterator.next();
                if (object == null) {
                    continue;
                }
                if (TextUtils.equals(action, object.getAction())) {
                    return object;
                }
            }
        }
        return null;
    }


}
