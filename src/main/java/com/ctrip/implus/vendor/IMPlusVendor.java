/*
 * Gives the host app one singleton entry point to the vendor chat SDK. init stores the login and
 * config and starts IMPlusClient, but only when uid and token are present. connect first goes
 * through isInitSuccess, which retries init with the stored values if the client is not
 * initialized. The chat launchers check their required arguments and hand off to
 * VendorChatActivity, returning silently when a check fails.
 */
package com.ctrip.implus.vendor;

import android.common.lib.logcat.L;
import android.content.Context;

import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.extend.ChatExtendHolderFactory;
import com.ctrip.implus.kit.listener.H5UrlExecutor;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;

import java.util.Map;

/**
 * 商家端对外API
 */
public class IMPlusVendor implements H5UrlExecutor {

    private static IMPlusVendor vendor;

    /**
     * Set only by a successful initSDK and kept afterwards, so isInitSuccess can re-initialize the
     * client with the last valid values.
     */
    private ConfigInfo configInfo;

    private LoginInfo loginInfo;

    public static IMPlusVendor getInstance() {
        if (vendor == null) {
            synchronized (IMPlusVendor.class) {
                if (vendor == null) {
                    vendor = new IMPlusVendor();
                }
            }
        }
        return vendor;
    }

    private IMPlusVendor() {

    }

    /**
     * 初始化
     */
    public void init(Context context, LoginInfo info, ConfigInfo configInfo) {
        initSDK(context, info, configInfo);
        LogTraceUtils.logBusInit(info);
    }

