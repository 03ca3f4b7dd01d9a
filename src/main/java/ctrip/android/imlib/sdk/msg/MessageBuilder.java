/*
 * Builds outgoing chat messages that are ready to send but not yet sent. Each factory method
 * checks its required arguments and throws MessageBuilderException on bad input instead of
 * returning null. It then takes a shared envelope from templateCTChatMessage and attaches one
 * typed content object: text, image, card, file, remind, custom, custom system, location, video,
 * audio or system. Every builder's message therefore starts with the same direction, placeholder
 * id, send and receive status, and a bizType chosen by conversation type.
 */
package ctrip.android.imlib.sdk.msg;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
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
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMSystemMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.model.IMVideoMessage;
import ctrip.android.imlib.sdk.utils.FileUtil;

public class MessageBuilder {
    /**
     * Placeholder id set on every message built here; nothing in this class replaces it.
     */
    private static final String MSGID_DEFAULT = "-1";
    /**
     * 构建文本消息
     * @param conversationType
     * @param partnerJid
     * @param content
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage createTextMessage(ConversationType conversationType, String partnerJid, String content)
            throws MessageBuilderException {
        // TextUtils.isEmpty rejects both null and "", so conversationType, partnerJid and content
        // must all be present; a failure throws before any template is created.
        if (conversationType == null || TextUtils.isEmpty(content) || TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        // Only the content object differs between builders; the envelope from the template is
        // identical for every message type.
        IMTextMessage textMessage = IMTextMessage.obtain(content);
        message.setContent(textMessage);

        return message;
    }

    /**
     * 构建图片消息
     * @param conversationType
     * @param partnerJid
     * @param imagePath  图片的本地路径
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatImageMessage(ConversationType conversationType, String partnerJid, String imagePath)
            throws MessageBuilderException {
        // imagePath must be non-empty but is passed to IMImageMessage.obtain as given; the file
        // itself is not opened or checked in this method.
        if (conversationType == null || TextUtils.isEmpty(imagePath)|| TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|imagePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMImageMessage imageMessage = IMImageMessage.obtain(imagePath);
        message.setContent(imageMessage);
        return message;
    }


    /**
     * 构建包含本地图片的卡片消息
     * @param conversationType
     * @param partnerJid
     * @param cardTitle
     * @param cardText
     * @param clickUrl
     * @param cardImagePath 本地图片路径
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatCardMessageWithLocalImage(ConversationType conversationType, String partnerJid,
                                                           String cardTitle, String cardText,
                                                           String clickUrl, String cardImagePath) throws MessageBuilderException{
        // Only conversationType, partnerJid, cardTitle and clickUrl are required; cardText and
        // cardImagePath may be null or empty and are passed through unchanged.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)
                || TextUtils.isEmpty(cardTitle)
                || TextUtils.isEmpty(clickUrl)
                ) {
            throw new MessageBuilderException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        // The image-URL slot is null and the local path goes last; creatCardMessageWithImageUrl
        // fills the opposite slot, so each card carries exactly one image source.
        IMCardMessage cardMessage = IMCardMessage.obtain(cardTitle, cardText,null, clickUrl, cardImagePath);
        message.setContent(cardMessage);
        return message;
    }

    /**
     * 构建文件消息
     * @param conversationType
     * @param partnerJid
     * @param fileTitle
     * @param filePath 本地文件真实路径
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage createFileMessage(ConversationType conversationType, String partnerJid, String fileTitle, String fileName, long fileSize, String filePath,
                                              String fileUrl,String ext) throws MessageBuilderException {
        // Only the local filePath is validated. fileTitle, fileName, fileUrl and ext may be null,
        // and fileSize gets no range check, so 0 or a negative size reaches IMFileMessage
        // unchanged.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)|| TextUtils.isEmpty(filePath)) {
            throw new MessageBuilderException("conversationType|partnerJId|filePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMFileMessage fileMessage = IMFileMessage.obtain(fileTitle, fileName,fileSize, filePath, fileUrl, ext);
        message.setContent(fileMessage);
        return message;
    }

    /**
     * 构建图片Url的卡片消息
     * @param conversationType
     * @param partnerJid
     * @param cardTitle
     * @param cardText
     * @param cardImageUrl 图片地址
     * @param clickUrl  卡片区域点击跳转locl
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatCardMessageWithImageUrl(ConversationType conversationType, String partnerJid,
                                                         String cardTitle, String cardText, String cardImageUrl,
                                                         String clickUrl) throws MessageBuilderException{
        // Same required set as the local-image card: conversationType, partnerJid, cardTitle and
        // clickUrl; cardText and cardImageUrl may be empty.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)|| TextUtils.isEmpty(cardTitle)|| TextUtils.isEmpty(clickUrl)) {
            throw new MessageBuilderException("conversationType|partnerJId|title|clickUrl参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        // Here the URL takes the third slot and the local-path slot is null, mirroring
        // creatCardMessageWithLocalImage.
        IMCardMessage cardMessage = IMCardMessage.obtain(cardTitle, cardText, cardImageUrl, clickUrl,null);
        message.setContent(cardMessage);
        return message;
    }
    /**
     * 构建提醒消息
     * @param conversationType
     * @param partnerJid
     * @param sennderName  发送者名称
     * @param cardText 文字描述
     * @param remindeUidList 需要提醒的光标 “test#xyz,test1#xyz,test2#xyz”
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatRemindMessage(ConversationType conversationType, String partnerJid,String sennderName, String cardText,
                                               String remindeUidList) throws MessageBuilderException{
        // The sender name and remindeUidList must be non-empty, but the descriptive cardText may
        // be empty; the uid list stays one string and is neither split nor checked here.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)|| TextUtils.isEmpty(sennderName)|| TextUtils.isEmpty(remindeUidList)) {
            throw new MessageBuilderException("conversationType|partnerJId|sennderNickName|remindeUidList参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        // The order of obtain's arguments differs from this method's parameters: text first, then
        // sender name, then the uid list.
        IMRemindMessage remindMessage = IMRemindMessage.obtain(cardText,sennderName,remindeUidList);
        message.setContent(remindMessage);
        return message;
    }
    /**
     * 构建自定义消息
     * @param conversationType
     * @param partnerJid
     * @param content 消息内容
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatCustomMessage(ConversationType conversationType, String partnerJid, String content)
            throws MessageBuilderException {
        // Unlike createTextMessage, content is not checked, so a null or empty custom payload is
        // accepted and handed to IMCustomMessage.obtain.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMCustomMessage customMessage = IMCustomMessage.obtain(content);
        message.setContent(customMessage);
        return message;
    }

    /**
     * 构建自定义系统消息
     * @param conversationType
     * @param partnerJid
     * @param content 消息动作
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatCustomSysMessage(ConversationType conversationType, String partnerJid,
                                                  String title, String content, String ext, boolean isSave)
            throws MessageBuilderException {
        // Only conversationType and partnerJid are checked; title, content and ext may be empty,
        // and isSave is forwarded to IMCustomSysMessage.obtain unchanged.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMCustomSysMessage customMessage = IMCustomSysMessage.obtain(title, content, ext, isSave);
        message.setContent(customMessage);
        return message;
    }

    /**
     * 构建位置消息
     * @param conversationType
     * @param partnerJid
     * @param lng  经度
     * @param lat  纬度
     * @param locationStr
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage creatLocationMessage(ConversationType conversationType, String partnerJid, double lng,
                                                 double lat, String locationStr, String imageDesc) throws MessageBuilderException {
        // Longitude and latitude get no range check, so any double values, including 0 and 0, are
        // accepted; locationStr and imageDesc may also be empty.
        if (conversationType == null || TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|imagePath参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMLocationMessage locationMessage = IMLocationMessage.obtain(lng, lat, locationStr, imageDesc);
        message.setContent(locationMessage);
        return message;
    }

    /**
     * 构建一条视频消息
     *
     * @param conversationType
     * @param partnerJid
     * @param videoPath           文件路径
     * @param duration            视频长度(ms)
     */
    public static IMMessage creatVideoMessage(ConversationType conversationType, String partnerJid, String title,
                                              String videoPath, String coverPath, int duration, String fileSecret, String eTag)
            throws MessageBuilderException {
        // duration must be positive, so 0 or a negative value throws. partnerJid is not part of
        // this check and goes into the template as given.
        if (conversationType == null || TextUtils.isEmpty(videoPath)|| duration <= 0) {
            throw new MessageBuilderException("conversationType|videoPath|duration参数为空或者值错误");
        }
        IMMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJid);
        // duration / 1000f is rounded to the nearest whole second by Math.round. The
        // result is clamped to at least 1. For example, 999 gives 1, 1500 gives 2, 2999 gives 3
        // and 60000 gives 60.
        IMVideoMessage videoMessage = IMVideoMessage.obtain(title, videoPath, Math.round(duration / 1000f) ==0?1:Math.round(duration / 1000f), fileSecret,eTag);
        // File name and size are derived from videoPath through FileUtil at build time rather than
        // supplied by the caller.
        videoMessage.setFileName(FileUtil.getFileName(videoPath));
        videoMessage.setSize(FileUtil.getFileSize(videoPath));
        // coverPath is stored without validation.
        videoMessage.setCover(coverPath);
        ctChatMessage.setContent(videoMessage);
        return ctChatMessage;
    }


    /**
     * 构建一条音频消息
     *
     * @param conversationType
     * @param partnerJid
     * @param audioPath           文件路径
     * @param duration            音频长度
     */
    public static IMMessage creatAudioMessage(ConversationType conversationType, String partnerJid, String title,
                                              String audioPath, int duration, String fileSecret, String eTag)
            throws MessageBuilderException {
        // As with video, a duration of 0 or below throws, and partnerJid is not part of the check.
        if (conversationType == null ||TextUtils.isEmpty(audioPath) || duration <= 0) {
            throw new MessageBuilderException("conversationType|audioPath|duration参数为空或者值错误");
        }
        IMMessage ctChatMessage = templateCTChatMessage(conversationType, partnerJid);
        // Unlike the video builder, duration is not divided by 1000, so the value is handed on in
        // whatever unit the caller used.
        IMAudioMessage audioMessage = IMAudioMessage.obtain(title, audioPath, Math.round(duration), fileSecret,eTag);
        // Name and size come from audioPath through FileUtil, as in creatVideoMessage.
        audioMessage.setFileName(FileUtil.getFileName(audioPath));
        audioMessage.setSize(FileUtil.getFileSize(audioPath));
        ctChatMessage.setContent(audioMessage);
        return ctChatMessage;
    }

    /**
     * 构建系统消息
     * @param conversationType
     * @param partnerJid
     * @param content
     * @param msgType
     * @return
     * @throws MessageBuilderException
     */
    public static IMMessage createSysMessage(ConversationType conversationType, String partnerJid, String content,
                                             MessageType msgType) throws MessageBuilderException {
        // msgType is not checked and is passed to IMSystemMessage.obtain as given.
        if (conversationType == null || TextUtils.isEmpty(content)|| TextUtils.isEmpty(partnerJid)) {
            throw new MessageBuilderException("conversationType|partnerJId|content参数不能够为空");
        }
        IMMessage message = templateCTChatMessage(conversationType, partnerJid);
        IMSystemMessage systemMessage = IMSystemMessage.obtain(content, msgType);
        message.setContent(systemMessage);

        return message;
    }


    /**
     * Shared envelope for every builder: the message is marked outgoing (SEND) and SENDING, its
     * received status starts as READ, and its id stays at MSGID_DEFAULT.
     */
    private static IMMessage templateCTChatMessage(ConversationType conversationType, String partnerJid) {
        IMMessage message = new IMMessage();
        message.setPartnerJId(partnerJid);
        message.setMessageId(MSGID_DEFAULT);
        message.setMessageDirection(MessageDirection.SEND);
        message.setConversationType(conversationType);
        message.setSendStatus( MessageSendStatus.SENDING);
        message.setReceivedStatus(MessageReceivedStatus.READ);
        // bizType is the only envelope field that depends on the conversation type: GROUP_CHAT
        // gets "1000" and every other type, including CHAT, gets "0".
        if(conversationType == ConversationType.GROUP_CHAT){
            message.setBizType("1000");
        }else{
            message.setBizType("0");
        }
        return message;
    }

}
