/*
 * Static factories that build outgoing messages of each kind: text, image, file, location, audio,
 * custom, custom system and card. Each factory first checks its required arguments, then takes a
 * pre-filled Message from templateCTChatMessage and attaches the matching MessageContent; the
 * audio factory also sets the play status. The template stamps the current time, the account uid
 * as sender, the partner as receiver, a fresh local id, a placeholder message id and the SENDING
 * status. A separate pair of helpers builds random ids made of random characters, a dash and a
 * timestamp.
 */
package com.ctrip.implus.lib.model.message;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;

import ctrip.android.imlib.sdk.utils.ImageUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;

import java.util.Random;

/**
 * create ChatMessage
 */

public class MessageBuilder {

    /**
     * Message id placed on every new message by templateCTChatMessage.
     */
    private static final String MSGID_DEFAULT = "-1";

    /**
     * 创建文字消息
     *
     * @param conversationType
     * @param partnerJId
     * @param content
     * @return
     */
    public static Message createTextMessage(ConversationType conversationType, String partnerJId, String content) {

        // This factory throws the unchecked IllegalArgumentException, while the image, file and
        // location factories throw the checked MessageException. TextUtils.isEmpty treats both
        // null and "" as missing.
        if (null == conversationType || TextUtils.isEmpty(content) || TextUtils.isEmpty(partnerJId)) {
            throw new IllegalArgumentException("conversationType|partnerJId|content param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(TextMessage.obtain(content));
        return message;
    }

    /**
     * 创建图片消息
     *
     * @param conversationType
     * @param partnerJId
     * @param imagePath
     * @return
     * @throws MessageException
     */
    public static Message creatImageMessage(ConversationType conversationType, String partnerJId, String imagePath) throws MessageException {

        if (null == conversationType || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(partnerJId)) {
            throw new MessageException("conversationType|partnerJId|imagePath param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        // Reads the image's dimensions through ImageUtil.getImageOpts. The same path serves as
        // both full image and thumbnail, and the measured outWidth and outHeight become the
        // thumbnail width and height.
        BitmapFactory.Options options = ImageUtil.getImageOpts(imagePath);
        LogUtils.d("bitmapSize ；width = "+options.outWidth +"; height = "+options.outHeight);
        message.setContent(ImageMessage.obtainLocalImage(imagePath,imagePath,options.outWidth , options.outHeight));
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param conversationType
     * @param partnerJId
     * @param fileName
     * @param fileSize
     * @param filePath
     * @return
     * @throws MessageException
     */
    public static Message creatFileMessage(ConversationType conversationType, String partnerJId,String fileName,  long fileSize,  String  filePath) throws MessageException {

        // Only filePath is checked. fileName may be null or empty, and fileSize is passed through
        // unchecked.
        if (null == conversationType || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(partnerJId)) {
            throw new MessageException("conversationType|partnerJId|imagePath param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        LogUtils.d("fileMessage ；name = "+fileName+"; path = "+filePath);
        message.setContent(FileMessage.obtainLocalFile(fileName,fileSize,filePath));
        return message;
    }



    /**
     * 创建位置消息消息
     *
     * @param conversationType
     * @param partnerJId
     * @param lng
     * @param lat
     * @param address
     * @param country
     * @return
     * @throws MessageException
     */
    public static Message creatLocationMessage(ConversationType conversationType, String partnerJId, double lng, double lat, String address,String country) throws MessageException {

        // Only the conversation type and partner id are required. Coordinates, address and country
        // are passed through unchecked.
        if (null == conversationType || TextUtils.isEmpty(partnerJId)) {
            throw new MessageException("conversationType|partnerJId|imagePath param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(LocationMessage.obtain(lng,lat, address, country));
        return message;
    }

    /**
     * 创建音频消息
     *
     * @param conversationType
     * @param partnerJId
     * @param title
     * @param path
     * @param url
     * @param duration
     * @return
     */
    public static Message creatAudioMessage(ConversationType conversationType, String partnerJId, String title, String path, String url, int duration) {

        if (null == conversationType || TextUtils.isEmpty(partnerJId)) {
            throw new IllegalArgumentException("conversationType|partnerJId|imagePath param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        // Audio is the only kind here that sets a play status, and it starts at PLAY.
        message.setPlayStatus(MessagePlayStatus.PLAY);
        message.setContent(AudioMessage.obtain(title, path, url, duration));
        return message;
    }


    /**
     * 创建自定义消息消息
     *
     * @param conversationType
     * @param partnerJId
     * @param content
     * @return
     */
    public static Message creatCustomMessage(ConversationType conversationType, String partnerJId, String content) {

        // content itself is not checked, so CustomMessage.obtain may receive null or an empty
        // string.
        if (null == conversationType || TextUtils.isEmpty(partnerJId)) {
            throw new IllegalArgumentException("conversationType|partnerJId|content param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(CustomMessage.obtain(content));
        return message;
    }




    /**
     * 创建自定义系统消息
     *
     * @param conversationType
     * @param partnerId
     * @param title
     * @param action
     * @param ext
     * @param isPresent
     * @return
     */
    public static Message createCustomSystemMessage(ConversationType conversationType, String partnerId, String title, String action, String ext, boolean isPresent) {

        // title, action and ext may be null or empty; only the conversation type and partner id
        // are checked.
        if (null == conversationType || TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException("conversationType|partnerId|content param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerId);
        message.setContent(CustomSystemMessage.obtain(title,action,ext,isPresent));
        return message;
    }




    /**
     * create cardMessage with imageUrl;
     *
     * @param conversationType
     * @param partnerJId
     * @param title
     * @param content
     * @param imageUrl
     * @param clickUrl
     * @return
     */
    public static Message createCardMessageWithImageUrl(ConversationType conversationType, String partnerJId, String title, String content, String imageUrl, String clickUrl) {

        // title and clickUrl are required. content and imageUrl may be empty, and the last
        // argument to CardMessage.obtain is always null here.
        if (null == conversationType || TextUtils.isEmpty(partnerJId) || TextUtils.isEmpty(title)
               || TextUtils.isEmpty(clickUrl)) {
            throw new IllegalArgumentException("conversationType|partnerJId|title|clickUrl param not null");
        }
        Message message = templateCTChatMessage(conversationType, partnerJId);
        message.setContent(CardMessage.obtain(title, content, imageUrl, clickUrl, null));
        return message;
    }
    /**
     * 构建待发送消息模板
     *
     * @param conversationType
     * @param partnerId
     * @return
     */
    private static Message templateCTChatMessage(ConversationType conversationType, String partnerId) {
        // The send time is read once, at build time. Outgoing messages start with direction SEND,
        // send status SENDING and read status READ. Both the partner id and the receiver id get
        // the same partnerId, but only the partner id is lowercased by its setter.
        long curTime = System.currentTimeMillis();
        Message message = new Message();
        message.setSendTime(curTime);
        message.setPartnerId(partnerId);
        // The sender is the current account's uid, read from the IMPlusAccountManager singleton
        // when the message is built.
        message.setMessageFromId(IMPlusAccountManager.getInstance().getUid());
        message.setMessageToId(partnerId);
        message.setMessageId(MSGID_DEFAULT);
        // The fresh local id from MessageUtils is what equals can match on while the message id is
        // still the placeholder.
        message.setLocalId(MessageUtils.generateMsgLocalId());
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(conversationType);
        message.setSendStatus(MessageSendStatus.SENDING);
        message.setReadStatus(MessageReadStatus.READ);
        return message;
    }

    /**
     * Returns five random characters, a dash and the current time in milliseconds, for example
     * "k3P0z-" followed by the millisecond count.
     */
    public static String geteratorMessageId(){
        return randomString(5) + "-" + System.currentTimeMillis();
    }
    /**
     * Returns null for any length below 1. Each call creates its own Random. The 72-character pool
     * lists the digits twice, so each digit is drawn with probability 2/72 and each letter with
     * 1/72.
     */
    public static final String randomString(int length) {
        if (length < 1) {
            return null;
        }
        Random randGen = null;
        char[] numbersAndLetters = null;
        if (null == randGen) {
            randGen = new Random();
            numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ")
                    .toCharArray();
        }
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            randBuffer[i] = numbersAndLetters[randGen.nextInt(numbersAndLetters.length)];
        }
        return new String(randBuffer);
    }

}
