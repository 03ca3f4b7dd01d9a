/*
 * Drives a group chat screen whose conversation may be served by a robot, a queue or a human
 * agent, turning service callbacks and event-bus events into view calls. Conversations arrive
 * through getConversation or one of the create and start methods, and each success path goes into
 * setConversation. For B2O chats, and for B2B chats in ROBOT status, setConversation resolves the
 * title and starts checkoutSessionStatus. That check moves the inherited sessionMode field between
 * modes: INQUEUE shows or updates a local queue card and starts a single-thread poller that checks
 * again every five seconds, while ROBOT or INSERVICE removes the card and releases the poller's
 * named executor. Some incoming action codes schedule delayed checks, and the event handlers cover
 * agent transfer, image preview and scoring.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.CommentMessageClickEvent;
import com.ctrip.implus.kit.events.DropOutManualEvent;
import com.ctrip.implus.kit.events.QAMsgAgentClickEvent;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.gallery.GalleryImageBrowser;
import com.ctrip.implus.kit.view.gallery.ImageItem;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadPoolHandler;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Group-specific presenter on top of BaseChatPresenter. It shares conversation, sessionMode,
 * tempMessages, mView and requestMoreMsging with the base class, and keeps its own queue-card
 * state in lastQueueNum and queueCardMessage, which removeQueueCardMessage always resets together.
 */
public class GroupChatPresenter extends BaseChatPresenter{
    /***
     * 会话状态检测线程池的名称
     */
    private static final String EXECUTOR_NAME_CHECK_SESSION_STATUS = "check_session_status";
    /***
     * 排队提示卡片消息的Id
     */
    private static final String QUQUE_CARD_MESSAGE_ID = "queue_card_message_id";

    /***
     * 最后一次的排队数
     */
    private int lastQueueNum = 0;

    /***
     * 排队卡片消息的实例缓存
     */
    private Message queueCardMessage;