    /**
     * 连接实时通道
     */
    public void connect(final Context context, final ResultCallBack callback) {
        LogTraceUtils.logBusIMConnect();
        // If initialization cannot be done, connect returns without ever calling the callback.
        if (isInitSuccess(context)) {
            IMPlusConnectionService service = IMPlusClient.getService(IMPlusConnectionService.class);
            // Wraps the caller's callback to log the status first; a null callback is allowed and
            // only the log runs.
            service.connect(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object msg, String traceId) {
                    L.d("implus sdk connect StatusCode = " + statusCode);
                    if (callback != null) {
                        callback.onResult(statusCode, msg, traceId);
                    }
                }
            });
        }
    }

    /**
     * 断开实时通信连接
     */
    public void disConnect() {
        LogTraceUtils.logBusDisconnect();
        if (IMPlusClient.getInstance().isInit()) {
            IMPlusConnectionService service = IMPlusClient.getService(IMPlusConnectionService.class);
            service.disconnect();
        }
    }

    /**
     * 销毁IMPlusClient
     */
    public void destroy() {
        // loginInfo and configInfo are left in place, so if the client then reports not
        // initialized, a later connect re-initializes it from them.
        if (IMPlusClient.getInstance().isInit()) {
            IMPlusClient.getInstance().destroy();
        }
    }

    /**
     * 显示会话列表界面
     */
    public void startConversation(Context context) {
        VendorConActivity.start(context);
    }

    /**
     * 显示会话列表界面(带返回)
     */
    public void startConversationWithBack(Context context) {
        VendorConActivity.start(context, "with_back");
    }

    /**
     * 个人聊天
     * 
     * @param vendorId
     *            聊天对象的ID
     */
    public void startChat(final Context context, String vendorId) {
        if (!StringUtils.isEmpty(vendorId)) {
            // Lower-casing makes "ABC" and "abc" open the same conversation "abc"; group ids below
            // are passed unchanged.
            String id = StringUtils.toLowerCase(vendorId);
            VendorChatActivity.startChat(context, id, ConversationType.SINGLE);
        }
    }

    /**
     * 群聊
     * 
     * @param gid
     *            群ID
     */
    public void startGroupChat(final Context context, String gid) {
        if (!StringUtils.isEmpty(gid)) {
            VendorChatActivity.startChat(context, gid, ConversationType.GROUP);
        }
    }

    /**
     * 群聊
     * 
     * @param vendorId
     *            商家的个人ID
     * @param userId
     *            客户ID
     * @param sessionId
     *            客服会话ID
     * @param serviceType
     *            会话类型
     * @param threadId
     *            服务单ID
     * @param groupId
     *            群聊ID
     * @param helloScript
     *            问候语
     * @param extParams
     *            扩展参数
     */
    public void startGroupChatB2C(final Context context, String vendorId, String userId, String sessionId,
            String serviceType, final String threadId, String groupId, String helloScript,
            Map<String, String> extParams) {
        // Only context, vendorId, userId and serviceType are required; sessionId, threadId,
        // groupId, helloScript and extParams may be empty or null.
        if (context == null || StringUtils.isEmpty(vendorId) || StringUtils.isEmpty(userId)
                || StringUtils.isEmpty(serviceType)) {
            return;
        }
        VendorChatActivity.startChatB2C(context, vendorId, userId, sessionId, serviceType, threadId, groupId,
                helloScript, extParams);
    }

    /**
     * 群聊
     * 
     * @param userId
     *            商家的个人ID
     * @param serviceType
     *            会话类型
     * @param threadId
     *            服务单ID
     * @param orderNo
     *            订单号
     * @param groupTitle
     *            群标题
     * @param pageCode
     *            页面编码
     * @param extParams
     *            扩展参数
     */
    public void startGroupChatB2O(final Context context, String userId, String serviceType,
            final String threadId, String orderNo, String groupTitle, String pageCode, Map<String, String> extParams) {
        // Required here are context, userId and serviceType; orderNo, groupTitle, pageCode and
        // extParams pass through as given.
        if (context == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(serviceType)) {
            return;
        }
        VendorChatActivity.startChatB2O(context, userId, serviceType, threadId, orderNo, groupTitle, pageCode,
                extParams);
    }

    /**
     * 群聊
     * 
     * @param userId
     *            商家的个人ID
     * @param serviceType
     *            会话类型
     * @param threadId
     *            服务单ID
     * @param role
     *            角色
     * @param groupTitle
     *            群标题
     * @param pageCode
     *            页面编码
     * @param extParams
     *            扩展参数
     */
    public void startGroupChatB2B(final Context context, String userId, String serviceType,
            final String threadId, String role, String groupTitle, String pageCode, Map<String, String> extParams) {
        // The same required fields as B2O, with role taking the place of orderNo.
        if (context == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(serviceType)) {
            return;
        }
        VendorChatActivity.startChatB2B(context, userId, serviceType, threadId, role, groupTitle, pageCode, extParams);
    }

    /**
     * 注册自定消息扩展
     * 
     * @param requestCode
     *            消息action
     * @param cls
     *            需要显示消息的类
     * @param factory
     *            消息扩展元素工厂类
     */
    public void registerCustomMsg(String requestCode, Class<?> cls, ChatExtendHolderFactory factory) {
        LogTraceUtils.logBusRegisterCustomMsg(requestCode);
        // The requestCode is the key under which MessageHolderFactory keeps cls and factory for
        // that message action.
        MessageHolderFactory.registerCustomMessage(requestCode, cls, factory);
    }

    /**
     * 登录信息有效时初始化IMPlusClient
     */
    private void initSDK(Context context, LoginInfo info, ConfigInfo configInfo) {
        // A null info or an empty uid or token leaves the earlier stored values and the client
        // untouched.
        if (info == null || StringUtils.isEmpty(info.getUid()) || StringUtils.isEmpty(info.getToken())) {
            return;
        }
        loginInfo = info;
        this.configInfo = configInfo;
        // Passing the application context keeps the client from holding the caller's Activity.
        IMPlusClient.getInstance().init(context.getApplicationContext(), loginInfo, configInfo);
    }

    public boolean isInitSuccess(Context context) {
        boolean success =
                IMPlusClient.getInstance().isInit() ? true : false;
        if (!success) {
            // Re-runs the public init with the stored values, which also logs the init event
            // again. Before any valid init these are null, initSDK returns early, and the result
            // stays false.
            init(context, loginInfo, configInfo);
            success = IMPlusClient.getInstance().isInit();
        }
        return success;
    }

    /**
     * Unlike isInitSuccess, only reads the client state and never tries to initialize.
     */
    public boolean isInitialized() {
        return IMPlusClient.getInstance().isInit();
    }

    @Override
    public void openH5Url(Context context, String path, String title) {
        if (StringUtils.isNotEmpty(path) && context != null) {
        }

    }
}
