/*
 * Sends chat messages of several content kinds, using the XMPP connection when possible and
 * falling back to an HTTP post when the connection cannot be opened or sending throws. Card,
 * picture, voice, office-file and video messages are checked first. When one carries no usable
 * remote URL, its local file is uploaded through CosManager, the returned remote path is written
 * into the content, and the message goes to the TCP path and is stored with CTChatMessageDbStore.
 * HTTP sends pass through a queue and a callback map keyed by local id, both created in doOnStart.
 * Each HTTP reply updates the stored record, reports to the callback, dispatches the next queued
 * message and logs timing metrics. File and video uploads are tracked in static per-local-id
 * structures and announced on EventBus, so a repeat send of the same local id attaches to the
 * running upload instead of starting another.
 */
package ctrip.android.imlib.sdk.msg;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageStatus;
import ctrip.android.imlib.sdk.cos.CosManager;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMFileUploadEvent;
import ctrip.android.imlib.sdk.manager.IMConnectManager;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMCardMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMVideoMessage;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.support.CtripFileUploader;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.FileUtil;
import ctrip.android.imlib.sdk.utils.ImageUtil;
import ctrip.android.imlib.sdk.utils.MessageUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides doOnStart and reset from IMManager; doOnStart must have run before any HTTP send or
 * reset, because both use the collections it creates.
 */
public class IMSendMessageManager extends IMManager {
    /**
     * Maps a local id to the uploader running its file or video upload, shared across all callers.
     * It is created lazily by updateUploadStatus and read by getCurrentInstance, so a repeat send
     * can swap callbacks on the live upload.
     */
    public static Map<String,CtripFileUploader> fileUploadingInstance;
    /**
     * Local ids whose file or video upload is in flight. updateUploadStatus keeps each id at most
     * once and isUploading reads it. The list is null until the first status update.
     */
    public static List<String> fileUploadingList;
    private IMLogger logger = IMLogger.getLogger(IMSendMessageManager.class);

    /**
     * Messages waiting for the HTTP post. sendMessageWithHttpPipe adds to it; only
     * sendChatMessageQueue removes from it, one message per call.
     */
    private ConcurrentLinkedQueue<IMMessage> chatQueue;
    /**
     * Keyed by local id, so a second send of the same local id replaces the earlier callback. An
     * entry is removed once its callback has been told the outcome. ConcurrentHashMap rejects null
     * values, so a null callback is not stored.
     */
    private ConcurrentHashMap<String, IMSendMessageCallBack> chatCallBacks;
    /**
     * Tags returned by each asynchronous HTTP send, appended in sendHttpMessage; the list is
     * created on the first send.
     */
    private List<String> requestTagList;

    /**
     * Returns the single instance built when the class initialises.
     */
    public static IMSendMessageManager instance()
    {
        return inst;
    }

    /**
     * Builds the HTTP queue and callback map fresh, so calling it again discards anything queued
     * or registered.
     */
    @Override public void doOnStart()
    {
        chatQueue = new ConcurrentLinkedQueue<IMMessage>();
        chatCallBacks = new ConcurrentHashMap<String, IMSendMessageCallBack>();
    }

    /**
     * Drops queued HTTP messages and their callbacks without notifying those callbacks.
     */
    @Override public void reset()
    {
        chatQueue.clear();
        chatCallBacks.clear();
    }

    private static IMSendMessageManager inst = new IMSendMessageManager();