    /**
     * Releases the named status-check executor before the base teardown, so a poller started by
     * syncSessionStatus is not left tied to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        ThreadPoolHandler.getInstance().release(EXECUTOR_NAME_CHECK_SESSION_STATUS);
        super.onDestroyView();
    }

    @Override
    public void setConversation(Conversation conversation) {
        // The base class stores the conversation first, because the callbacks below read it back
        // through GroupChatPresenter.this.conversation, not through the parameter.
        super.setConversation(conversation);
        // Only B2O and B2B conversations get a resolved customer title and a session status check;
        // other directions keep whatever the base class set up.
        if(conversation != null && (conversation.getDirection() == ConversationDirection.B2O ||
                conversation.getDirection() == ConversationDirection.B2B)){
            //获取客户名称
            ConversationUtils.getB2B_B2OTitle(conversation, sessionMode, true, new ResultCallBack<GroupMember>() {
                @Override
                public void onResult(StatusCode statusCode, GroupMember value, String msg) {
                    // Title preference is a non-empty remark name, then a non-empty nickname, then
                    // the user id passed through StringUtils.encryptUID. Example: remark "" and
                    // nickname "Amy" give the title "Amy". A null member leaves the title alone
                    // and skips updateTitle.
                    if(value != null){
                        if(StringUtils.isNotEmpty(value.getRemarkName())){
                            GroupChatPresenter.this.conversation.setTitle(value.getRemarkName());
                        }else if(StringUtils.isNotEmpty(value.getUserNickName())){
                            GroupChatPresenter.this.conversation.setTitle(value.getUserNickName());
                        }else{
                            GroupChatPresenter.this.conversation.setTitle(StringUtils.encryptUID(value.getUserId()));
                        }
                        GroupChatPresenter.this.mView.updateTitle(GroupChatPresenter.this.conversation);
                    }
                }
            });
            // A B2B conversation is checked only while its status is ROBOT, but a B2O conversation
            // is always checked, so a B2O chat that is already queued starts polling on entry.
            if(conversation.getDirection() == ConversationDirection.B2B){
                if(conversation.getStatus() == ConversationStatus.ROBOT){
                    checkoutSessionStatus();
                }
            }else{
                checkoutSessionStatus();
            }
        }
    }

    /**
     * Looks in the local store first. Only when that fails does it ask the server for a GROUP
     * conversation with the same partner id. Both paths end in setConversation on success, and
     * only a double failure reports onConversationReady(null).
     */
    @Override
    public void getConversation(final String partnerId) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .getConversation(partnerId, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation value, String msg) {
                        // A SUCCESS status alone is not enough; a null conversation also counts as
                        // not found and falls through to the server request.
                        if(statusCode == StatusCode.SUCCESS && value != null){
                            //会话存在
                            setConversation(value);
                        }else{
                            IMPlusClient.getService(IMPlusConversationService.class)
                                    .requestConversation(ConversationType.GROUP, partnerId, new ResultCallBack<Conversation>() {
                                        @Override
                                        public void onResult(StatusCode statusCode, Conversation value, String msg) {
                                            if(statusCode == StatusCode.SUCCESS && value != null){
                                                //会话存在
                                                setConversation(value);
                                            }else{
                                                //会话不存在
                                                if(mView != null){
                                                    mView.onConversationReady(null);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * On success the new conversation goes through setConversation, and then the GROUP
     * conversation list is requested again to update it. When extra string 1 equals "1", an FAQ AI
     * message is sent at once. A failure or a null conversation calls onConversationNotExist.
     */
    @Override
    public void createChatB2O(String vendorRefId, String serviceType, String threadId, String orderNo, String groupTitle, String pageCode, String extParams) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .createChatB2O(vendorRefId, serviceType, threadId, orderNo, groupTitle, pageCode, extParams, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation value, String msg) {
                        if(statusCode == StatusCode.SUCCESS && value != null){
                            //会话存在
                            setConversation(value);
                            //手动更新列表
                            IMPlusClient.getService(IMPlusConversationService.class)
                                    .requestConversations(ConversationType.GROUP, null);
                            //扩展字段1为"1"时，发送FAQ消息
                            if(StringUtils.isEquals("1", value.getExtraStr1())){
                                sendAIMessage("FAQ", null, "", "FAQ", "", null);
                            }
                        }else{
                            if(mView != null){
                                mView.onConversationNotExist();
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the two create calls, starting a B2C chat only installs the conversation; it neither
     * refreshes the group list nor sends an FAQ message.
     */
    @Override
    public void startChatB2C(String serviceType, String customerUid, String vendorRefId, String threadId, String groupId, String sessionId, String helloScript, String role, String extParams) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .startChatB2C(serviceType, customerUid, vendorRefId, threadId, groupId, sessionId, helloScript, role, extParams, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation value, String msg) {
                        if(statusCode == StatusCode.SUCCESS && value != null){
                            //会话存在
                            setConversation(value);
                        }else{
                            if(mView != null){
                                mView.onConversationNotExist();
                            }
                        }
                    }
                });
    }



    /**
     * Same flow as createChatB2O, with a role argument where that method takes an order number:
     * install, refresh the GROUP list, and send FAQ when extra string 1 is "1".
     */
    @Override
    public void createChatB2B(String vendorRefId, String serviceType, String threadId, String role, String groupTitle, String pageCode, String extParams) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .createChatB2B(vendorRefId, serviceType, threadId, role, groupTitle, pageCode, extParams, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation value, String msg) {
                        if(statusCode == StatusCode.SUCCESS && value != null){
                            //会话存在
                            setConversation(value);
                            //手动更新列表
                            IMPlusClient.getService(IMPlusConversationService.class)
                                    .requestConversations(ConversationType.GROUP, null);
                            //扩展字段1为"1"时，发送FAQ消息
                            if(StringUtils.isEquals("1", value.getExtraStr1())){
                                sendAIMessage("FAQ", null, "", "FAQ", "", null);
                            }
                        }else{
                            if(mView != null){
                                mView.onConversationNotExist();
                            }
                        }
                    }
                });
    }


    /**
     * Asks the chat service for the live session state and drives sessionMode from it. The
     * conversation must be non-null, since its direction and ids are read without a check. Callers
     * are setConversation, the five-second poller, a successful invite and certain incoming
     * messages.
     */
    @Override
    public void checkoutSessionStatus() {
        // B2B conversations carry the customer id in extra string 2; every other direction uses
        // customerUid.
        String customerId = null;//内部客户Id
        if(conversation.getDirection() == ConversationDirection.B2B){
            customerId = conversation.getExtraStr2();
        }else {
            customerId = conversation.getCustomerUid();
        }
        IMPlusClient.getService(IMPlusChatService.class)
                .checkSessionStatus(conversation.getPartnerId(), customerId, new ResultCallBack<SessionStatusInfo>() {
                    @Override
                    public void onResult(StatusCode statusCode, SessionStatusInfo value, String msg) {
                        // A failed request or a null info changes nothing, so the mode, the card
                        // and any running poller stay as they were.
                        if(statusCode == StatusCode.SUCCESS && value != null){
                            String currentMode = value.getMode();
                            boolean isNeedRefreshTitle = false;
                            // The title needs refreshing only when the mode changes into ROBOT or
                            // INSERVICE, compared without case. Example: sessionMode "INQUEUE" and
                            // server mode "inservice" set the flag; entering INQUEUE, or staying
                            // in the same mode, does not.
                            if(!StringUtils.isEqualsIgnoreCase(currentMode, sessionMode)){
                                if(StringUtils.isEqualsIgnoreCase(currentMode, "ROBOT") ||
                                        StringUtils.isEqualsIgnoreCase(currentMode, "INSERVICE")){
                                    isNeedRefreshTitle = true;
                                }
                            }
                            // The mode dispatch below matches exact case. Any mode string other
                            // than ROBOT, INQUEUE or INSERVICE leaves sessionMode, the queue card
                            // and the poller unchanged.
                            if(StringUtils.isEquals("ROBOT", currentMode)){
                                //机器人模式
                                sessionMode = "ROBOT";
                                //删除本地排队提示消息
                                removeQueueCardMessage(false);
                                // Once sessionMode is ROBOT, the poller loop in syncSessionStatus
                                // also stops at its next condition check, because it runs only
                                // while the mode is INQUEUE.
                                ThreadPoolHandler.getInstance().release(EXECUTOR_NAME_CHECK_SESSION_STATUS);
                            }else if(StringUtils.isEquals("INQUEUE", currentMode)){
                                //排队模式
                                sessionMode = "INQUEUE";
                                // The count goes to addQueueCardMessage, which ignores it unless
                                // it differs from the last stored count.
                                int queueNum = value.getQueueNum();
                                // syncSessionStatus runs on every INQUEUE result, including
                                // results triggered by the poller itself. It starts a loop only
                                // when no executor with that name exists yet.
                                addQueueCardMessage(queueNum);
                                //排队就一直监听
                                syncSessionStatus();
                            }else if(StringUtils.isEquals("INSERVICE", currentMode)){
                                //人工服务模式
                                sessionMode = "INSERVICE";
                                //删除本地排队提示消息
                                removeQueueCardMessage(false);
                                ThreadPoolHandler.getInstance().release(EXECUTOR_NAME_CHECK_SESSION_STATUS);
                            }
                            // requestContactInfo pages through the group members and then resolves
                            // the title again, passing the updated sessionMode to getB2B_B2OTitle.
                            if(isNeedRefreshTitle){
                                //获取客户名称
                                requestContactInfo();
                            }
                        }
                    }
                });
    }

    /**
     * Returns true for a CustomSystemMessage whose action is NBZ22 (any case), in every direction
     * except B2O and O2B, without consulting the base filter. All other messages, including null,
     * go to the base filter. A non-null message needs a non-null conversation. addQueueCardMessage
     * also uses this result to choose between refreshing and inserting.
     */
    @Override
    protected boolean messageFilter(Message message) {
        if(message != null &&
                conversation.getDirection() != ConversationDirection.B2O &&
                conversation.getDirection() != ConversationDirection.O2B &&
                message.getContent() instanceof CustomSystemMessage &&
                StringUtils.isEqualsIgnoreCase(((CustomSystemMessage) message.getContent()).getAction(),
                        "NBZ22")){
            return true;
        }
        return super.messageFilter(message);
    }

    /**
     * Handles taps on a QA agent message. An expand tap only swaps the message back into
     * tempMessages at its own index. Any other tap asks for a transfer to a human agent, unless
     * the conversation is FINISH, in which case a toast says the chat has ended.
     */
    @Subscribe
    public void onEvent(QAMsgAgentClickEvent event){
        if(event.isExpandClick){
            //展开点击，替换列表中的该消息
            int position = tempMessages.indexOf(event.message);
            // Removing and re-inserting the same instance at the same index keeps the list order
            // while replacing the element at that position.
            tempMessages.remove(position);
            tempMessages.add(position, event.message);
        }else{
            if(conversation != null && conversation.getStatus() == ConversationStatus.FINISH){
                if(mView != null){
                    mView.showToast(SharkI18NManager.getInstance()
                            .getI18NString(mView.getAppContext(), R.string.key_implus_con_is_finish));
                }
            }else {
                //发送转人工消息
                sendAIMessage("DirectAgent", null, "",
                        "DirectAgent", "", new SendMessageCallBack() {
                            // Only a status other than SENT shows the transfer-failed toast; a
                            // sent request gives no feedback from this callback.
                            @Override
                            public void onSent(Message message, MessageSendStatus code, String msg) {
                                if(code != MessageSendStatus.SENT){
                                    if(mView != null){
                                        mView.showToast(SharkI18NManager.getInstance()
                                                .getI18NString(mView.getAppContext(), R.string.key_implus_transfer_artificial_failed));
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Opens a one-image gallery at position 0 from the tapped URL, which serves as both the small
     * and the large image; an empty URL does nothing.
     */
    @Subscribe
    public void onEvent(QAMsgImageClickEvent event){
        if(StringUtils.isNotEmpty(event.url)){
            List<ImageItem> listImages=new ArrayList<>();
            ImageItem item=new ImageItem();
            item.smallUrl = event.url;
            item.largeUrl = event.url;
            listImages.add(item);
            GalleryImageBrowser.with(mView.getAttachActivity())
                    .setFullScreenMode(false)
                    .setImageList(listImages)
                    .setCurrentPosition(0)
                    .setOnLongClickListener(null)
                    .show(null);
        }
    }

    @Subscribe
    public void onEvent(DropOutManualEvent event){
        // The dialog only asks; the actual queue exit happens in dropOutManual.
        if(mView != null){
            mView.showDropOutDialog();
        }
    }

    /**
     * Builds a score request from a tapped comment card, only in B2O and O2B conversations. Other
     * directions are ignored silently. When scoring is off for the conversation's bizType, a
     * not-supported toast is shown instead.
     */
    @Subscribe
    public void onEvent(CommentMessageClickEvent event){
        if(conversation != null && (conversation.getDirection() == ConversationDirection.B2O ||
        conversation.getDirection() == ConversationDirection.O2B)){
            String bizType = conversation.getBizType();
            boolean isSupportScore = IMPlusSettingManager.getInstance().isSupportScore(bizType);
            if(isSupportScore){
                //是否支持评价
                Message message = event.message;
                if(message != null && message.getContent() instanceof CustomSystemMessage){
                    CustomSystemMessage content = (CustomSystemMessage) message.getContent();
                    // ext is JSON with scoreType, id and sessionId, and id becomes the long
                    // work-sheet id. Example: ext {"scoreType":"A","id":"42","sessionId":"s1"}
                    // gives workSheetId 42, session "s1", assessed false, and the message sender
                    // as the agent.
                    String ext = content.getExt();
                    try{
                        String agentUid = message.getMessageFromId();
                        JSONObject obj = JSON.parseObject(ext);
                        ScoreStatusInfo scoreStatusInfo = new ScoreStatusInfo();
                        scoreStatusInfo.setAgentUid(agentUid);
                        scoreStatusInfo.setScoreType(obj.getString("scoreType"));
                        scoreStatusInfo.setWorkSheetId(StringUtils.toLong(obj.getString("id")));
                        scoreStatusInfo.setSessionId(obj.getString("sessionId"));
                        scoreStatusInfo.setAssessed(false);
                        if(mView != null){
                            mView.showScoreView(scoreStatusInfo, agentUid);
                        }
                        // Returning here skips the failure toast below. That toast is reached only
                        // for a null message, a content that is not a CustomSystemMessage, or a
                        // parse that threw.
                        return;
                    }catch (Exception e){
                        // Any exception is logged and falls through to the score-failed toast.
                        // This includes an ext that does not parse into an object, which makes obj
                        // null and the next call throw.
                        L.exception(e);
                    }
                }
                //解析失败，则提示评价失败
                if(mView != null){
                    mView.showToast(SharkI18NManager.getInstance()
                            .getI18NString(null, R.string.key_implus_score_failed));
                }
            }else{
                if(mView != null){
                    mView.showToast(SharkI18NManager.getInstance()
                            .getI18NString(null, R.string.key_implus_score_not_support));
                }
            }
        }
    }

    /**
     * Asks the chat service to leave the queue for this session and partner id. The result is
     * handled inside ThreadUtils.runOnUiThread, because it shows toasts and changes the message
     * list.
     */
    @Override
    public void dropOutManual() {
        IMPlusClient.getService(IMPlusChatService.class)
                .dropOutManual(conversation.getSessionId(), conversation.getPartnerId(), new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object value, String msg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the local queue card is removed, which also resets
                                // lastQueueNum, and the poller executor is released; sessionMode
                                // itself is not changed here.
                                if(statusCode == StatusCode.SUCCESS){
                                    if(mView != null){
                                        mView.showToast(SharkI18NManager.getInstance()
                                                .getI18NString(null, R.string.key_implus_process_exit_queue));
                                    }
                                    //去除本地的排队提示卡片消息
                                    removeQueueCardMessage(false);
                                    //退出排队了就关闭数量查询的线程
                                    ThreadPoolHandler.getInstance().release(EXECUTOR_NAME_CHECK_SESSION_STATUS);
                                }else{
                                    if(mView != null){
                                        mView.showToast(SharkI18NManager.getInstance()
                                                .getI18NString(null, R.string.key_implus_exit_queue_failed));
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Requests a C2O chat to invite a human agent and dismisses the view's progress dialog
     * whatever the outcome. On success it appends a local notice and checks the session status
     * again, so a resulting queue or service mode is picked up right away.
     */
    @Override
    public void inviteOperatorServer(StartChatC2ORequestParam param) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .createChatC2O(param, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object value, String msg) {
                        mView.dismissProgressDialog();
                        if(statusCode == StatusCode.SUCCESS){
                            mView.showToast(SharkI18NManager.getInstance()
                                    .getI18NString(null, R.string.key_implus_invite_ctrip_customer_service));
                            //添加一个提示：已成功邀请人工客服
                            addInviteCtripAgentNotifyMsg();
                            //重新检测会话状态
                            checkoutSessionStatus();
                        }else{
                            mView.showToast(SharkI18NManager.getInstance()
                                    .getI18NString(null, R.string.key_implus_invite_ctrip_customer_service_failed));
                        }
                    }
                });
    }


    /**
     * 发起排队的时候，不停的刷新当前的排队情况
     */
    private void syncSessionStatus() {
        // The executor name serves as the guard: if an executor with this name already exists the
        // call does nothing, so repeated INQUEUE results do not stack loops.
        if(!ThreadPoolHandler.getInstance().isContainsExecutor(EXECUTOR_NAME_CHECK_SESSION_STATUS)){
            // The executor is created with a size argument of 1, and it runs a single looping
            // task.
            ThreadPoolHandler.getInstance()
                    .generatorExecutor(EXECUTOR_NAME_CHECK_SESSION_STATUS, 1)
                    .execute(new Runnable() {
                @Override
                public void run() {
                    // Each turn reads the shared sessionMode again. Once checkoutSessionStatus
                    // moves it to ROBOT or INSERVICE, the loop ends at its next condition check.
                    // Example: queued at 0 s, checks run at about 5 s, 10 s, 15 s and so on.
                    while (StringUtils.isEquals("INQUEUE", sessionMode)){
                        try {
                            // 1000 * 5 = 5000 ms sleep before each status check.
                            Thread.sleep(1000 * 5);
                        } catch (InterruptedException e) {
                            L.exception(e);
                            // An interrupt during the sleep ends the loop without another check.
                            return;
                        }
                        checkoutSessionStatus();
                    }
                }
            });
        }
    }

    /***
     * 如果排队数量发生变化，添加一条本地卡片消息
     * @param queueNum
     */
    private void addQueueCardMessage(int queueNum) {
        // lastQueueNum starts at 0 and goes back to 0 on removal, so a count of 0 never creates a
        // card and a repeated count is ignored. Example: counts 3, 3, 2 build one card at 3 and
        // update its content once, to 2. The count is stored even when conversation or
        // tempMessages is null, so that count is not tried again.
        if(queueNum != lastQueueNum){
            //保存当前的排队数
            lastQueueNum = queueNum;
            //排队有变化，才进行数据或者UI的更新
            if(conversation != null && tempMessages != null){
                //构造卡片消息
                JSONObject contentObj = new JSONObject();
                // The card JSON carries the local action LOCAL_CBZ02, a title and isPresent true,
                // and its ext object holds the formatted queue number and the leave-message hint.
                contentObj.put("action", "LOCAL_CBZ02");
                contentObj.put("title", SharkI18NManager.getInstance()
                        .getI18NString(null, R.string.key_implus_queue_information));
                contentObj.put("isPresent", true);
                JSONObject extObj = new JSONObject();
                // String.format fills the queue-number resource with queueNum, so that resource
                // must contain a matching format placeholder.
                extObj.put("title", String.format(SharkI18NManager.getInstance()
                        .getI18NString(null, R.string.key_implus_queue_number), queueNum));
                extObj.put("content", SharkI18NManager.getInstance()
                        .getI18NString(null, R.string.key_implus_leave_message_tip));
                contentObj.put("ext", extObj);
                //更新列表
                if(queueCardMessage == null){
                    //第一次生成排队的消息
                    queueCardMessage = MessageBuilder.creatCustomMessage(ConversationType.GROUP,
                            conversation.getPartnerId(), contentObj.toJSONString());
                    // A fixed message id makes the card one identifiable item. A send time of
                    // Long.MAX_VALUE - 1 is later than any real timestamp, so the card sorts last
                    // by send time.
                    queueCardMessage.setMessageId(QUQUE_CARD_MESSAGE_ID);
                    queueCardMessage.setSendTime(Long.MAX_VALUE - 1);
                    addMessage(queueCardMessage, true, false, true, true);
                }else{
                    // Later counts reuse the same Message and only swap its content. If
                    // messageFilter reports true for it, the list is just refreshed; otherwise the
                    // message is added again.
                    queueCardMessage.setContent(CustomMessage.obtain(contentObj.toJSONString()));
                    //刷新排队
                    if(messageFilter(queueCardMessage)){
                        refreshChatList(false);
                    }else{
                        //否则直接增加到消息列表中
                        addMessage(queueCardMessage, true, false, true, true);
                    }
                }
            }
        }
    }

    /***
     * 添加一条提示消息：已成功邀请人工客服
     */
    private void addInviteCtripAgentNotifyMsg() {
        // Appends a local CustomSystemMessage with action LOCAL_NBZ03 that announces the invite,
        // but only when both a conversation and the message list exist.
        if(conversation != null && tempMessages != null){
            Message inviteSuccessMessage = MessageBuilder.createCustomSystemMessage(ConversationType.GROUP,
                    conversation.getPartnerId(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_invite_ctrip_customer_service),
                    "LOCAL_NBZ03", "", true);
            addMessage(inviteSuccessMessage, true, false, true, true);
        }
    }

    /***
     * 删除排队提示卡片消息
     * @param isNeedScrollBottom
     */
    private void removeQueueCardMessage(boolean isNeedScrollBottom) {
        // Both card fields are cleared, so the next INQUEUE result with a non-zero count builds a
        // new card instead of updating a removed one.
        removeMessage(queueCardMessage, true, isNeedScrollBottom);
        lastQueueNum = 0;
        queueCardMessage = null;
    }

    /**
     * requestMoreMsging stops loads from overlapping. It is set before the request and cleared
     * only in the callback, so calls made while a request is out are ignored. The bizType setting
     * decides whether the group history or the origin history is requested.
     */
    @Override
    protected void requestMoreChatMessages() {
        if(!requestMoreMsging){
            requestMoreMsging = true;
            //进群之前是否允许看到消息
            boolean isAllowViewMsgBeforeEnterGroup =  IMPlusSettingManager.getInstance()
                    .isAllowViewMsgBeforeEnterGroup(conversation.getBizType());
            if(isAllowViewMsgBeforeEnterGroup){
                //请求群的更早消息
                IMPlusClient.getService(IMPlusChatService.class)
                        .requestGroupOldestMsg(conversation, new ResultCallBack<Boolean>() {
                            @Override
                            public void onResult(StatusCode statusCode, Boolean value, String msg) {
                                // A null or false value means there are no older messages.
                                // statusCode is not checked, so a failed request also disables
                                // load-more.
                                if(value == null || !value){
                                    //没有更多消息，禁用加载更多
                                    if(mView != null){
                                        mView.setLoadMoreEnabled(false);
                                    }
                                }
                                // The flag is cleared whatever the result, so the next load-more
                                // attempt can proceed.
                                requestMoreMsging = false;
                            }
                        });
            }else{
                //进群以后才允许看到消息，请求更早的原始消息
                IMPlusClient.getService(IMPlusChatService.class)
                        .requestOldestOriginMsg(conversation, new ResultCallBack<Boolean>() {
                            @Override
                            public void onResult(StatusCode statusCode, Boolean value, String msg) {
                                if(value == null || !value){
                                    if(mView != null){
                                        mView.setLoadMoreEnabled(false);
                                    }
                                }
                                requestMoreMsging = false;
                            }
                        });
            }
        }
    }

    @Override
    public void requestContactInfo() {
        // Starts paging members from page 1, with 100 members per page.
        requestGroupMembers(1, 100);
    }

    /**
     * Pages through the group members recursively. A page that comes back exactly full requests
     * the next page; a shorter, empty or null page ends the chain with a list refresh and a title
     * lookup. Example: 230 members fetch pages 1, 2 and 3 with 100, 100 and 30; exactly 200
     * members need a third, empty page to stop. A failed page logs and stops without refreshing.
     */
    public void requestGroupMembers(final int pageIndex, final int pageSize) {
        IMPlusClient.getService(IMPlusContactService.class)
                .requestGroupMembers(conversation.getPartnerId(), pageIndex, pageSize,
                        new ResultCallBack<List<MemberInfo>>() {
                            @Override
                            public void onResult(StatusCode statusCode, List<MemberInfo> value, String msg) {
                                if(statusCode == StatusCode.SUCCESS){
                                    if(value != null && value.size() == pageSize){
                                        requestGroupMembers(pageIndex+1, pageSize);
                                    }else{
                                        //刷新列表
                                        refreshChatList(false, true);
                                        //校正用户的真实昵称
                                        //获取客户名称
                                        ConversationUtils.getB2B_B2OTitle(conversation,
                                                sessionMode, true, new ResultCallBack<GroupMember>() {
                                            @Override
                                            public void onResult(StatusCode statusCode, GroupMember value, String msg) {
                                                // Same title preference as in setConversation, but
                                                // the view is told through onConversationRefresh
                                                // instead of updateTitle, and only when mView is
                                                // still set.
                                                if(value != null){
                                                    if(StringUtils.isNotEmpty(value.getRemarkName())){
                                                        GroupChatPresenter.this.conversation.setTitle(value.getRemarkName());
                                                    }else if(StringUtils.isNotEmpty(value.getUserNickName())){
                                                        GroupChatPresenter.this.conversation.setTitle(value.getUserNickName());
                                                    }else{
                                                        GroupChatPresenter.this.conversation
                                                                .setTitle(StringUtils.encryptUID(value.getUserId()));
                                                    }
                                                    if(mView != null){
                                                        mView.onConversationRefresh(GroupChatPresenter.this.conversation);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }else{
                                    L.e("requestGroupMembers error");
                                }
                            }
                        });
    }

    /**
     * Pulls the newest messages using the same bizType switch as requestMoreChatMessages. It does
     * nothing without a conversation and takes no callback.
     */
    @Override
    public void syncLatestMsg() {
        if(conversation != null){
            //进群之前是否允许看到消息
            boolean isAllowViewMsgBeforeEnterGroup =  IMPlusSettingManager.getInstance()
                    .isAllowViewMsgBeforeEnterGroup(conversation.getBizType());
            if(isAllowViewMsgBeforeEnterGroup){
                //请求群的最新消息
                IMPlusClient.getService(IMPlusChatService.class).requestGroupLatestMsg(conversation);
            }else{
                //进群以后才允许看到消息，请求最新的原始消息
                IMPlusClient.getService(IMPlusChatService.class).requestLatestOriginMsg(conversation);
            }
        }
    }

    /**
     * A null message is dropped before the base class sees it. Otherwise the base class handles it
     * first, and only then are action codes checked against the current conversation.
     */
    @Override
    public void onReceived(Message message) {
        if(message != null){
            super.onReceived(message);
            if(conversation != null){
                if(message.getContent() instanceof CustomSystemMessage){
                    // In B2O and B2B only, NBZ11 schedules a status check with a delay argument of
                    // 2000. NBZ12 uses 1000 and also refreshes the GROUP conversation list. Both
                    // run on a background thread.
                    if(conversation.getDirection() == ConversationDirection.B2O ||
                            conversation.getDirection() == ConversationDirection.B2B){
                        //如果是人工客服系统提示消息，就更新聊天状态
                        CustomSystemMessage systemMessage = (CustomSystemMessage) message.getContent();
                        // System action codes are matched with exact case here, unlike CBZ19
                        // below.
                        String code = systemMessage.getAction();
                        L.d("onReceive system custom message action = "+code);
                        if(StringUtils.isEquals("NBZ11", code)){
                            //延时重新获取状态
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新当前会话的状态
                                    checkoutSessionStatus();
                                }
                            }, 2000);
                        }else if(StringUtils.isEquals("NBZ12", code)){
                            //延时重新获取状态
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新当前会话的状态
                                    checkoutSessionStatus();
                                    //刷新群会话列表
                                    IMPlusClient.getService(IMPlusConversationService.class)
                                            .requestConversations(ConversationType.GROUP, null);
                                }
                            }, 1000);
                        }
                    }
                }else if(message.getContent() instanceof CustomMessage){
                    CustomMessage customMessage = (CustomMessage) message.getContent();
                    String content = customMessage.getContent();
                    // The custom content is parsed as JSON; a null result, or one without an
                    // action key, is ignored.
                    JSONObject jsonObject = JSON.parseObject(content);
                    if(jsonObject != null && jsonObject.containsKey("action")){
                        String action = jsonObject.getString("action");
                        L.d("onReceive custom message action = "+action);
                        // CBZ19 (any case) in B2O or B2B does everything NBZ12 does, and also
                        // pages the members again through requestContactInfo, which resolves the
                        // title.
                        if(StringUtils.isEqualsIgnoreCase("CBZ19", action) && (conversation.getDirection() == ConversationDirection.B2O ||
                                conversation.getDirection() == ConversationDirection.B2B)){
                            //延时刷新会话状态、会话列表和成员
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新当前会话的状态
                                    checkoutSessionStatus();
                                    //刷新群会话列表
                                    IMPlusClient.getService(IMPlusConversationService.class)
                                            .requestConversations(ConversationType.GROUP, null);
                                    //获取客户名称
                                    requestContactInfo();
                                }
                            }, 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether this session is already scored. It needs a conversation with a
     * non-empty session id and otherwise does nothing. A successful unassessed result opens the
     * score view for the given agent uid. An assessed result shows the already-scored toast, and
     * so does any failed or empty response.
     */
    @Override
    public void checkScoreStatus(final String agentUid) {
        if(conversation != null){
            final String sessionId = conversation.getSessionId();
            if(!StringUtils.isEmpty(sessionId)){
                IMPlusClient.getService(IMPlusChatService.class).requestScoreStatus(sessionId, new ResultCallBack<ScoreStatusInfo>() {
                    @Override
                    public void onResult(StatusCode statusCode, ScoreStatusInfo value, String msg) {
                        if(mView != null){
                            if(statusCode == StatusCode.SUCCESS && value != null){
                                //是否已评价
                                if(value.isAssessed()){
                                    //已评价，提示已评价
                                    mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_score_already));
                                }else{
                                    mView.showScoreView(value, agentUid);
                                }
                            }else{
                                mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_score_already));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null when no conversation is set. Otherwise it returns the contact service's group
     * members for the partner id, called with the flag argument true.
     */
    @Override
    public List<GroupMember> fetchChatMembers() {
        if(conversation == null){
            return null;
        }
        return IMPlusClient.getService(IMPlusContactService.class)
                .getGroupMembers(conversation.getPartnerId(), true);
    }
}
