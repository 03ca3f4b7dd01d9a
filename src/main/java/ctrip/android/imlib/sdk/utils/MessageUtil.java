/*
 * Converts chat messages between content objects and their XMPP form, which is a body string plus
 * a numeric btype code. On the send side, getXmppMessageBody checks the content's runtime class
 * and hands it to a per-kind assembler, which either builds JSON or passes the text through.
 * getXmppMessageType and stringVaueOfMsgType return the matching type code. On the receive side,
 * getIMMessageContent parses the btype string and the body back into a content object, falling
 * back to an unsupported-message wrapper. The remaining predicates classify a message as a receipt
 * or as revoked; every method is static and no state is shared.
 */
package ctrip.android.imlib.sdk.utils;

import android.text.TextUtils;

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
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMSystemMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.model.IMUnSupportMessage;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
    /**
     * 将消息体content转为Xmpp的Body
     */
    public static String getXmppMessageBody(IMMessage message, boolean isSendMessage) {
        // The result stays null in three cases: a null message, content matching no branch (null
        // content fails every instanceof), or an exception thrown while assembling. Exceptions are
        // logged and swallowed, so callers must handle null rather than a thrown error.
        String body = null;
        if (message != null) {
            try {
                IMMessageContent content = message.getContent();

                if (content instanceof IMTextMessage) {
                    // For text, a message being sent uses getText() and any other message uses
                    // getContent(), so the flag decides which accessor becomes the body.
                    if (isSendMessage) {
                        body = ((IMTextMessage) content).getText();
                    } else {
                        body = ((IMTextMessage) content).getContent();
                    }
                } else if (content instanceof IMImageMessage) {
                    // Image fields are flattened into one JSON object, with the thumbnail
                    // dimensions stored as width and height. The decoder falls back to 240 for
                    // either one when it is absent.
                    body = assembleXmppImageMessageBody(((IMImageMessage) content).getImageUrl(), ((IMImageMessage) content).getThumbUrl(), ((IMImageMessage) content).getThumbPath(), ((IMImageMessage) content).getImagePath(), ((IMImageMessage) content).getThumbWidth(), ((IMImageMessage) content).getThumbHeight());
                } else if (content instanceof IMCardMessage) {
                    // Argument order maps the card's image URL to avatar, its content to desc and
                    // its click URL to url. The fixed label fills the type key, which the decoder
                    // does not read back.
                    body = assembleXmppCardMessageBody(((IMCardMessage) content).getImageUrl(), ((IMCardMessage) content).getTitle(), ((IMCardMessage) content).getContent(), "推荐",
                            ((IMCardMessage) content).getClickUrl());

                } else if (content instanceof IMRemindMessage) {
                    // The remind user list arrives as a JSON array string. If it is malformed, the
                    // assembler catches the parse error and returns JSON holding only btype and
                    // body.
                    body = assembleXmppRemindMessageBody(((IMRemindMessage) content).getContent(), ((IMRemindMessage) content).getSenderNickName(), ((IMRemindMessage) content).getRemindUserList());
                } else if (content instanceof IMCustomMessage) {
                    body = assembleXmppCustomMessageBody((IMCustomMessage) content);
                } else if (content instanceof IMLocationMessage) {
                    body = assembleXmppLocationMessageBody((IMLocationMessage) content);
                } else if (content instanceof IMAudioMessage) {
                    // The audio assembler gets the send flag because an outgoing message has its
                    // URL extension rewritten.
                    body = assembleXmppAudioMessageBody((IMAudioMessage) content, isSendMessage);
                } else if(content instanceof IMCustomSysMessage){
                    body = assembleXmppCustomSysMessageBody((IMCustomSysMessage)content);
                } else if(content instanceof IMSystemMessage){
                    // System and unsupported content return the raw body they were built from, so
                    // a received body that could not be decoded goes back out unchanged.
                    body = ((IMSystemMessage)content).getContent();
                } else if(content instanceof IMUnSupportMessage) {
                    body = ((IMUnSupportMessage)content).getContent();
                } else if(content instanceof IMFileMessage) {
                    body = assembleXmppFileMEssageBody((IMFileMessage)content);
                }
            } catch (Exception e) {
                // Both the local log and the chat exception log get the failure; the method then
                // returns whatever body was set before the throw.
                LogUtils.e("getXmppMessageBody error; message = " + e.getMessage());
                CTChatLogWriteUtil.logExceptionMessage(e, "getXmppMessageBody");
            }
        }
        return body;
    }

    /**
     * 将消息体content转为Xmpp的类型
     */

    public static String getXmppMessageType(IMMessage message) {
        // The empty string is returned for a null message and for content kinds not listed here,
        // which include IMSystemMessage and IMUnSupportMessage. isRecieptsMessage relies on the
        // empty check before parsing this value.
        String bType = "";
        if (message != null) {
            IMMessageContent content = message.getContent();
            if (content instanceof IMTextMessage) {
                // Appending "" turns the enum's int value into its decimal string, for example 0
                // into "0".
                bType = MessageType.TEXT.getValue() + "";
            } else if (content instanceof IMImageMessage) {
                bType = MessageType.IMAGE.getValue() + "";
            } else if (content instanceof IMCardMessage) {
                bType = MessageType.MIXED.getValue() + "";
            } else if (content instanceof IMRemindMessage) {
                bType = MessageType.REMIND.getValue() + "";
            } else if (content instanceof IMCustomMessage) {
                bType = MessageType.CUSTOM.getValue() + "";
            } else if (content instanceof IMLocationMessage) {
                bType = MessageType.LOCATION.getValue() + "";
            } else if (content instanceof IMAudioMessage) {
                bType = MessageType.AUDIO.getValue() + "";
            }else if (content instanceof IMCustomSysMessage) {
                bType = MessageType.SYS_CUSTOM.getValue() + "";
            }else if (content instanceof IMFileMessage) {
                bType = MessageType.FILE.getValue() + "";
            }
        }
        return bType;
    }

    /**
     * 组装聊天卡片格式消息
     */
    private static String assembleXmppCardMessageBody(String avatar, String title, String desc, String type, String linkURL) {
        // Under org.json, putting a null value removes the key, so a null title or URL is simply
        // absent. The decoder's optString defaults then read it back as "".
        JSONObject json = new JSONObject();
        try {
            json.put("btype", MessageType.MIXED.getValue());
            json.put("title", title);
            json.put("desc", desc);
            json.put("avatar", avatar);
            json.put("url", linkURL);
            json.put("type", type);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppCardMessageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppCardMessageBody");
        }

        // If a put failed, toString still returns the keys added before the failure.
        return json.toString();
    }

    /**
     * 组装聊天图片消息
     */
    private static String assembleXmppImageMessageBody(String url, String thumbnailUrl, String thumbPath, String imagePath, int width, int height) {
        JSONObject imageJson = new JSONObject();
        try {
            imageJson.put("btype", MessageType.IMAGE.getValue());
            imageJson.put("url", url);
            imageJson.put("thumbPath", thumbPath);
            imageJson.put("imagePath", imagePath);
            imageJson.put("thumbUrl", thumbnailUrl);
            imageJson.put("width", width);
            imageJson.put("height", height);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppImageMessageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppImageMessageBody");
        }
        return imageJson.toString();
    }

    /**
     * Unlike the card, image and remind bodies, this JSON carries no btype key; the type travels
     * separately. File details sit in a nested "file" object, and the decoder needs that key to
     * rebuild the message.
     */
    private static String assembleXmppFileMEssageBody(IMFileMessage fileMessage) {
        JSONObject fileJson = new JSONObject();
        try {
            fileJson.put("title", fileMessage.getFileTitle());
            fileJson.put("ext", fileMessage.getExt());
            JSONObject file = new JSONObject();
            file.put("filename", fileMessage.getFileName());
            file.put("filePath", fileMessage.getFilePath());
            file.put("url", fileMessage.getFileUrl());
            // The decoder reads a missing size as -1.
            file.put("size", fileMessage.getFileSize());
            fileJson.put("file", file);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppFileMEssageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppFileMEssageBody");
        }
        return fileJson.toString();
    }

    private static String assembleXmppRemindMessageBody(String text, String senderNickName, String jsonArrayString) {
        JSONObject json = new JSONObject();
        try {
            json.put("btype", MessageType.REMIND.getValue());
            json.put("body", text);
            // Parsing the stored string turns uid into a real JSON array rather than a quoted
            // string. For example, "[\"u1\",\"u2\"]" becomes ["u1","u2"] inside the body.
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            json.put("uid", jsonArray);
            json.put("from", senderNickName);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppRemindMessageBody error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppRemindMessageBody");
        }

        return json.toString();
    }

    /**
     * Coordinates and place details go into a nested "location" object, while title and ext stay
     * at the top level. The decoder returns no content unless the location key is present.
     */
    private static String assembleXmppLocationMessageBody(IMLocationMessage locationMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", locationMessage.getTitle());
            json.put("ext", locationMessage.getExt());
            JSONObject location = new JSONObject();
            // org.json rejects NaN or infinite doubles with a JSONException. That leaves a body
            // with title and ext but no location object.
            location.put("lng", locationMessage.getLng());
            location.put("lat", locationMessage.getLat());
            location.put("thumburl", locationMessage.getThumburl());
            location.put("address", locationMessage.getAddress());
            location.put("poiname", locationMessage.getPoiname());
            location.put("city", locationMessage.getCity());
            location.put("country", locationMessage.getCountry());
            json.put("location", location);
        } catch (JSONException e) {
            LogUtils.e("locationBodyStruct error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "remindBodyStruct");
        }
        return json.toString();
    }

    private static String assembleXmppCustomMessageBody(IMCustomMessage customMessage) {
        // A null message yields an empty body instead of a NullPointerException; any other message
        // passes its content through unchanged.
        if (customMessage != null) {
            return customMessage.getContent();
        }
        return "";
    }

    private static String assembleXmppCustomSysMessageBody(IMCustomSysMessage customMessage){
        // bodyString is assigned only after every put succeeds, so any JSONException makes the
        // method return "" rather than partial JSON.
        String bodyString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("title",customMessage.getTitle());
            // A non-empty ext must be valid JSON object text. It is nested as an object, so
            // {"a":1} is sent as an object, while ext "abc" throws and makes the whole body "". An
            // empty ext leaves the key out.
            if(!TextUtils.isEmpty(customMessage.getExt())) {
                json.put("ext", new JSONObject(customMessage.getExt()));
            }
            json.put("isPresent",customMessage.isPresent());
            json.put("action",customMessage.getAction());
            bodyString = json.toString();
        }catch (JSONException e){
            LogUtils.e("throw exception; message = " + e.getMessage());
        }

        return bodyString;
    }

    /**
     * The audio fields go into a nested "audio" object, with title and ext at the top level.
     */
    public static String assembleXmppAudioMessageBody(IMAudioMessage audioMessage, boolean isSendMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", audioMessage.getTitle());
            json.put("ext", audioMessage.getExt());
            JSONObject audio = new JSONObject();
            audio.put("filename", audioMessage.getFileName());
            // Only outgoing audio has its URL extension replaced with .aac; received audio keeps
            // the URL as stored.
            if (!isSendMessage) {
                audio.put("url", audioMessage.getUrl());
            } else {
                audio.put("url", assembleAudioUrl(audioMessage.getUrl(), ".aac"));
            }
            audio.put("duration", audioMessage.getDuration());
            audio.put("size", audioMessage.getSize());
            audio.put("secret", audioMessage.getSecret());
            json.put("audio", audio);
        } catch (JSONException e) {
            LogUtils.e("assembleXmppAudioMessageBody error; message = " + e.getMessage() + "& isSend = " + isSendMessage);
            CTChatLogWriteUtil.logExceptionMessage(e, "assembleXmppAudioMessageBody");
        }
        return json.toString();
    }

    /**
     * Replaces everything after the last dot with the given suffix, for example "v/1.amr" with
     * ".aac" gives "v/1.aac". A null or empty URL, or one whose only dot is at index 0 or that has
     * no dot, comes back unchanged.
     */
    private static String assembleAudioUrl(String url, String fileSuffixes) {
        if (!TextUtils.isEmpty(url)) {
            int end = url.lastIndexOf(".");
            if (end > 0) {
                url = url.substring(0, end) + fileSuffixes;
            }
        }
        return url;
    }

    /**
     * 将Xmpp的Body与Xmpp的Type转为IMMessageContent
     */
    public static IMMessageContent getIMMessageContent(String body, String btype) {
        // Stays null when btype is not a number, and also for audio, file and location bodies
        // missing their nested object. The same holds for a 1007 body that fails to parse.
        IMMessageContent content = null;
        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric btype. The
            // first catch below handles that and returns null.
            int btypeInt = Integer.valueOf(btype);
            switch (btypeInt) {
                case 0://text 文本类型
                    content = IMTextMessage.obtain(body);
                    break;
                case 1://image 图片类型
                    // new JSONObject(body) throws on malformed text. The general catch then wraps
                    // the raw body as an unsupported message.
                    JSONObject imageJson = new JSONObject(body);
                    IMImageMessage imageMessage = new IMImageMessage();
                    imageMessage.setImageUrl(imageJson.optString("url", ""));
                    imageMessage.setThumbUrl(imageJson.optString("thumbUrl", ""));
                    imageMessage.setThumbPath(imageJson.optString("thumbPath", ""));
                    imageMessage.setImagePath(imageJson.optString("imagePath", ""));
                    imageMessage.setThumbWidth(imageJson.optInt("width", 240));
                    imageMessage.setThumbHeight(imageJson.optInt("height", 240));
                    content = imageMessage;
                    break;
                case 2://mixed 混合类型
                    JSONObject mixedJson = new JSONObject(body);
                    // obtain takes title, desc, avatar, url and an empty type, the reverse of the
                    // card assembler's mapping.
                    content = IMCardMessage.obtain(
                            mixedJson.optString("title", ""),
                            mixedJson.optString("desc", ""),
                            mixedJson.optString("avatar", ""),
                            mixedJson.optString("url", ""),
                            ""
                    );
                    break;
                case 4://audio 音频类型
                    JSONObject audioBodyJson = new JSONObject(body);
                    // getJSONObject throws if "audio" is not an object, which leads to the
                    // unsupported fallback. A body with no "audio" key leaves content null
                    // instead.
                    if (audioBodyJson != null && audioBodyJson.has("audio")) {
                        JSONObject audioJson = audioBodyJson.getJSONObject("audio");
                        if (audioJson != null) {
                            IMAudioMessage audioMessage = IMAudioMessage.obtain(
                                    audioBodyJson.optString("title", ""),
                                    audioJson.optString("path", ""),
                                    audioJson.optInt("duration", 0),
                                    audioJson.optString("secret", ""),
                                    audioBodyJson.optString("ext", "")
                            );
                            // Received audio URLs get a .amr extension. optString without a
                            // default gives "" for a missing url, and that passes through
                            // unchanged.
                            audioMessage.setUrl(assembleAudioUrl(audioJson.optString("url"), ".amr"));
                            audioMessage.setSize(audioJson.optLong("size", 0L));
                            audioMessage.setFileName(audioJson.optString("filename", ""));
                            content = audioMessage;
                        }
                    }
                    break;
                case 5://file 文件类型
                    JSONObject fileBodyJson = new JSONObject(body);
                    if(fileBodyJson != null && fileBodyJson.has("file")){
                        // optJSONObject returns null for a non-object "file", so this case yields
                        // null content rather than the unsupported wrapper.
                        JSONObject fileJson = fileBodyJson.optJSONObject("file");
                        if(fileJson != null){
                            IMFileMessage fileMessage = new IMFileMessage();
                            fileMessage.setFileName(fileJson.optString("filename", ""));
                            fileMessage.setFilePath(fileJson.optString("filePath", ""));
                            // A missing size decodes as -1, which differs from the 0 default used
                            // for audio size.
                            fileMessage.setFileSize(fileJson.optLong("size", -1L));
                            fileMessage.setFileUrl(fileJson.optString("url", ""));
                            // optString with no default still returns "" when the key is absent.
                            fileMessage.setFileTitle(fileBodyJson.optString("title"));
                            fileMessage.setExt(fileBodyJson.optString("ext"));
                            content = fileMessage;
                        }
                    }
                    break;
                case 6://location 定位类型
                    JSONObject bodyJsonObject = new JSONObject(body);
                    if (bodyJsonObject != null && bodyJsonObject.has("location")) {
                        JSONObject locationJson = bodyJsonObject.getJSONObject("location");
                        if (locationJson != null) {
                            // The factory takes longitude, latitude, address and country; the
                            // remaining fields are copied with setters below.
                            IMLocationMessage locationMessage = IMLocationMessage.obtain(
                                    locationJson.optDouble("lng", 0),
                                    locationJson.optDouble("lat", 0),
                                    locationJson.optString("address", ""),
                                    locationJson.optString("country", "")
                            );
                            locationMessage.setExt(bodyJsonObject.optString("ext", ""));
                            locationMessage.setTitle(bodyJsonObject.optString("title", ""));
                            locationMessage.setThumburl(locationJson.optString("thumburl", ""));
                            locationMessage.setPoiname(locationJson.optString("poiname", ""));
                            locationMessage.setCity(locationJson.optString("city", ""));
                            content = locationMessage;
                        }
                    }
                    break;
                case 7://custom 自定义类型
                    content = IMCustomMessage.obtain(body);
                    break;

                case 9://remind 提醒类型
                    JSONObject remindJson = new JSONObject(body);
                    String uidList = null;
                    // getJSONArray throws when uid is missing or is not an array. For example,
                    // {"body":"hi"} is caught below and becomes an unsupported message with btype
                    // 9.
                    JSONArray uidArray = remindJson.getJSONArray("uid");
                    if(uidArray != null){
                        // The array is re-serialized, giving the same string form that the remind
                        // assembler parses on send.
                        uidList = uidArray.toString();
                    }
                    content = IMRemindMessage.obtain(
                            remindJson.optString("body", ""),
                            remindJson.optString("from", ""),
                            uidList
                    );
                    break;
                case 1001://组播 邀请
                    // Group events keep the raw body; only the MessageType tag tells them apart.
                    content = IMSystemMessage.obtain(body, MessageType.MUC_INVITE);
                    break;
                case 1002://组播 退出
                    content = IMSystemMessage.obtain(body, MessageType.MUC_QUIT);
                    break;
                case 1003://组播 踢出
                    content = IMSystemMessage.obtain(body, MessageType.MUC_KICK);
                    break;
                case 1004://组播 创建者配置信息
                    content = IMSystemMessage.obtain(body, MessageType.MUC_CONFIG);
                    break;
                case 1005://组播 用户配置信息
                    content = IMSystemMessage.obtain(body, MessageType.MUC_USER_CONFIG);
                    break;
                case 1006://组播 解散
                    content = IMSystemMessage.obtain(body, MessageType.MUC_DIMISS);
                    break;
                case 1007://系统自定义消息
                    // This inner catch swallows every parse error, so a malformed 1007 body
                    // returns null content rather than reaching the unsupported fallback.
                    try{
                        JSONObject customSysJsonObject = new JSONObject(body);
                        if(customSysJsonObject != null){
                            JSONObject extJsonOhject = customSysJsonObject.optJSONObject("ext");
                            String extJsonStr;
                            // ext can be a nested object, which is what the sending side writes,
                            // or a plain string. Both become a string for the message.
                            if(extJsonOhject != null){
                                extJsonStr = extJsonOhject.toString();
                            }else{
                                extJsonStr = customSysJsonObject.optString("ext","");
                            }
                            content = IMCustomSysMessage.obtain(customSysJsonObject.optString("title",""),
                                    customSysJsonObject.optString("action",""),
                                    extJsonStr,
                                    customSysJsonObject.optBoolean("isPresent",false));
                        }
                    }catch (Exception e) {
                        // 解析失败时不返回消息内容
                    }
                    break;
                case 1008:
                    content = IMSystemMessage.obtain(body, MessageType.OFFSITE_LOGIN);
                    break;
                case 1021:
                    content = IMSystemMessage.obtain(body, MessageType.MAM_READ);
                    break;
                case 1022:
                    content = IMSystemMessage.obtain(body, MessageType.MUC_READ);
                    break;
                case 1023:
                    content = IMSystemMessage.obtain(body, MessageType.MAM_RECEIPT);
                    break;
                default:
                    //不支持的消息类型（包括-1）显示为不支持的消息
                    content = assembleUnSupportMessageContent(body, btypeInt);
                    break;
            }
        } catch (NumberFormatException e) {
            CTChatLogWriteUtil.logExceptionMessage(e, "toCTChatMessageBody");
        } catch (Exception e) {
            // Reached only after btype parsed successfully, so parsing it again here does not
            // throw. A malformed JSON body or a missing required key ends up as an unsupported
            // message holding the raw body.
            content = assembleUnSupportMessageContent(body, Integer.valueOf(btype)); //解析失败的消息，显示为不支持类型的消息
            CTChatLogWriteUtil.logExceptionMessage(e, "toCTChatMessageBody");
        }
        return content;
    }

    /*
    * 组装不支持类型的消息实体
    *
    * */
    private static IMUnSupportMessage assembleUnSupportMessageContent(String body, int msgType) {
        // Builds the unsupported wrapper from the raw body and the btype number it arrived with.
        IMUnSupportMessage messageContent = IMUnSupportMessage.obtain(body,msgType);
        return messageContent;
    }

    /**
     * 根据CTChatMessage的Content中的类型属性
     *
     * @param message 消息，-1表示未知业务类型的消息
     * @return 对应于Message的btype类型
     */
    public static String stringVaueOfMsgType(IMMessage message) {
        // "-1" is returned for a null message, null content, and content of no listed kind.
        String msgType = "-1";
        if (message != null) {
            IMMessageContent content = message.getContent();
            if (content != null) {
                // Custom system content is tested before the generic system branch, so it always
                // maps to 1007.
                if (content instanceof IMCustomSysMessage) {
                    msgType = "1007";
                }else if (content instanceof IMSystemMessage) {
                    // A system message whose type is not one of the cases below keeps this UNKNOW
                    // code.
                    msgType = MessageType.UNKNOW.getValue() + "";
                    // getType() must return a non-null value here, or the call to getValue()
                    // throws.
                    int type = ((IMSystemMessage) content).getType().getValue();
                    switch (type) {
                        case 1001://组播 邀请
                            msgType = "1001";
                            break;
                        case 1002://组播 退出
                            msgType = "1002";
                            break;
                        case 1003://组播 踢出
                            msgType = "1003";
                            break;
                        case 1004://组播 创建者配置信息
                            msgType = "1004";
                            break;
                        case 1005://组播 用户配置信息
                            msgType = "1005";
                            break;
                        case 1006://组播 解散
                            msgType = "1006";
                            break;
                        case 1007://系统自定义消息
                            msgType = "1007";
                            break;
                        case 1008: // 异地登录
                            msgType = "1008";
                            break;
                        case 1021:
                            msgType = "1021";
                            break;
                        case 1022:
                            msgType = "1022";
                            break;
                        default:
                            break;
                    }
                } else {
                    // The codes here match the case labels in getIMMessageContent, so content
                    // tagged with them decodes back to the same kind.
                    msgType = (content instanceof IMTextMessage) ? "0" //0表示文本消息
                            : ((content instanceof IMImageMessage) ? "1" //1表示图片消息
                            : ((content instanceof IMCardMessage) ? "2" //2表示混合类型消息
                            : ((content instanceof IMAudioMessage) ? "4" //4表示音频类型消息
                            : ((content instanceof IMLocationMessage) ? "6" //6表示地理类型消息
                            : ((content instanceof IMCustomMessage ? "7" //7表示自定义类型
                            : ((content instanceof IMRemindMessage ? "9" //9表示提醒类型
                            : (content instanceof IMFileMessage) ? "5" // 5表示文件类型
                            : "-1")))))))); //-1 未知
                }

            }
        }

        return msgType;
    }

    /**
     * 是否为回执消息
     */
    public static boolean isRecieptsMessage(IMMessage message){
        // Only a message whose content maps to the MAM_RECEIPT code returns true; a null message
        // returns false.
        boolean isRecieptsMessage = false;
        if(message != null){
            String msgType = getXmppMessageType(message);
            // Skipping the empty string avoids a NumberFormatException from Integer.valueOf for
            // content kinds that getXmppMessageType does not map.
            if(!TextUtils.isEmpty(msgType)){
                int msgTypeInt = Integer.valueOf(msgType);
                if(msgTypeInt == MessageType.MAM_RECEIPT.getValue()){
                    isRecieptsMessage = true;
                }
            }
        }
        return isRecieptsMessage;
    }

    /**
     * True when any one of the three revoke checks holds. The null guard matters because the
     * checks themselves dereference the message.
     */
    public static boolean isRevokeMessage(IMMessage message){
        boolean isRevoke = false;
        if(message != null){
            if(isOtherRevokeMessage(message)){
                isRevoke = true;
            }else if(isSelfRevokeMessage(message)){
                isRevoke = true;
            }else if(isSystemRevokeMessage(message)){
                isRevoke = true;
            }
        }
        return isRevoke;
    }

    /**
     * The caller must pass a non-null message; only isRevokeMessage guards against null. The check
     * requires a sent message whose send status marks it as revoked by the sender.
     */
    public static boolean isSelfRevokeMessage(IMMessage message){
        return message.getMessageDirection() == MessageDirection.SEND && message.getSendStatus() == MessageSendStatus.SELF_REVOKE;
    }

    public static boolean isOtherRevokeMessage(IMMessage message){
        // Requires a received message whose receive status marks it as revoked by the other side.
        return message.getMessageDirection() == MessageDirection.RECEIVE && message.getReceivedStatus() == MessageReceivedStatus.OTHER_REVOKE;
    }

    public static boolean isSystemRevokeMessage(IMMessage message){
        // Direction is not checked, so a system revoke is matched on received status alone.
        return message.getReceivedStatus() == MessageReceivedStatus.SYSTEM_REVOKE;
    }
}
