/*
 * Builds flat string-to-string parameter maps for UI clicks, SDK lifecycle steps, IM connection
 * events, messages and HTTP outcomes, and passes each map to the LogTraceManager singleton under a
 * trace key. Most public log methods follow the same path: create a fresh HashMap, add channel and
 * version values through appendCommonInfo, optionally add conversation, login, user or request
 * details through the other append helpers, then call logTrace once. The class keeps no state
 * between calls, and each map belongs only to the call that builds it. A few methods skip logging
 * entirely on null or unsuitable input. Most still log with whatever fields could be filled.
 */
package com.ctrip.implus.lib.logtrace;

import android.common.lib.logcat.L;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers, so callers use it without an instance and nothing is shared between
 * calls except the manager singletons it reads from.
 */
public class LogTraceUtils {

    /**
     * Writes the channel, SDK version and app version read from IMPlusSettingManager at call time.
     * A null map is ignored. Callers that add their own entries afterwards can replace these keys,
     * as logBusHandleUrl does when it copies caller parameters in after this call.
     */
    public static void appendCommonInfo(HashMap<String, String > map){
        if(map != null) {
            map.put("channel", IMPlusSettingManager.getInstance().getChannel());
            map.put("SDKVersion", IMPlusSettingManager.getInstance().getIMPlusVersion());
            map.put("appVersion", IMPlusSettingManager.getInstance().getAppVersion());
        }
    }

    /**
     * Adds conversation fields only when both the map and the conversation are non-null. Otherwise
     * the map is left untouched, so the click methods below still log common info for a null
     * conversation.
     */
    public static void appendConInfo(HashMap<String, String > map,Conversation conversation){
        if(map != null && conversation != null) {
            // A conversation without a type is reported with the NORMAL value, so the "type" key
            // is always present whenever a conversation is given.
            map.put("type", conversation.getType() == null ?
                    String.valueOf(ConversationType.NORMAL.getValue()) : String.valueOf(conversation.getType().getValue()));
            map.put("partnerId",conversation.getPartnerId());
            map.put("bizType", conversation.getBizType());
            // Only group conversations carry the work sheet, session and thread identifiers. For
            // other types these three keys are absent rather than empty.
            if(conversation.getType() == ConversationType.GROUP){
                map.put("workSheetId",String.valueOf(conversation.getId()));
                map.put("sessionId", conversation.getSessionId());
                map.put("threadId", conversation.getThreadId());
            }
        }
    }

    /**
     * Nothing is logged when agentState is null, not even the common info.
     */
    public static void logAgentStateBtnClick(AgentState agentState){
        if(agentState != null) {
            HashMap<String, String> params = new HashMap<>();
            appendCommonInfo(params);
            params.put("state", agentState.getValue());
            LogTraceManager.getInstance().logTrace("103723", params);
        }
    }

    /**
     * Both states must be non-null. If either is missing, the event is dropped entirely.
     */
    public static void logAgentStateChangeClick(AgentState currentState, AgentState newState) {
        if(currentState != null && newState != null) {
            HashMap<String, String> params = new HashMap<>();
            appendCommonInfo(params);
            params.put("state", currentState.getValue());
            params.put("newState",newState.getValue());
            LogTraceManager.getInstance().logTrace("103724", params);
        }
    }