    /**
     * Sends over XMPP when the connection is already initialised. Otherwise it asks
     * IMConnectionService to connect and sends once the result is SUCCESS. Any other result, or an
     * exception from getting the manager, connecting or sending, reroutes the message to
     * sendMessageWithHttpPipe with the same callback. In this method the callback is handed on
     * only on the HTTP route.
     */
    public void sendMessageWithTcpPipe(final IMMessage message, final IMSendMessageCallBack callBack)
    {
        logger.d("sendMessageWithTcpPipe in...");

        try
        {
            // Fetched before the connection check so the connect callback below can reuse the same
            // manager; if this throws, the outer catch falls back to HTTP.
            final IMXMPPManager imxmppManager =
                    IMConnectManager.instance().getXmppManager(true);
            if(IMConnectManager.instance().isConnectionInited()){
                imxmppManager.sendMessage(message);
            } else {
                IMSDK.getService(IMConnectionService.class).connect(false,new IMResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object o, Exception e) {
                        try{
                            if(errorCode == ErrorCode.SUCCESS){
                                imxmppManager.sendMessage(message);
                            } else {
                                // The connection attempt failed, so the HTTP pipe takes over,
                                // which also registers the callback.
                                sendMessageWithHttpPipe(message, callBack);
                            }
                        }catch (Exception exception){
                            sendMessageWithHttpPipe(message, callBack);
                        }
                    }
                });
            }
        }
        catch (Exception exception)
        {
            sendMessageWithHttpPipe(message, callBack);
        }
    }

    /**
     * Registers the callback under the message's local id, enqueues the message once and kicks the
     * queue. The in-queue time is stamped only on first enqueue, so a repeat call for a message
     * still queued keeps the original wait start used by sendHttpMessage's timing.
     */
    public void sendMessageWithHttpPipe(IMMessage message, IMSendMessageCallBack callback)
    {
        logger.d("sendMessageWithHttpPipe in...");

        if(callback != null){
            chatCallBacks.put(message.getLocalId(), callback);
        }
        // contains relies on IMMessage equality. A message already queued is not added twice, but
        // it still triggers a dispatch below.
        if(!chatQueue.contains(message)){
            message.setHttpInQueueTime(System.currentTimeMillis());
            chatQueue.add(message);
        }

        // Dispatch happens right away, so the message just queued can go out at once if it is at
        // the head.
        sendChatMessageQueue();
    }


    /**
     * Takes at most one message from the head and posts it; an empty queue makes this a no-op. It
     * runs after each enqueue and after every HTTP reply, successful or not, so the queue drains
     * one message per trigger.
     */
    private void sendChatMessageQueue()
    {
        if(!chatQueue.isEmpty())
        {
            IMMessage message = chatQueue.poll();
            // poll returns null if another thread emptied the queue between isEmpty and poll.
            if( null != message )
            {
                sendHttpMessage(message);
            }
        }
    }

    /**
     * Builds the POST body for the send endpoint. msgType and biztype pass through Integer.valueOf
     * on the strings from MessageUtil and getBizType, so a non-numeric value throws
     * NumberFormatException here. type is chat or groupchat and stays empty for any other
     * conversation type; subject is always empty.
     */
    private HashMap<String, Object> httpRequestWithMessage(IMMessage ctChatMessage)
    {
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("localId", ctChatMessage.getLocalId());
        requestParams.put("localTimeStamp", ctChatMessage.getSentTime());
        requestParams.put("partnerJid", ctChatMessage.getPartnerJId());
        requestParams.put("msgType", Integer.valueOf(MessageUtil.getXmppMessageType(ctChatMessage)));
        String messageBody = MessageUtil.getXmppMessageBody(ctChatMessage, true);
        requestParams.put("messageBody", messageBody);

        String type = "";
        if (ctChatMessage.getConversationType() == ConversationType.CHAT) {
            type = "chat";
        } else if (ctChatMessage.getConversationType() == ConversationType.GROUP_CHAT) {
            type = "groupchat";
        }
        requestParams.put("type", type);
        requestParams.put("biztype", Integer.valueOf(ctChatMessage.getBizType()));
        requestParams.put("subject", "");
        // Reuses the XMPP client resource constant for the resource field.
        requestParams.put("resource", XMPPTCPConnectionConfiguration.CLIENT_RESOURCE);
        requestParams.put("threadId",ctChatMessage.getThreadId());
        return requestParams;
    }

    /**
     * Collects the fields reported with each send metric. msgId starts as the local id and is
     * replaced by the server id, or null, once a reply arrives; errorCode and error are added
     * later when the outcome calls for them.
     */
    private Map<String,String> initUBTActionParams(IMMessage ctChatMessage){
        Map<String,String> userInfo=new HashMap<String,String>();
        userInfo.put("msgId",ctChatMessage.getLocalId());
        userInfo.put("sendType","http");
        userInfo.put("bizType",ctChatMessage.getBizType());
        userInfo.put("msgFrom",ctChatMessage.getSenderJId());
        userInfo.put("msgTo",ctChatMessage.getPartnerJId());
        userInfo.put("type",MessageUtil.getXmppMessageType(ctChatMessage));
        return userInfo;
    }

    /**
     * Posts one message with a 15000 ms timeout and handles the reply asynchronously. The callback
     * for its local id is looked up now, so a callback registered after dispatch is not seen by
     * this request. On reply the stored record is updated, the callback is told SENT or ERROR and
     * removed, the next queued message is dispatched and metrics are logged.
     */
    private void sendHttpMessage(final IMMessage ctChatMessage)
    {
        logger.d("sendHttpMessage in...");

        // Start of the HTTP leg, captured before the post so the reply handler can separate queue
        // wait from request time.
        long httpStartTime = System.currentTimeMillis();
        String url = IMUrlConfig.getSendHttpMessageUrl();
        final HashMap<String, Object> requestParams = httpRequestWithMessage(ctChatMessage);
        IMSendMessageCallBack chatCallBack = null;
        // The containsKey guard adds only the null check on the map itself, since get already
        // returns null for a missing key.
        if(chatCallBacks != null && chatCallBacks.containsKey(ctChatMessage.getLocalId())){
            chatCallBack = chatCallBacks.get(ctChatMessage.getLocalId());
        }

        final IMSendMessageCallBack callBack = chatCallBack;
        final Map<String,String> userInfo=initUBTActionParams(ctChatMessage);
        String requestTag =
                IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
                    @Override public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception e)
                    {
                        // Worked timing: queued at 1000, posted at 1200 and answered at 1500 gives
                        // httpWaitTime 200 and httpSendInterval 300, logged as 0.3 s. With a TCP
                        // send time of 800, sendInterval is 1500 - 200 - 800 = 500, logged as 0.5
                        // s.
                        long httpEndTime = System.currentTimeMillis();
                        long httpWaitTime = httpStartTime - ctChatMessage.getHttpInQueueTime();
                        long sendInterval = httpEndTime - httpWaitTime - ctChatMessage.getTcpSendTimeTime();
                        long httpSendInterval = (httpEndTime - httpStartTime);

                        // A transport success with a null body falls to the failure branch below.
                        if ((errorCode == ErrorCode.SUCCESS) && (jsonObject != null))
                        {
                            logger.d("sendHttpMessage response");

                            boolean success =false ;
                            String errMsg="" ;
                            int errCode =0 ;
                            // Starts at ERROR and becomes SENT only when the reply is judged
                            // successful, so a reply judged unsuccessful stores and reports ERROR.
                            MessageStatus status = MessageStatus.ERROR;

                            String mID=null;
                            // Falls back to the local send time as text; the server's
                            // msgCreateTime replaces it on success.
                            String creatTime = ctChatMessage.getSentTime()+"";
                            try
                            {
                                JSONObject resonseStatus =  jsonObject.optJSONObject("status");
                                // A reply without a status object counts as success outright.
                                if(resonseStatus == null)
                                {
                                    success = true ;
                                }
                                else
                                {
                                    // A missing msg or code defaults to a generic message and 0,
                                    // and code 0 then counts as success for both chat and group
                                    // chat.
                                    errMsg = resonseStatus.optString("msg","send message error");
                                    errCode = resonseStatus.optInt("code",0);
                                    // besides 0, code 2 counts as success for chats and code 3 for group chats
                                    if(ctChatMessage.getConversationType() == ConversationType.CHAT
                                            && ( errCode == 2
                                            || errCode == 0 ) ) {
                                        success = true ;
                                    } else if(ctChatMessage.getConversationType() ==
                                            ConversationType.GROUP_CHAT
                                            && ( errCode == 3
                                            || errCode == 0 ) ) {
                                        success = true ;
                                    }
                                }
                                if( success)
                                {
                                    status = MessageStatus.SENT ;
                                    // getString throws JSONException when the key is missing; the
                                    // catch below only prints it, and the finally block still
                                    // runs.
                                    mID=jsonObject.getString("msgId");
                                    creatTime = jsonObject.getString("msgCreateTime");
                                }
                                // From here on the metrics carry the server message id, or null
                                // when the send was not judged successful.
                                userInfo.put("msgId",mID);
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            finally {
                                // Positional values for updateRecordForConversationId: server id,
                                // creation time, then status value, with the record found by
                                // partner jid and local id. This block runs whether or not parsing
                                // threw.
                                List<String> params=new ArrayList<String>();
                                params.add(mID);
                                params.add(creatTime);
                                params.add(status.getValue()+"");
                                CTChatMessageDbStore.instance().updateRecordForConversationId(ctChatMessage.getPartnerJId(),
                                        ctChatMessage.getLocalId(), params);

                                if (null != callBack)
                                {
                                    if( status == MessageStatus.SENT ){
                                        // On success the message takes the server id before the
                                        // callback sees it.
                                        ctChatMessage.setMessageId(mID);
                                        ctChatMessage.setSendStatus(MessageSendStatus.SENT);
                                        callBack.onSent(ctChatMessage, MessageSendStatus.SENT, "send message success");
                                    }
                                    else {
                                        ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                                        callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "--request response data error");
                                    }
                                    // Removed after onSent so the entry is gone once the outcome
                                    // is delivered; a message sent without a callback leaves
                                    // nothing to remove.
                                    chatCallBacks.remove(ctChatMessage.getLocalId());
                                }
                                // Dispatches the next queued message before metrics are written,
                                // keeping the queue moving one reply at a time.
                                sendChatMessageQueue();

                                // Error fields are added for any nonzero code, including the
                                // success codes 2 and 3.
                                if(errCode != 0){
                                    userInfo.put("errorCode",errCode+"");
                                    userInfo.put("error",errMsg);
                                }

                                // Runs after every reply that had a body, whatever its status
                                // code.
                                IMXMPPManager.instance().checkConnection();
                                // Both metrics are logged whenever a body arrived, whatever its
                                // status code; durations are converted from milliseconds to
                                // seconds.
                                CtripActionLogUtil.logMonitor("o_imtcp_send_success",sendInterval / 1000.0,userInfo);
                                CtripActionLogUtil.logMonitor("o_im_http_send_success_tcpretry",httpSendInterval / 1000.0,userInfo);
                            }


                            return;
                        }
                        else
                        {
                            logger.d("sendHttpMessage onFailure");

                            // On a network-level failure only the status column is set to ERROR,
                            // leaving the server id and time untouched.
                            CTChatMessageDbStore.instance()
                                    .updateLocalMesssageExtendStatusForConversationAndLocalID(ctChatMessage
                                            .getPartnerJId(), ctChatMessage.getLocalId(), MessageStatus.ERROR.getValue());
                            if (null != callBack)
                            {
                                ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                                callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "net error");
                                chatCallBacks.remove(ctChatMessage.getLocalId());
                            }
                            // Dispatches the next queued message even after a failure, so one
                            // failed request does not stall the queue.
                            sendChatMessageQueue();
                            // A null exception is recorded as an empty error string.
                            userInfo.put("error",e == null ? "" : e.toString());
                            CtripActionLogUtil.logMonitor("o_imtcp_send_fail",sendInterval / 1000.0,userInfo);
                            CtripActionLogUtil.logMonitor("o_im_http_send_fail_tcpretry",httpSendInterval / 1000.0,userInfo);
                        }
                    }
                },15000);
        // The tag list is created on first use, and every send appends its request tag.
        if(requestTagList == null){
            requestTagList = new ArrayList<String>();
        }
        requestTagList.add(requestTag);
    }

    /**
     * Writes a send-time trace with user info, message id, type, begin time, total time and status
     * text. Any exception while building the JSON is swallowed, so logging never disrupts the
     * caller.
     */
    private void writeLogIM(IMMessage chatMessage,String mid,long beginTime,long totalTime,String info) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userinfo", CTChatLogWriteUtil.logUserInfo());
            jsonObject.put("msgId",mid);
            jsonObject.put("msgType", MessageUtil.stringVaueOfMsgType(chatMessage));
            jsonObject.put("beginTime",beginTime);
            jsonObject.put("totalTime",totalTime);
            jsonObject.put("status",info);
            CtripActionLogUtil.logTrace("im_native_sendmassegetime",jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Sends a typing status over XMPP. Unlike the message path it checks isConnected. When not
     * connected it connects and then sends whatever the connection result was. Failures are only
     * printed, with no HTTP fallback.
     */
    public void sendTypingMessageToUserId(final String jid, final int status){
        logger.d("sendTypingStatus in... & targetId = " + jid + ", inputStatus = " + status);
        try
        {
            final IMXMPPManager imxmppManager =
                    IMConnectManager.instance().getXmppManager(true);
            if(IMConnectManager.instance().isConnected()){
                imxmppManager.sendTypingMessageToUserId(jid, status);
            } else {
                IMSDK.getService(IMConnectionService.class).connect(false,new IMResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object o, Exception e) {
                        try{
                            imxmppManager.sendTypingMessageToUserId(jid, status);
                        }catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Asks the server to revoke a sent message. A null message or a message id of "-1" is rejected
     * at once with EXCEPTION and a message param error. On SUCCESS the stored record, found by
     * partner jid and server message id, becomes MINEREVOKE and the message is marked SELF_REVOKE.
     * The callback receives the server's error code in every case.
     */
    public void revokeMessage(final IMMessage message,final IMResultCallBack<IMMessage> resultCallBack){
        if(message != null && !"-1".equals(message.getMessageId())){
            String url = IMUrlConfig.getRevokeMessageURL();
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("messageId",message.getMessageId());
            requestParams.put("partnerId",message.getPartnerJId());
            boolean isGroupChat = false;
            isGroupChat = message.getConversationType() == ConversationType.GROUP_CHAT;
            requestParams.put("chatType",isGroupChat ? "groupchat" : "chat");

            IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
                @Override
                public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                    if(errorCode == ErrorCode.SUCCESS){
                        CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(message.getPartnerJId(), message.getMessageId(), MessageStatus.MINEREVOKE.getValue());
                        message.setSendStatus(MessageSendStatus.SELF_REVOKE);
                    }
                    if(resultCallBack != null) {
                        resultCallBack.onResult(errorCode, message, exception);
                    }
                }
            },15*1000);
        } else {
            if(resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION,message,new Exception("message param error"));
            }
        }
    }

    /**
     * Validates the message and its card content. It sends directly when getImageBase64 is empty;
     * otherwise it treats that value as a local image path to upload first. The content must be an
     * IMCardMessage, or the cast throws ClassCastException.
     */
    public void sendCardMessage(IMMessage message,IMSendMessageCallBack callBack){
        logger.d("sendCardMessage in...");
        if(message == null){
            logger.e("sendCardMessage exception with null message");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        IMCardMessage cardMessage = (IMCardMessage)message.getContent();
        if(cardMessage == null){
            logger.e("sendCardMessage exception with null message content");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
            }
            return;
        }

        String base64Img = cardMessage.getImageBase64();
        if(TextUtils.isEmpty(base64Img)){
            sendMessageWithTcpPipe(message, callBack);
        } else {
            if(base64Img.startsWith("file://")){
                base64Img = base64Img.substring("file://".length());
            }
            uploadAndSendCarMessage(message, base64Img, callBack);
        }
    }

    /**
     * Uploads the card's image as a one-element list. On success the remote path becomes both the
     * image URL and the click URL, the message is sent over the TCP path, and it is then inserted
     * into the store. An upload failure, a result list of the wrong size or an exception reports
     * ERROR and marks the stored record ERROR.
     */
    private void uploadAndSendCarMessage(final IMMessage message,final String imageLocalPath, final IMSendMessageCallBack resultCallback)
    {
        logger.d("uploadAndSendCarMessage in...");
        List<String> pics = new ArrayList<String>();
        pics.add(imageLocalPath);

        // Expected result count; complete() accepts only a list of exactly this size, here 1.
        final int completeCount = pics.size();
        CosManager.instance().uploadImageFileList(pics, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                logger.d("uploadAndSendCarMessage & uploadImage process--uploadResult-" + info.uploadResult);
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                logger.d("uploadAndSendCarMessage & uploadImage  complete--infoList-" + (infoList == null ? null : infoList.size()));

                if (null != infoList && completeCount == infoList.size())
                {
                    try
                    {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult)
                        {
                            ImageUtil.getImageOpts(imageLocalPath);
                            ImageUtil.getThumbnailSizeForServer(imageLocalPath);
                            final String servicePath = infoList.get(0).remoteFilePath;
                            logger.d( "uploadPicture complete and servicePath---" + servicePath);

                            IMCardMessage cardMessage = (IMCardMessage)message.getContent();
                            cardMessage.setImageUrl(servicePath);
                            cardMessage.setClickUrl(servicePath);
                            message.setContent(cardMessage);

                            // The send starts before the store insert, and the sent message
                            // already carries the remote URLs set just above.
                            sendMessageWithTcpPipe(message, resultCallback);
                            CTChatMessageDbStore.instance().insertMessage(message);
                        }
                        else
                        {
                            logger.d( "uploadPicture onFailure:--uploadResultInfo.uploadResult: false");
                            message.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure:--uploadResultInfo.uploadResult: false");

                            doSendMessageFailed(message);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.d( "uploadPicture onFailure:--parse image upload exception:");
                        message.setSendStatus(MessageSendStatus.ERROR);
                        resultCallback.onSent(message, MessageSendStatus.ERROR,
                                "uploadPicture onFailure:--parse image upload exception:");
                        doSendMessageFailed(message);
                    }

                }
                else
                {
                    logger.d( "uploadPicture onFailure: image upload return null list");
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure: image upload return null list");
                    doSendMessageFailed(message);
                }
            }
        });
    }

    public void sendImageMessage(IMMessage message,IMSendMessageCallBack callBack){
        logger.d("sendImageMessage in...");
        if(message == null){
            logger.e("sendImageMessage exception with null message");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        IMImageMessage imageMessage = (IMImageMessage)message.getContent();
        if(imageMessage == null){
            logger.e("sendCardMessage exception with null message content");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
            }
            return;
        }

        String serverOriginUrl = imageMessage.getImageUrl();
        String serverThumbUrl = imageMessage.getThumbUrl();
        // True only when both URLs are non-empty and pass StringUtil.isUrl; one bad or missing URL
        // sends the message into the upload checks.
        if(!(TextUtils.isEmpty(serverOriginUrl) || !StringUtil.isUrl(serverOriginUrl) || TextUtils.isEmpty(serverThumbUrl) || !StringUtil.isUrl(serverThumbUrl))){
            logger.d("valid online image , just send message directly");
            sendMessageWithTcpPipe(message, callBack);
            return;
        }

        logger.d("invalid online image , check whether need upload image");
        String imageUrl = imageMessage.getImageUrl();
        String thumbUrl = imageMessage.getThumbUrl();
        String originImagePath = imageMessage.getImagePath();

        if (!TextUtils.isEmpty(imageUrl)) {
            logger.d("imageMessageContent's online imageUrl is not null");
            if (imageUrl.startsWith("file://")) {
                logger.d("start upload image");
                callBack.onSent(message, MessageSendStatus.SENDING,"sending...");
                imageUrl = imageUrl.substring(7);
                thumbUrl = thumbUrl.substring(7);
                uploadAndSendImageMessage(message, imageUrl, thumbUrl, callBack);
            } else {
                try {
                    logger.d("send message directly");
                    callBack.onSent(message, MessageSendStatus.SENDING,"sending...");
                    // The local id must be non-empty and not "-1"; otherwise nothing is sent and
                    // the callback has only seen SENDING.
                    if( !TextUtils.isEmpty(message.getLocalId()) && !"-1".equals(message.getLocalId()) ){
                        sendMessageWithTcpPipe(message, callBack);
                    }
                } catch (Exception e) {
                    logger.e("throw exception; message = " + e.getMessage());
                    message.setSendStatus(MessageSendStatus.ERROR);
                    callBack.onSent(message, MessageSendStatus.ERROR,"sendMessage onFailure:--exception:"+e.getMessage());
                    doSendMessageFailed(message);
                }
            }
        } else if (TextUtils.isEmpty(originImagePath))
        {
            logger.d("both online imageUrl and localImagePath is invalid");
            message.setSendStatus(MessageSendStatus.ERROR);
            callBack.onSent(message, MessageSendStatus.ERROR, "图片地址为空");
            doSendMessageFailed(message);
        }else {
            logger.d("imageMessageContent's localImagePath is not null");
            // /storage/emulated/0/im/imgTmp1499155654003/upload_img_1499155654003.jpg
            String timestamp = String.valueOf(System.currentTimeMillis());
            // For a media type ending in image/gif, thumbnail creation and recompression are both
            // skipped, so the original file serves as thumbnail and upload image.
            String mediaType = ImageUtil.getMediaType(originImagePath);
            // 生成缩略图
            String thumbnailPath = mediaType.endsWith("image/gif") ? originImagePath : ImageUtil.createThumbnail( originImagePath, ( ImageUtil.FILDER_PATH + File.separator + "im" + File.separator + "imgTmp" + timestamp + File.separator + "thumbnail_img_" + timestamp + ".jpg") );
            // 压缩原图
            String uploadImagePath = mediaType.endsWith("image/gif") ? originImagePath : ImageUtil.createUploadImage( originImagePath, ( ImageUtil.FILDER_PATH + File.separator + "im" + File.separator + "imgTmp" + timestamp + File.separator + "upload_img_" + timestamp + ".jpg"), 204800 );
            // Thumbnail dimensions are read from the file just produced, or from the GIF itself,
            // and stored on the content.
            BitmapFactory.Options options = ImageUtil.getImageOpts( thumbnailPath );

            imageMessage.setThumbUrl(  "file://" + thumbnailPath  );
            imageMessage.setImageUrl( "file://" + uploadImagePath );
            imageMessage.setImagePath( uploadImagePath  );
            imageMessage.setThumbPath( thumbnailPath );
            imageMessage.setThumbWidth( options.outWidth );
            imageMessage.setThumbHeight( options.outHeight );
            message.setContent(imageMessage);
            // The message is stored before uploading so it exists locally while the upload runs; a
            // failed insert aborts without uploading.
            boolean success = CTChatMessageDbStore.instance().insertMessage( message );
            if (success)
            {
                logger.d("sending message");

                callBack.onSent(message, MessageSendStatus.SENDING,"sending...");
                uploadAndSendImageMessage(message, uploadImagePath, thumbnailPath, callBack);
            }
            else
            {
                logger.d("insert message to local db failed");

                message.setSendStatus(MessageSendStatus.ERROR);
                callBack.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
                doSendMessageFailed(message);
            }
        }
    }

    /**
     * Uploads the prepared image. On success the remote path becomes the image URL and a thumbnail
     * URL is derived from it. The message is then sent over the TCP path, the thumbnail sizes are
     * set and the message is stored. Any failure reports ERROR and marks the record.
     */
    private void uploadAndSendImageMessage(final IMMessage message,final String imageOriginUrl, final String imageThumbUrl, final IMSendMessageCallBack resultCallback)
    {
        logger.d("uploadAndSendImageMessage in...");
        List<String> pics = new ArrayList<String>();
        pics.add(imageOriginUrl);

        final int completeCount = pics.size();
        CosManager.instance().uploadImageFileList(pics, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                if(info != null){
                    logger.d("uploadAndSendImageMessage & uploadImage process--uploadResult-" + info.uploadResult);
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                if (null != infoList && completeCount == infoList.size())
                {
                    logger.d("uploadAndSendImageMessage & uploadImage  complete--infoList-" + infoList.size());
                    try
                    {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult)
                        {
                            BitmapFactory.Options options = ImageUtil.getImageOpts(imageThumbUrl);
                            // Size text from ImageUtil for the thumbnail, spliced into the remote
                            // path below.
                            String size = ImageUtil.getThumbnailSizeForServer(imageThumbUrl);
                            String thumbnailUrlBody = null;
                            final String servicePath = infoList.get(0).remoteFilePath;
                            logger.d( "uploadPicture complete and servicePath---" + servicePath);

                            // With no dot in the remote path no thumbnail URL is built, and the
                            // thumb URL is set to null.
                            if(!TextUtils.isEmpty(servicePath) && !(TextUtils.isEmpty(servicePath)) && servicePath.contains("."))
                            {
                                int dotIndex = servicePath.lastIndexOf(".");
                                // Inserts the size text before the last dot: with remote path
                                // img/abc.jpg and size _s, the thumbnail URL is img/abc_s.jpg.
                                thumbnailUrlBody = servicePath.substring(0, dotIndex) + size + servicePath.substring(dotIndex, servicePath.length());
                                logger.d( "uploadPicture  complete and thumbnailUrlBody---" + thumbnailUrlBody);
                            }

                            IMImageMessage imageMessage = (IMImageMessage)message.getContent();
                            imageMessage.setImageUrl(servicePath);
                            imageMessage.setThumbUrl(thumbnailUrlBody);
                            message.setContent(imageMessage);
                            sendMessageWithTcpPipe(message, resultCallback);
                            // The dimensions are set on the same content object after the send
                            // call and before the store insert, so the stored row includes them.
                            imageMessage.setThumbWidth(options.outWidth);
                            imageMessage.setThumbHeight(options.outHeight);
                            CTChatMessageDbStore.instance().insertMessage(message);
                        }
                        else
                        {
                            logger.d( "uploadPicture onFailure:--uploadResultInfo.uploadResult: false");
                            message.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure:--uploadResultInfo.uploadResult: false");
                            doSendMessageFailed(message);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.d( "uploadPicture onFailure:--parse image upload exception:");
                        message.setSendStatus(MessageSendStatus.ERROR);
                        resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure:--parse image upload exception:");
                        doSendMessageFailed(message);
                    }

                }
                else
                {
                    logger.d( "uploadPicture onFailure: image upload return null list");
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "uploadPicture onFailure: image upload return null list");
                    doSendMessageFailed(message);
                }
            }
        });
    }

    /**
     * Marks the stored record ERROR by partner jid and local id. The media paths use it once a
     * message has passed the null checks but cannot be sent.
     */
    private void doSendMessageFailed(IMMessage message)
    {
        logger.d("doSendMessageFailed in ...");
        CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndLocalID(message.getPartnerJId(), message.getLocalId(),MessageStatus.ERROR.getValue());
    }

    /**
     * Validates the voice message, which needs content with a positive duration. A valid remote
     * URL sends it at once; otherwise a local path is required and uploaded. Failures after the
     * null checks report ERROR and mark the record.
     */
    public void sendAudioMessage(IMMessage message, IMSendMessageCallBack callBack) {
        logger.d("sendAudioMessage in...");
        if(message == null){
            logger.e("sendAudioMessage exception with null message");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        IMAudioMessage audioMessage = (IMAudioMessage)message.getContent();
        if(audioMessage == null){
            logger.e("sendCardMessage exception with null message content");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
            }
            return;
        }

        int duration = audioMessage.getDuration();
        // A zero or negative duration fails the send before any URL is examined.
        if (duration <= 0)
        {
            logger.d( "音频时间 <= 0");
            callBack.onSent(message, MessageSendStatus.ERROR, "音频时间<=0");
            doSendMessageFailed(message);
            return;
        }

        String serverOriginUrl = audioMessage.getUrl();
        // Sends directly when the URL is non-empty and passes isUrl; anything else needs a local
        // file.
        if(!(TextUtils.isEmpty(serverOriginUrl) || !StringUtil.isUrl(serverOriginUrl))){
            logger.d("valid audio online url and duration, send message directly。");
            sendMessageWithTcpPipe(message, callBack);
            return;
        }

        String audioLocalPath = audioMessage.getPath();
        if (TextUtils.isEmpty(audioLocalPath))
        {
            logger.d("both audio online and local url invalid");
            callBack.onSent(message, MessageSendStatus.ERROR, "音频时间<=0");
            doSendMessageFailed(message);
            return;
        }

        uploadAndSendAudioMessage(message, callBack);
    }

    /**
     * Uploads the voice file as a one-element list. On success the remote path becomes the URL and
     * its file name is taken from that path; the message is then sent and stored.
     */
    private void uploadAndSendAudioMessage(final IMMessage message, final IMSendMessageCallBack callBack)
    {
        logger.d("uploadAndSendAudioMessage in...");
        IMAudioMessage audioMessage = (IMAudioMessage)message.getContent();
        List<String> files = new ArrayList<String>();
        files.add(audioMessage.getPath());

        final int completeCount = files.size();
        CosManager. instance().uploadVoiceFileList(files, new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                if(info != null){
                    logger.d("uploadAndSendAudioMessage & uploadVoice process--uploadResult-" + info.uploadResult);
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {
                if (null != infoList && completeCount == infoList.size())
                {
                    logger.d("uploadAndSendAudioMessage & uploadVoice complete--infoList-" + infoList.size());
                    try
                    {
                        CtripFileUploader.UploadResultInfo uploadResultInfo = infoList.get(0);
                        if (uploadResultInfo.uploadResult)
                        {
                            final String servicePath = uploadResultInfo.remoteFilePath;
                            IMAudioMessage audioMessage = (IMAudioMessage)message.getContent();
                            audioMessage.setUrl(servicePath);
                            // The file name comes from the remote path, not the local one.
                            audioMessage.setFileName(FileUtil.getFileName(servicePath));
                            logger.d("uploadVoice complete and servicePath---" + servicePath);

                            message.setContent(audioMessage);
                            sendMessageWithTcpPipe(message, callBack);
                            CTChatMessageDbStore.instance().insertMessage( message);
                        }
                        else
                        {
                            logger.d("uploadVoice onFailure:--uploadResultInfo.uploadResult: false");
                            message.setSendStatus(MessageSendStatus.ERROR);
                            callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure:--uploadResultInfo.uploadResult: false");
                            doSendMessageFailed(message);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.d("uploadVoice onFailure:--exception:"+e.getMessage());
                        message.setSendStatus(MessageSendStatus.ERROR);
                        callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure:--exception:" + e.getMessage());
                        doSendMessageFailed(message);
                    }
                }
                else
                {
                    logger.d( "uploadAudio onFailure: audio upload return null list");
                    message.setSendStatus(MessageSendStatus.ERROR);
                    callBack.onSent(message, MessageSendStatus.ERROR, "uploadVoice onFailure");
                    doSendMessageFailed(message);
                }
            }
        });
    }

    /**
     * Follows the same shape as the voice path, with a positive file size in place of duration and
     * getFileUrl and getFilePath as the remote and local sources.
     */
    public void sendFileMessage(IMMessage message, IMSendMessageCallBack callBack) {
        logger.d("sendFileMessage in...");
        if(message == null){
            logger.e("sendFileMessage exception with null message");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        IMFileMessage fileMessage = (IMFileMessage) message.getContent();
        if(fileMessage == null){
            logger.e("sendFileMessage exception with null message content");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
            }
            return;
        }

        long fileSize = fileMessage.getFileSize();
        if (fileSize <= 0)
        {
            logger.d( "文件size <= 0");
            callBack.onSent(message, MessageSendStatus.ERROR, "文件size <= 0");
            doSendMessageFailed(message);
            return;
        }

        String serverOriginUrl = fileMessage.getFileUrl();
        if(!(TextUtils.isEmpty(serverOriginUrl) || !StringUtil.isUrl(serverOriginUrl))){
            logger.d("valid file online url and duration, send message directly。");
            sendMessageWithTcpPipe(message, callBack);
            return;
        }

        String fileLocalPath = fileMessage.getFilePath();
        if (TextUtils.isEmpty(fileLocalPath))
        {
            logger.d("both audio online and local url invalid");
            callBack.onSent(message, MessageSendStatus.ERROR, "音频时间<=0");
            doSendMessageFailed(message);
            return;
        }

        uploadAndSendFileMessage(message, callBack);
    }

    /**
     * The outcome is handled in process(), and complete() does nothing. process first clears the
     * upload status for the local id. On success it sets the remote file URL, sends and stores; on
     * failure it reports ERROR.
     */
    private void uploadAndSendFileMessage(final IMMessage message, final IMSendMessageCallBack callBack){
        logger.d("uploadAndSendFileMessage in...");
        IMFileMessage fileMessage = (IMFileMessage)message.getContent();
        List<String> files = new ArrayList<String>();
        files.add(fileMessage.getFilePath());

        CtripFileUploader.UploadFileListCallBack fileCallBack = new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                // Cleared before the result is checked, so the uploading flag and its event go off
                // for success and failure alike.
                updateUploadStatus(message.getLocalId(),false,null);
                if(info != null && info.uploadResult){
                    logger.d("uploadAndSendFileMessage & uploadFile process--uploadResult-" + info.uploadResult);
                    final String servicePath = info.remoteFilePath;
                    IMFileMessage audioMessage = (IMFileMessage)message.getContent();
                    audioMessage.setFileUrl(servicePath);
                    logger.d("uploadAndSendFileMessage complete and servicePath---" + servicePath);

                    message.setContent(audioMessage);
                    sendMessageWithTcpPipe(message, callBack);
                    CTChatMessageDbStore.instance().insertMessage( message);
                }else{
                    logger.d("uploadAndSendFileMessage onFailure:--uploadResultInfo.uploadResult: false");
                    message.setSendStatus(MessageSendStatus.ERROR);
                    callBack.onSent(message, MessageSendStatus.ERROR, "uploadAndSendFileMessage onFailure:--uploadResultInfo.uploadResult: false");
                    doSendMessageFailed(message);
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {

            }
        };

        // A second send of a local id that is still uploading swaps the new callback into the
        // running uploader and returns, so no second upload starts. If no uploader is registered,
        // the upload starts afresh.
        if(isUploading(message.getLocalId())){
            CtripFileUploader instance = getCurrentInstance(message.getLocalId());
            if(instance != null){
                logger.d("uploadAndSendFileMessage & updateCallBack");
                instance.updateCallBack(fileCallBack);
                return;
            }
        }

        // Registers the uploader under the local id and posts the uploading event; process() later
        // removes both.
        CtripFileUploader instance = CosManager. instance().uploadOfficeFileList(files, fileCallBack);
        updateUploadStatus(message.getLocalId(),true,instance);
    }

    /**
     * Records whether a local id is uploading and posts IMFileUploadEvent for each call with a
     * usable id; empty or "-1" ids are ignored without an event. Starting adds the id once and
     * maps it to the uploader; stopping removes both, and stopping an unknown id changes nothing.
     */
    public static void updateUploadStatus(String localId,boolean uploading,CtripFileUploader instance){
        if(TextUtils.isEmpty(localId) || "-1".equals(localId)){
            return;
        }

        // The event goes out before the collections change, even when stopping an id that was
        // never registered.
        EventBus.getDefault().post(new IMFileUploadEvent(localId,uploading));
        if(fileUploadingList == null){
            fileUploadingList = new ArrayList<>();
        }
        if(fileUploadingInstance == null){
            fileUploadingInstance = new HashMap<>();
        }
        if(uploading){
            if(!fileUploadingList.contains(localId)){
                fileUploadingList.add(localId);
            }
            fileUploadingInstance.put(localId,instance);
        } else {
            if(fileUploadingList.contains(localId)){
                fileUploadingList.remove(localId);
            }
            fileUploadingInstance.remove(localId);
        }
    }

    /**
     * Returns the uploader registered for the local id. It returns null for empty or "-1" ids,
     * before any upload was registered, and when the id has no entry.
     */
    public static CtripFileUploader getCurrentInstance(String localId){
        if(TextUtils.isEmpty(localId) || localId.equals("-1") || fileUploadingInstance == null
                || !fileUploadingInstance.containsKey(localId)){
            return null;
        }

        return fileUploadingInstance.get(localId);
    }

    /**
     * True only for a usable local id present in the uploading list; false while that list has
     * never been created.
     */
    public static boolean isUploading(String localId){
        return !(TextUtils.isEmpty(localId) || "-1".equals(localId)) && fileUploadingList != null && fileUploadingList.contains(localId);
    }

    /**
     * Applies the same checks as the file path using the video's size, URL and local path; a
     * message that passes them goes to uploadAndSendVideoMessage.
     */
    public void sendVideoMessage(IMMessage message, IMSendMessageCallBack callBack) {
        logger.d("sendVideoMessage in...");
        if(message == null){
            logger.e("sendVideoMessage exception with null message");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        IMVideoMessage videoMessage = (IMVideoMessage) message.getContent();
        if(videoMessage == null){
            logger.e("sendVideoMessage exception with null message content");
            if(callBack != null){
                callBack.onSent(message, MessageSendStatus.ERROR, "illegal message content  : message content can't be null.");
            }
            return;
        }

        long fileSize = videoMessage.getSize();
        if (fileSize <= 0)
        {
            logger.d( "文件size <= 0");
            callBack.onSent(message, MessageSendStatus.ERROR, "文件size <= 0");
            doSendMessageFailed(message);
            return;
        }

        String serverOriginUrl = videoMessage.getUrl();
        if(!(TextUtils.isEmpty(serverOriginUrl) || !StringUtil.isUrl(serverOriginUrl))){
            logger.d("valid file online url and duration, send message directly。");
            sendMessageWithTcpPipe(message, callBack);
            return;
        }

        String fileLocalPath = videoMessage.getPath();
        if (TextUtils.isEmpty(fileLocalPath))
        {
            logger.d("both audio online and local url invalid");
            callBack.onSent(message, MessageSendStatus.ERROR, "视频时间<=0");
            doSendMessageFailed(message);
            return;
        }

        uploadAndSendVideoMessage(message, callBack);
    }

    /**
     * Handles the result in process() in the same way as the file upload, additionally taking the
     * cover URL from the upload result. An uploader already registered for this local id only
     * gets the new callback; otherwise an upload starts and is registered.
     */
    private void uploadAndSendVideoMessage(final IMMessage message, final IMSendMessageCallBack callBack){
        logger.d("uploadAndSendVideoMessage in...");
        IMVideoMessage videoMessage = (IMVideoMessage)message.getContent();
        List<String> files = new ArrayList<String>();
        files.add(videoMessage.getPath());

        CtripFileUploader.UploadFileListCallBack fileCallBack = new CtripFileUploader.UploadFileListCallBack() {
            @Override
            public void process(CtripFileUploader.UploadResultInfo info) {
                // Cleared first, so the upload is no longer tracked whatever the outcome.
                updateUploadStatus(message.getLocalId(),false,null);
                if(info != null && info.uploadResult){
                    logger.d("uploadAndSendVideoMessage & uploadVideo process--uploadResult-" + info.uploadResult);
                    final String servicePath = info.remoteFilePath;
                    // The upload result also carries a cover URL, stored alongside the video URL.
                    final String coverPath = info.coverUrl;
                    IMVideoMessage videoMessage = (IMVideoMessage)message.getContent();
                    videoMessage.setUrl(servicePath);
                    videoMessage.setCover(coverPath);
                    logger.d("uploadAndSendVideoMessage complete and servicePath---" + servicePath);

                    message.setContent(videoMessage);
                    sendMessageWithTcpPipe(message, callBack);
                    CTChatMessageDbStore.instance().insertMessage( message);
                }else{
                    logger.d("uploadAndSendVideoMessage onFailure:--uploadResultInfo.uploadResult: false");
                    message.setSendStatus(MessageSendStatus.ERROR);
                    callBack.onSent(message, MessageSendStatus.ERROR, "uploadAndSendVideoMessage onFailure:--uploadResultInfo.uploadResult: false");
                    doSendMessageFailed(message);
                }
            }

            @Override
            public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infoList) {

            }
        };

        if(isUploading(message.getLocalId())){
            CtripFileUploader instance = getCurrentInstance(message.getLocalId());
            if(instance != null){
                logger.d("uploadAndSendVideoMessage & updateCallBack");
                instance.updateCallBack(fileCallBack);
                return;
            }
        }

        // Registers the new uploader so a repeat send can find it through getCurrentInstance.
        CtripFileUploader instance = CosManager.instance().uploadVideoFileList(files, fileCallBack);
        updateUploadStatus(message.getLocalId(),true,instance);
    }
}