    public static void logSettingsClick() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103726", params);
    }

    /**
     * tabName is stored as given, and a null value still becomes a "tab" entry because HashMap
     * accepts null values.
     */
    public static void logConTabClick(String tabName){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        params.put("tab", tabName);
        LogTraceManager.getInstance().logTrace("103727", params);
    }

    public static void logConListItemClick(Conversation conversation) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103728", params);
    }

    public static void logConSettingClick(Conversation conversation) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103729", params);
    }

    public static void logInviteClick(Conversation conversation, String page) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        params.put("page", page);
        LogTraceManager.getInstance().logTrace("103730", params);
    }

    /**
     * Putting "page" before the append calls is harmless here, because neither helper writes a
     * "page" key.
     */
    public static void logFinishClick(Conversation conversation, String page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page);
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103731", params);
    }

    public static void logConStarClick(Conversation conversation, String page) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        // Logs the negation of the conversation's current isStar flag, so an unstarred
        // conversation (isStar false) is logged with star "true". No star key is written for a
        // null conversation.
        if (conversation != null) {
            params.put("star", !conversation.isStar() ? "true" : "false");
        }
        params.put("page", page);
        LogTraceManager.getInstance().logTrace("103733", params);
    }

    public static void logTransferClick(Conversation conversation, boolean isOwner, String page) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params, conversation);
        // Booleans are written as the literal strings "true" and "false", matching the other
        // string-valued flags in this class.
        params.put("isOwner", isOwner ? "true" : "false");
        params.put("page", page);
        LogTraceManager.getInstance().logTrace("103734", params);
    }

    public static void logGroupMemberClick(Conversation conversation) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params, conversation);
        LogTraceManager.getInstance().logTrace("103735", params);
    }

    public static void logDeleteMemberClick(Conversation conversation, boolean isOwner, String page) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params, conversation);
        params.put("isOwner", isOwner ? "true" : "false");
        params.put("page", page);
        LogTraceManager.getInstance().logTrace("103736", params);
    }

    public static void logVoiceClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103737", params);
    }

    public static void logEmojiClick() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103738", params);
    }

    public static void logKeyboardClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103739", params);
    }

    public static void logExtendClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103740", params);
    }

    public static void logSendClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103741", params);
    }

    public static void logImageClick(){
        HashMap<String, String> params = new HashMap<>();
        LogTraceManager.getInstance().logTrace("103742", params);
    }

    public static void logCameraClick(){
        HashMap<String, String> params = new HashMap<>();
        LogTraceManager.getInstance().logTrace("103743", params);
    }

    public static void logLocationClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103744", params);
    }

    public static void logFileClick(){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103745", params);
    }

    public static void logProductRecommendClick(Conversation conversation){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103746", params);
    }

    public static void logBackClick(Conversation conversation){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103747", params);
    }

    public static void logRestartClick(Conversation conversation){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103748", params);
    }

    public static void logPressClick(Conversation conversation){
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendConInfo(params,conversation);
        LogTraceManager.getInstance().logTrace("103749", params);
    }

    /**
     * The event is dropped for a null reply. Otherwise the reply's toString output is logged as a
     * single value, so its format depends on FastReplyContent.
     */
    public static void logFastReplyClick(FastReplyContent fastReplyContent){
        if (fastReplyContent != null) {
            HashMap<String, String> params = new HashMap<>();
            appendCommonInfo(params);
            params.put("fastReplyContent", fastReplyContent.toString());
            LogTraceManager.getInstance().logTrace("106196", params);
        }
    }

    /**
     * Renders the request parameters, minus any "head" entry, as a brace-wrapped list of key:value
     * pairs in the map's iteration order. For example, {head:h, id:5, page:1} becomes "{id:5,
     * page:1}". If "head" is the only entry, the result is "{}". "method" and "code" are always
     * written once the request is non-null. "reason" and "response" are added only when non-empty.
     */
    public static void appendHttpRequestInfo(HashMap<String, String> params, HttpRequest httpRequest, ResultCallBack.StatusCode statusCode,  String reason, String response){
        if(params != null && httpRequest != null){
            Map<String,Object> requestParams = httpRequest.getRequestParams();
            if(CollectionUtils.isNotEmpty(requestParams)){
                Set<Map.Entry<String, Object>> entry = requestParams.entrySet();
                if(entry != null && entry.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    for (Map.Entry<String,Object> item:entry) {
                        // Null entries and the "head" entry are skipped, so nothing from "head"
                        // reaches the log.
                        if(item != null &&!StringUtils.isEquals("head",item.getKey())){
                            // A length above 1 means at least one pair already follows the opening
                            // brace, so the separator is placed only between pairs and never after
                            // "{".
                            if(sb.length() > 1){
                                sb.append(", ");
                            }
                            sb.append(item.getKey() + ":" + item.getValue());
                        }
                    }
                    sb.append("}");
                    params.put("request", sb.toString());
                }
            }
            params.put("method", httpRequest.getMethod());
            // Any status other than SUCCESS, including a null status, is reported as FAILED.
            String code = "FAILED";
            if(statusCode == ResultCallBack.StatusCode.SUCCESS){
                code = "SUCCESS";
            }
            params.put("code", code);
            if(StringUtils.isNotEmpty(reason)){
                params.put("reason", reason);
            }
            if(StringUtils.isNotEmpty(response)){
                params.put("response", response);
            }
        }
    }

    /**
     * Unlike the click events, the trace key comes from the request itself, so each HttpRequest
     * decides where its outcome is recorded. A null request produces no event. The three helpers
     * write disjoint keys, so their order does not change the result.
     */
    public static void logHttpRequest(HttpRequest httpRequest, ResultCallBack.StatusCode statusCode, String reason, String response){
        if(httpRequest != null){
            HashMap<String, String> params = new HashMap<>();
            appendCommonInfo(params);
            appendUserInfo(params);
            appendHttpRequestInfo(params,httpRequest,statusCode,reason,response);
            LogTraceManager.getInstance().logTrace(httpRequest.getLogTraceKey(), params);
        }
    }

    /**
     * Produces a single value shaped like "{UID:<uid>;accountType:<type>}". A null uid or account
     * type appears as the text "null" through string concatenation.
     */
    private static void appendUserInfo(HashMap<String, String> params) {
        if(params != null){
            params.put("userInfo", "{"
                    + "UID:" + IMPlusAccountManager.getInstance().getUid() + ";"
                    + "accountType:" + IMPlusAccountManager.getInstance().getAccountType()
                    + "}");
        }
    }

    /**
     * hasLoginInfo is "true" only when loginInfo is non-null and both its uid and token are
     * non-empty. In that case the uid and the account type's enum name are added, while the token
     * itself is never written.
     */
    public static void appendLoginInfo(HashMap<String, String> params, LoginInfo loginInfo) {
        if(params != null){
            if(loginInfo != null && !com.ctrip.implus.lib.utils.StringUtils.isEmpty(loginInfo.getUid()) && !com.ctrip.implus.lib.utils.StringUtils.isEmpty(loginInfo.getToken())){
                params.put("hasLoginInfo", "true");
                params.put("uid", loginInfo.getUid());
                params.put("accountType", loginInfo.getAccountType().name());
            }else{
                params.put("hasLoginInfo", "false");
            }
        }
    }

    /**
     * Shares its payload format with logBusLogin. Only the trace key separates initialisation from
     * login.
     */
    public static void logBusInit(LoginInfo loginInfo) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendLoginInfo(params, loginInfo);
        LogTraceManager.getInstance().logTrace("103773",params);
    }

    public static void logBusLogin(LoginInfo loginInfo) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        appendLoginInfo(params, loginInfo);
        LogTraceManager.getInstance().logTrace("103774",params);
    }

    public static void logBusLogout() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103775",params);
    }

    public static void logBusIMConnect() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103776",params);
    }

    /**
     * Caller parameters are copied after the common info, so a caller key such as "channel"
     * replaces the value appendCommonInfo wrote. "path" is written last and only when non-empty. A
     * non-empty path therefore overrides any "path" entry in params, while an empty one leaves it
     * untouched.
     */
    public static void logBusHandleUrl(String path, Map<String, String> params) {
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        if (params != null) {
            paramsTemp.putAll(params);
        }
        if (StringUtils.isNotEmpty(path)) {
            paramsTemp.put("path", path);
        }
        LogTraceManager.getInstance().logTrace("103777", paramsTemp);
    }

    public static void logBusConIndex() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103778", params);
    }

    public static void logBusDisconnect() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103779",params);
    }

    public static void logBusChatActivityIndex() {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        LogTraceManager.getInstance().logTrace("103780",params);
    }

    //注册自定义消息
    public static void logBusRegisterCustomMsg(String action) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        // The action is stored as given, and a null action is kept as a null value.
        params.put("action", action);
        LogTraceManager.getInstance().logTrace("103781",params);
    }

    /**
     * Reduces the status to SUCCESS or FAILED, so a null or any other status code is logged as
     * FAILED under the "result" key.
     */
    public static void logIMConnect(ResultCallBack.StatusCode statusCode) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        String result = "FAILED";
        if(statusCode == ResultCallBack.StatusCode.SUCCESS){
            result = "SUCCESS";
        }
        params.put("result", result);
        LogTraceManager.getInstance().logTrace("103966", params);
    }

    public static void logIMDisConnect(ResultCallBack.StatusCode statusCode) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        String result = "FAILED";
        if(statusCode == ResultCallBack.StatusCode.SUCCESS){
            result = "SUCCESS";
        }
        params.put("result", result);
        LogTraceManager.getInstance().logTrace("103967", params);
    }

    /**
     * For a null message only common info is logged. Otherwise the local id and a title generated
     * by MessageUtils identify what was sent.
     */
    public static void logIMSendMessage(Message message) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        if(message != null){
            params.put("localId", message.getLocalId());
            params.put("content", MessageUtils.generateMsgConTitle(message));
        }
        LogTraceManager.getInstance().logTrace("103968", params);
    }

    /**
     * The single message and the list are independent: either, both or neither may be present. The
     * list is serialised as a JSON array of {messageId, content} objects, so two messages yield a
     * string like [{"messageId":..,"content":..},{..}]. A null or empty list omits the "messages"
     * key.
     */
    public static void logIMReceiveMessage(Message message, List<Message> messageList) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        if(message != null) {
            params.put("messageId", message.getMessageId());
            params.put("content", MessageUtils.generateMsgConTitle(message));
        }
        if(messageList != null && messageList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            // Every list element is dereferenced, so the list must not contain null entries.
            for (int i = 0; i < messageList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("messageId",messageList.get(i).getMessageId());
                jsonObject.put("content",MessageUtils.generateMsgConTitle(messageList.get(i)));
                jsonArray.add(jsonObject);
            }
            params.put("messages", jsonArray.toJSONString());
        }
        LogTraceManager.getInstance().logTrace("103969", params);
    }

    public static void logIMOnConnectChanged(ConnectionStatus currentStatus) {
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        // A null status is logged as "none", so the "status" key is always present.
        if(currentStatus != null){
            params.put("status", currentStatus.getMessage());
        }else{
            params.put("status", "none");
        }
        LogTraceManager.getInstance().logTrace("103970", params);
    }

    /**
     * Serialises the request parameters with mapToJson, so a null map becomes an empty string
     * rather than being skipped. It writes the same keys as logHttpBusinessFailed, and only the
     * trace key tells transport failures apart from business failures.
     */
    public static void logHttpRequestFailed(String apiName, Map<String, Object> params, String message){
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        paramsTemp.put("method", apiName);
        // The JSON string is built before being stored because the parameter map holds Object
        // values, while the log map accepts only strings.
        String requestParametr = mapToJson(params);
        paramsTemp.put("params", requestParametr);
        paramsTemp.put("description", message);
        LogTraceManager.getInstance().logTrace("104159", paramsTemp);
    }

    /**
     * Only messages whose content is a TextMessage are logged. Anything else, including a null
     * message, returns before a map is built, because the source text is read through that cast.
     */
    public static void logTranslateGoodClick(Message message, String translateResult, String translateSource) {
        if(message==null || !(message.getContent() instanceof TextMessage)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        params.put("messageId",message.getMessageId());
        params.put("sourceContent",((TextMessage) message.getContent()).getText());
        params.put("translateResult", translateResult);
        params.put("translateSource", translateSource);
        LogTraceManager.getInstance().logTrace("104157", params);
    }

    /**
     * Mirrors logTranslateGoodClick field for field and differs only in the trace key, so the good
     * and bad feedback events can be compared.
     */
    public static void logTranslateBadClick(Message message, String translateResult, String translateSource) {
        if(message==null || !(message.getContent() instanceof TextMessage)){
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        appendCommonInfo(params);
        params.put("messageId",message.getMessageId());
        params.put("sourceContent",((TextMessage) message.getContent()).getText());
        params.put("translateResult", translateResult);
        params.put("translateSource", translateSource);
        LogTraceManager.getInstance().logTrace("104158", params);
    }

    /**
     * Same payload layout as logHttpRequestFailed, with a null params map logged as an empty
     * "params" string.
     */
    public static void logHttpBusinessFailed(String apiName, Map<String, Object> params, String message) {
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        paramsTemp.put("method", apiName);
        String requestParametr = mapToJson(params);
        paramsTemp.put("params", requestParametr);
        paramsTemp.put("description", message);
        LogTraceManager.getInstance().logTrace("104160", paramsTemp);
    }

    public static void logStartConversation() {
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        LogTraceManager.getInstance().logTrace("104182", paramsTemp);
    }

    /**
     * peerId and type are stored under the keys "conversation" and "conversationType". Null values
     * are kept as null entries.
     */
    public static void logStartChat(String peerId, String type) {
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        paramsTemp.put("conversation", peerId);
        paramsTemp.put("conversationType", type);
        LogTraceManager.getInstance().logTrace("104183", paramsTemp);
    }

    /**
     * Returns "" for a null map and "{}" for an empty one. Otherwise every entry is copied into a
     * fastjson JSONObject and serialised.
     */
    private static String mapToJson(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            // If iteration or a put throws, the exception is reported through L.exception. The
            // entries copied so far are still serialised, so the caller always gets a string.
            try {
                for (String key : map.keySet()) {
                    jsonObject.put(key, map.get(key));
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return jsonObject.toJSONString();
    }

    /**
     * url, title and executor are logged verbatim, with no common-info override and no null
     * filtering.
     */
    public static void logOpenUrl(String url, String title, String executor) {
        HashMap<String, String> paramsTemp = new HashMap<>();
        appendCommonInfo(paramsTemp);
        paramsTemp.put("url", url);
        paramsTemp.put("title", title);
        paramsTemp.put("executor", executor);
        LogTraceManager.getInstance().logTrace("104501", paramsTemp);
    }

    /**
     * Page events bypass the common-info map. The properties are handed to logPage as given,
     * possibly null, and nothing is sent when pageCode is null or empty.
     */
    public static void logPageCode(String pageCode, Map<String, Object> properties) {
        if (!StringUtils.isEmpty(pageCode)) {
            LogTraceManager.getInstance().logPage(pageCode, properties);
        }
    }
}
