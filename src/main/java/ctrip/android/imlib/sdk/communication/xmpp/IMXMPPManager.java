/*
 * Keeps one XMPP TCP connection for the app. It builds the connection, logs it in, wires message,
 * connection, ping and foreground listeners to it, sends chat and typing stanzas, and turns
 * incoming stanzas into IMMessage events. Each outgoing chat stanza goes into xmppMessageQuene and
 * sendingMessageMap, keyed by its stanza id, and a delayed main-thread timeout is posted for it. A
 * send_result stanza with the same id removes both entries, cancels that timeout and reports SENT
 * or ERROR; a timeout instead marks every queued message TIMEOUT and asks for a reconnect.
 * xmppLogin creates the connection and registers the listeners, reset removes them all, and the
 * static isNormalDisconnect flag stops screen-on, network and foreground events from reviving a
 * connection closed by disconnect().
 */
package ctrip.android.imlib.sdk.communication.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.LifecycleManager;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.config.IMXmppConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.EnvType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMConnectionEvent;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.manager.IMChatManager;
import ctrip.android.imlib.sdk.manager.IMConnectManager;
import ctrip.android.imlib.sdk.manager.IMConversationManager;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.MessageUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;
import ctrip.android.imlib.sdk.utils.XmppUtil;
import ctrip.android.jivesoftware.smack.ConnectionConfiguration;
import ctrip.android.jivesoftware.smack.ConnectionListener;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.StanzaListener;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import ctrip.android.jivesoftware.smack.filter.StanzaFilter;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.packet.Presence;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import ctrip.android.jivesoftware.smackx.debugger.android.Logger;
import ctrip.android.jivesoftware.smackx.ping.PingFailedListener;
import ctrip.android.jivesoftware.smackx.ping.PingManager;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.jxmpp.jid.parts.Resourcepart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM XMPP长连接管理类
 */
public class IMXMPPManager extends IMManager {

    /**
     * Eagerly created single instance returned by instance(); all the connection state below
     * belongs to it.
     */
    private static IMXMPPManager instance = new IMXMPPManager();

    private IMLogger logger = IMLogger.getLogger(IMXMPPManager.class);

    private XMPPTCPConnection mXMPPConnection; // TCP连接管理实例
    /**
     * Reused by initXMPPConnection while non-null; closeXMPPConnection clears it, so the next
     * login builds a config from the new credentials.
     */
    private XMPPTCPConnectionConfiguration mXMPPConnectionConfig = null; // TCP连接配置信息实例
    /**
     * Obtained for the current connection in registerPingListener and cleared in
     * unRegisterPingListener, so a new connection gets its own manager.
     */
    private PingManager mPingManager = null; // Ping管理类实例
    private PingFailedListener mPingFailedListener = null; // Ping失败监听器
    private StanzaListener mStanzaListener = null; // XMPP消息包监听器
    private ConnectionListener mConnectionListener = null; // 长连接状态监听器
    private IMSyncReceiver mSyncReceiver = null; // 同步广播监听
    /**
     * Bound to one connection object in initXMPPConnection; the timeout, ping-failure,
     * send-failure and network-change paths reconnect only when it is non-null.
     */
    private IMReconnectManager mReconnectManager = null; // 重连管理类实例
    private LifecycleManager.Listener mLifecycleListener = null; // 应用前后台变化监听器

    /**
     * Stanzas sent but not yet acknowledged, keyed by stanza id, which is the message's localId.
     * onReceiveSendAckStanza removes one entry per ack, sendFail clears all of them, and
     * tryReSendMessage resends them all after a reconnect.
     */
    private ConcurrentHashMap<String, Message> xmppMessageQuene = new ConcurrentHashMap<>(); // 长连消息发送队列
    /**
     * Once sendFailCount reaches this many timed-out messages, getSendMsgTimeout switches to the
     * shorter wait.
     */
    private static final int FAIL_TIME_SWITCH = 3;
    /**
     * Counts timed-out messages, one per queued entry in sendFail, and goes back to 0 on any
     * send_result ack.
     */
    private int sendFailCount = 0;

    // 消息发送超时相关定义
    private static final int SEND_MSG_TIMEOUT = 1001;
    /**
     * Wait before a queued message counts as failed: 10000 ms normally, and 5000 ms once
     * sendFailCount >= FAIL_TIME_SWITCH.
     */
    private static final int SEND_MSG_TIMEOUT_SHORT_MS = 5000;
    private static final int SEND_MSG_TIMEOUT_MS = 10000;

    /**
     * Runs on the main looper. Each queued send posts one SEND_MSG_TIMEOUT with the stanza as obj,
     * and the first one that fires fails the whole queue.
     */
    private Handler xmppMonitorhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // SEND_MSG_TIMEOUT has the same value, 1001, as CONNECT_ERROR_CODE, but this
                // handler only compares what codes, and the error code only goes into traces.
                case SEND_MSG_TIMEOUT:
                    // sendFail also removes every other pending SEND_MSG_TIMEOUT, so one firing
                    // handles all outstanding messages at once.
                    sendFail();
                    if (mReconnectManager != null) {
                        // The missing ack is taken as a dead link, so a reconnect request follows
                        // the failure report.
                        mReconnectManager.reconnect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    static {
        // Business types for which onReceiveNotifyMessage drops the incoming stanza, after the
        // listener has already acked it. Arrays.asList gives a fixed-size list.
        msgNoNeedToInsert = Arrays.asList(
            "1101",
            "1321",
            "1322",
            "1323",
            "1324",
            "116",
            "1336",
            "1337",
            "1344");
    }

    /**
     * Static flag: true after disconnect() and false again at the next xmppLogin. While it is
     * true, the screen-on, network-change and foreground handlers leave the connection alone.
     */
    private static boolean isNormalDisconnect = false; // 是否是正常断开连接

    public static IMXMPPManager instance() {
        return instance;
    }

    @Override
    public void doOnStart() {
        // A fresh receiver is made on every start, so the one unregistered later is the one
        // registered here.
        mSyncReceiver = new IMSyncReceiver();
        registerSyncReceiver(ctx);
    }

    @Override
    public void reset() {
        // Tears down in roughly the reverse order of xmppLogin. The receiver, foreground, stanza
        // and ping listeners go first, then automatic reconnection and its listener, then the
        // connection listener. The connection is closed last, after no listener of this class is
        // attached to it.
        unRegisterSyncReceiver(ctx);
        unRegisterLifeCycleListener();
        unregisterMessageListener();
        unRegisterPingListener();
        if (mReconnectManager != null) {
            mReconnectManager.disableAutomaticReconnection();
            mReconnectManager.removeConnectionListener(mConnectionListener);
            mReconnectManager = null;
        }
        // Must run while mXMPPConnection still exists, because it removes the listener from that
        // connection; closeXMPPConnection then clears the field.
        unRegisterConnectionListener();
        closeXMPPConnection();
    }

    /**
     * 注册广播接收者
     *
     * @param context
     */
    public void registerSyncReceiver(Context context) {
        // Screen-on and connectivity changes are both handled in IMSyncReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        logger.d("sync 注册屏幕解锁、加锁广播接收者...");
        logger.d("sync 注册网络连接切换...");
        context.registerReceiver(mSyncReceiver, filter);
    }

    /**
     * 注销广播接收者
     *
     * @param context
     */
    public void unRegisterSyncReceiver(Context context) {
        logger.d("sync 注销屏幕解锁、加锁广播接收者...");
        logger.d("sync 网络连接切换注销...");
        // Guarded, so a second call or a call before doOnStart does nothing; the field is nulled
        // either way.
        if (mSyncReceiver != null) {
            context.unregisterReceiver(mSyncReceiver);
        }
        mSyncReceiver = null;
    }

    /**
     * Builds platform-appID-version_xmppVersion. For example, A, 7, 8.1 and xmpp version 3 give
     * A-7-8.1_3. The result is stored in the static CLIENT_RESOURCE, which sendMessage,
     * sendTypingMessageToUserId and auth read for the resource part of JIDs.
     */
    private static String xmppResource() {
        String xmppResourcePrefix = IMSDKConfig.getChatAppPlatform() + "-" + IMSDKConfig.getChatAppID() + "-" + IMSDKConfig.getChatAppVersion();
        XMPPTCPConnectionConfiguration.CLIENT_RESOURCE = xmppResourcePrefix + "_" + IMSDKConfig.currentXmppVersion();
        return XMPPTCPConnectionConfiguration.CLIENT_RESOURCE;
    }

    // 初始化XMPP连接根据用户名密码
    private void initXMPPConnection(String username, String password) {
        // Trace fields sent under o_im_tcp_init: init is success or fail, and on failure error
        // carries the exception message.
        Map dic = new HashMap();
        try {
            logger.d("IMXMPPManager Construct");
            // Called before anything else because it also sets the shared CLIENT_RESOURCE that the
            // builder and later sends use.
            String xmmppResource = xmppResource();
            Logger.getLogger().setFilePath(ctx.getFilesDir().getAbsolutePath() + "/IMLog");
            // A config left from a previous login is reused as is; xmppLogin closes the
            // connection, which clears this field, whenever the credentials differ.
            if (mXMPPConnectionConfig == null) {
                // Security mode is disabled, and the library debugger is on in every environment
                // except PRD.
                mXMPPConnectionConfig = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(username, password)
                        .setXmppDomain(IMXmppConfig.getXmppDomain())
                        .setHost(IMXmppConfig.getXmppHost())
                        .setResource(xmmppResource)
                        .setPort(IMXmppConfig.getXmppPort())
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setDebuggerEnabled(IMSDK.getSDKOptions().envType != EnvType.PRD)
                        .build();
            }
            // A new connection object is made on every call, even when the config is reused.
            mXMPPConnection = new XMPPTCPConnection(mXMPPConnectionConfig);
            // 关闭xmpp lib实现的Stream Management功能
            mXMPPConnection.setUseStreamManagement(false);
            mXMPPConnection.setUseStreamManagementResumption(false);
            // The reconnect manager is tied to this connection object, so it is fetched again for
            // each new connection and then switched to automatic reconnection.
            mReconnectManager = IMReconnectManager.getInstanceFor(mXMPPConnection);
            mReconnectManager.enableAutomaticReconnection();

            Logger.getLogger().wirteLog("----XMPP Init:isDeug-" + IMSDK.getSDKOptions().enableLog + "Host-" + IMXmppConfig.getXmppHost(), null);
            dic.put("init", "success");
            logger.e("imlib initXMPPConnection ok");
        } catch (Exception e) {
            dic.put("init", "fail");
            dic.put("error", e.getMessage());
            logger.e("imlib initXMPPConnection error", e);
        }
        CtripActionLogUtil.logTrace("o_im_tcp_init", dic);
    }

    /**
     * 关闭连接
     */
    private void closeXMPPConnection() {
        if (mXMPPConnection != null) {
            mXMPPConnection.disconnect();
        }
        mXMPPConnectionConfig = null;
        mXMPPConnection = null;
    }

    /**
     * 根据用户名和密码登录XMPP服务器
     *
     * @param username
     * @param password
     * @return
     */
    public boolean xmppLogin(String username, String password) {
        // Returns false only when connect or login throws; an AlreadyConnectedException is
        // swallowed and counts as success.
        boolean ok = false;
        // A new login clears any earlier deliberate disconnect, so screen-on, network and
        // foreground events may check the link again.
        isNormalDisconnect = false;
        // A connection set up for an earlier log-in logs in with that account's name and ticket: drop it.
        if (mXMPPConnectionConfig != null && (!username.equalsIgnoreCase(mXMPPConnectionConfig.getUsername())
                || !TextUtils.equals(password, mXMPPConnectionConfig.getPassword()))) {
            // The ping listener belongs to the old connection's ping manager, so it is dropped
            // before that connection is closed.
            unRegisterPingListener();
            closeXMPPConnection();
        }
        // 容错
        if (mXMPPConnection == null) {
            // Listeners are registered only when a new connection is built. registerPingListener
            // needs the connection from initXMPPConnection, so init has to run first.
            initXMPPConnection(username, password);
            registerMessageListener();
            registerConnectionListener();
            registerPingListener();
            registerLifeCycleListener();
        }
        logger.d(
            "enter loginSync method; isconnected = " + mXMPPConnection.isConnected() + "; authenticated = " + mXMPPConnection.isAuthenticated());
        logger.d("enter loginSync method; username = " + username);
        try {
            // Each step runs only when needed, so calling xmppLogin on a live, authenticated
            // connection does no network work and returns true.
            if (!mXMPPConnection.isConnected()) {
                mXMPPConnection.connect();
            }
            if (!mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.login();
            }
        } catch (SmackException.AlreadyConnectedException e) {

        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            // Connect and login errors are traced with CONNECT_ERROR_CODE and the first stack
            // frames.
            Logger.getLogger().wirteLog("===建立链接异常====", e);
            logSendRecvMessageAckError(CONNECT_ERROR_CODE, e);
            return ok;
        } catch (Exception e) {
            Logger.getLogger().wirteLog("===建立链接异常====", e);
            logSendRecvMessageAckError(CONNECT_ERROR_CODE, e);
            return ok;
        }
        ok = true;
        return ok;
    }

    /**
     * 注册XMPP消息包监听器
     */
    private void registerMessageListener() {
        // Accepts every Message stanza; other stanza types such as presence never reach the
        // listener.
        StanzaFilter packetFilter = new FlexibleStanzaTypeFilter<Message>() {
            @Override
            protected boolean acceptSpecific(Message message) {
                return true;
            }
        };
        // Created once and kept across connections until unregisterMessageListener clears it.
        if (mStanzaListener == null) {
            mStanzaListener = new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
                    logger.e("imlib mStanzaListener receive");
                    if (stanza != null) {
                        // The cast holds because the filter passes only Message stanzas.
                        Message message = (Message) stanza;
                        logger.e("imlib mStanzaListener receive xml body : %s", message.toXML().toString());
                        // send_result is the server's reply to one of our sends and is not acked
                        // back. Every other type is first acked to the server and then handled.
                        if (message.getType() == Message.Type.send_result) { // 消息发送结果
                            onReceiveSendAckStanza(message);
                        } else if (message.getType() == Message.Type.input_state) { // 用户输入状态
                            sendMessageReceiveAckToServer(message);
                            onReceiveTypingMessage(message);
                        } else {
                            sendMessageReceiveAckToServer(message);
                            onReceiveNotifyMessage(message);
                        }
                    }
                }
            };
        }
        if (mXMPPConnection != null) {
            // Removing before adding means a repeated call does not attach the same listener
            // twice.
            mXMPPConnection.removeAsyncStanzaListener(mStanzaListener);
            mXMPPConnection.addAsyncStanzaListener(mStanzaListener, packetFilter);
        }
    }

    /**
     * 取消注册XMPP消息包监听器
     */
    private void unregisterMessageListener() {
        if (mXMPPConnection != null && mStanzaListener != null) {
            mXMPPConnection.removeAsyncStanzaListener(mStanzaListener);
        }
        // Nulled so the next registerMessageListener builds a new listener.
        mStanzaListener = null;
    }

    /**
     * 注册XMPP连接监听器
     */
    private void registerConnectionListener() {
        // Each callback passes a status number to notifyConnectionStatus, forwards to the
        // reconnect manager where it has a matching hook, and writes an o_imtcp_process trace.
        if (mConnectionListener == null) {
            mConnectionListener = new ConnectionListener() {

                @Override
                public void connected(XMPPConnection xmppConnection) {
                    notifyConnectionStatus(7);
                    logger.e("xmpp status connected");
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "connected");
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void authenticated(XMPPConnection xmppConnection, boolean b) {
                    logger.e("xmpp status authenticated");

                    if (mReconnectManager != null) {
                        // Forwarded to the reconnect manager, as are connectionClosed and
                        // connectionClosedOnError; connected, reconnectingIn and
                        // reconnectionFailed are not forwarded.
                        mReconnectManager.authenticated(xmppConnection, b);
                    }
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "authenticated");
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void connectionClosed() {
                    logger.e("xmpp status connectionClosed");
                    notifyConnectionStatus(1);
                    if (mReconnectManager != null) {
                        mReconnectManager.connectionClosed();
                    }
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "connectionClosed");
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    logger.e("xmpp status connectionClosedOnError");
                    notifyConnectionStatus(2);
                    if (mReconnectManager != null) {
                        // Passes the current field, so it refers to whichever connection is active
                        // when the callback runs.
                        mReconnectManager.connectionClosedOnError(mXMPPConnection, e);
                    }
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "connectionClosedOnError");
                    ubtMap.put("error", e.getMessage());
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void reconnectionSuccessful() {
                    logger.e("xmpp status reconnectionSuccessful");
                    notifyConnectionStatus(4);

                    // Messages still in xmppMessageQuene are resent on the new link; their
                    // original timeouts keep running.
                    tryReSendMessage();
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "reconnectionSuccessful");
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void reconnectingIn(int time) {
                    logger.e("xmpp status reconnectingIn");
                    notifyConnectionStatus(3);
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "reconnectingIn");
                    ubtMap.put("seconds", time + "");
                    logXmppConnectionProcess(ubtMap);
                }

                @Override
                public void reconnectionFailed(Exception e) {
                    logger.e("xmpp status reconnectionFailed");
                    notifyConnectionStatus(5);
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "reconnectionFailed");
                    ubtMap.put("error", e.getMessage());
                    logXmppConnectionProcess(ubtMap);
                }
            };
        }
        if (mXMPPConnection != null) {
            // Removed before adding to avoid a duplicate. The same listener is also handed to the
            // reconnect manager below, and reset removes it from there.
            mXMPPConnection.removeConnectionListener(mConnectionListener);
            mXMPPConnection.addConnectionListener(mConnectionListener);
        }
        if (mReconnectManager != null) {
            mReconnectManager.addConnectionListener(mConnectionListener);
        }
    }

    /**
     * Adds the current host and port when a connection exists, so each status trace records which
     * endpoint it applies to.
     */
    private void logXmppConnectionProcess(Map<String, String> ubtMap) {
        if (mXMPPConnection != null) {
            ubtMap.put("host", mXMPPConnection.getHost());
            ubtMap.put("port", mXMPPConnection.getPort() + "");
        }
        CtripActionLogUtil.logTrace("o_imtcp_process", ubtMap);
    }

    /**
     * 取消注册XMPP连接监听器
     */
    private void unRegisterConnectionListener() {
        // Only removes the listener from the connection; reset removes the same listener from the
        // reconnect manager before calling this.
        if (mXMPPConnection != null && mConnectionListener != null) {
            mXMPPConnection.removeConnectionListener(mConnectionListener);
        }
        mConnectionListener = null;
    }

    /**
     * 注册Ping监听器
     */
    private void registerPingListener() {
        // A failed ping only requests a reconnect and traces pingFailed; it raises no connection
        // status event itself.
        if (mPingFailedListener == null) {
            mPingFailedListener = new PingFailedListener() {
                @Override
                public void pingFailed() {
                    logger.e("xmpp status pingFailed");
                    if (mReconnectManager != null) {
                        mReconnectManager.reconnect();
                    }
                    Map<String, String> ubtMap = new HashMap<>();
                    ubtMap.put("status", "pingFailed");
                    CtripActionLogUtil.logTrace("o_imtcp_process", ubtMap);
                }
            };
        }
        if (mPingManager == null) {
            // Needs mXMPPConnection to be set, which is why xmppLogin calls this after
            // initXMPPConnection.
            mPingManager = PingManager.getInstanceFor(mXMPPConnection);
        }
        // setDefaultPingTimeout is static, so the 10000 ms reply wait is a process-wide default;
        // this manager pings every 45 seconds.
        PingManager.setDefaultPingTimeout(10000);
        mPingManager.setPingInterval(45);
        mPingManager.registerPingFailedListener(mPingFailedListener);
    }

    /**
     * 取消注册Ping监听器
     */
    private void unRegisterPingListener() {
        // The listener is nulled only when a manager existed. The manager reference is always
        // cleared, so the next register call binds to the current connection.
        if (mPingManager != null) {
            mPingManager.unregisterPingFailedListener(mPingFailedListener);
            mPingFailedListener = null;
        }
        mPingManager = null;
    }

    /**
     * 注册前后台监听器
     */
    private void registerLifeCycleListener() {
        // Only coming to the foreground does any work: a ping check, skipped after a deliberate
        // disconnect or before any connection exists.
        if (mLifecycleListener == null) {
            mLifecycleListener = new LifecycleManager.Listener() {
                public void onBecameForeground() {
                    if (!isNormalDisconnect && mXMPPConnection != null) {
                        logger.e("IMXMPPManager", "--onBecameForeground--");
                        checkConnection();
                    }
                }

                public void onBecameBackground() {
                    // do nothing
                }
            };
        }
        LifecycleManager.getInstance().addListener(mLifecycleListener);
    }

    /**
     * 取消注册前后台监听器
     */
    private void unRegisterLifeCycleListener() {
        if (mLifecycleListener != null) {
            LifecycleManager.getInstance().removeListener(mLifecycleListener);
            mLifecycleListener = null;
        }
    }

    /**
     * 发送消息到服务器
     *
     * @param message 消息实体类对象
     */
    public void sendMessage(IMMessage message) throws RemoteException {
        // The localId doubles as the stanza id, which is how the server's send_result is matched
        // back to this IMMessage.
        logger.d("sendMessage in... & localId = " + message.getLocalId());
        try {
            Message send = new Message();
            // From and To both carry the shared CLIENT_RESOURCE. Group chats address the group id
            // from XmppUtil.getGroupId instead of a user JID.
            send.setFrom(JidCreate.from(XmppUtil.buildJid(message.getSenderJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            if (message.getConversationType() == ConversationType.GROUP_CHAT) {
                send.setTo(JidCreate.from(XmppUtil.getGroupId(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            } else {
                send.setTo(JidCreate.from(XmppUtil.buildJid(message.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            }
            send.setStanzaId(message.getLocalId());
            send.setBody(assemblyXMPPBody(message));
            send.setType(Message.Type.send);
            // Registered before sending, so an ack that arrives at once still finds the IMMessage.
            sendingMessageMap.put(message.getLocalId(), message);
            sendXmppMessage(send);
        } catch (Exception e) {
            logger.e("sendMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendMessageMethod");
            // Any error while building the stanza is rethrown as RemoteException with only the
            // message text. A lost link is handled inside sendXmppMessage and does not reach here.
            throw new RemoteException(e.getMessage());
        }
    }

    // 组装XMPP消息体
    private String assemblyXMPPBody(IMMessage message) {
        // Produces the JSON carried in the stanza body. For example, a one-to-one message with
        // localId L and no thread gives chattype chat, localid L, autoextend 0 and threadid as an
        // empty string.
        JSONObject body = new JSONObject();
        try {
            String chatType = "chat";
            if (message.getConversationType() == ConversationType.GROUP_CHAT) {
                chatType = "groupchat";
            }
            String localId = message.getLocalId();
            if (TextUtils.isEmpty(localId)) {
                // A fresh id keeps localid non-empty in the body, while the stanza id set by
                // sendMessage still comes from getLocalId.
                localId = StanzaIdUtil.newStanzaId();
            }
            body.put("chattype", chatType);
            body.put("biztype", message.getBizType());
            body.put("localid", localId);
            body.put("msg", MessageUtil.getXmppMessageBody(message, true));
            body.put("msgtype", MessageUtil.getXmppMessageType(message));
            body.put("autoextend", 0);
            String threadId = message.getThreadId();
            if (TextUtils.isEmpty(threadId)) {
                threadId = "";
            }
            body.put("threadid", threadId);
        } catch (JSONException e) {
            logger.e("encodeImageText error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "encodeImageText");
        }
        return body.toString();
    }

    /**
     * 发送消息失败
     */
    private synchronized void sendFail() {
        // Every pending timeout is cancelled first, since the whole queue is failed here, so later
        // timeouts for the same messages cannot fire again.
        xmppMonitorhandler.removeMessages(SEND_MSG_TIMEOUT);
        if (mXMPPConnection != null) {
            mXMPPConnection.downPortWeight();
        }
        if (xmppMessageQuene.size() > 0) {
            for (Map.Entry<String, Message> entry : xmppMessageQuene.entrySet()) {
                Message message = entry.getValue();
                Logger.getLogger().wirteLog("发送消息失败:" + message.toString(), null);
                // A queued stanza whose IMMessage is not in sendingMessageMap is still counted and
                // logged, but raises no event. The IMMessage is left in sendingMessageMap, so a
                // late send_result can still mark it SENT or ERROR.
                IMMessage ctmessage = sendingMessageMap.get(message.getStanzaId());
                if (ctmessage != null) {
                    ctmessage.setTcpSendTimeTime(message.messageSendTime);
                    ctmessage.setSendStatus(MessageSendStatus.TIMEOUT);
                    IMChatManager.instance().triggerSendMessageAckEvent(ctmessage);
                }
                // One increment per failed message. Three messages timing out together reach
                // FAIL_TIME_SWITCH at once, so the next send waits 5000 ms.
                sendFailCount++;
                Map<String, String> params = new HashMap<>();
                params.put("type", "sendfail");
                params.put("msgId", message.getStanzaId());
                params.put("isRetry", "0");
                params.put("msgType", message.getType() != null ? message.getType().toString() : "");
                params.put("body", message.toString() + message.getBody());
                if (mXMPPConnection != null) {
                    params.put("port", mXMPPConnection.getPort() + "");
                }
                // The monitored value is seconds since the first send attempt; sent at 1000 ms and
                // failed at 11000 ms gives 10.0.
                CtripActionLogUtil.logMonitor("o_imtcp_status", (System.currentTimeMillis() - message.messageSendTime) / 1000.0, params);
            }
            // Once cleared, the reconnect that the timeout handler requests next finds nothing for
            // tryReSendMessage to resend.
            xmppMessageQuene.clear();
        }
    }

    private void putSendingXMPPMessageInQuene(Message message) {
        // Set only on the first enqueue, so a stanza queued again keeps its original send time for
        // the latency figures.
        if (message.messageSendTime == 0) {
            message.messageSendTime = System.currentTimeMillis();
        }
        xmppMessageQuene.put(message.getStanzaId(), message);
        android.os.Message sendMsg = android.os.Message.obtain();
        sendMsg.what = SEND_MSG_TIMEOUT;
        // The stanza is the obj, so onReceiveSendAckStanza can cancel just this message's timeout
        // with removeMessages(what, obj).
        sendMsg.obj = message;
        // The delay is read at queue time, so it follows sendFailCount at that moment.
        xmppMonitorhandler.sendMessageDelayed(sendMsg, getSendMsgTimeout());
        Logger.getLogger().wirteLog("开始调用发送消息", null);
    }

    private int getSendMsgTimeout() {
        // With sendFailCount at 2 this gives 10000 ms; at 3 or more it gives 5000 ms.
        return sendFailCount >= FAIL_TIME_SWITCH ? SEND_MSG_TIMEOUT_SHORT_MS : SEND_MSG_TIMEOUT_MS;
    }

    /**
     * Runs after a reconnection. Each queued stanza is sent again unchanged, and a send that
     * throws is ignored, which leaves the entry queued for its timeout to fail.
     */
    private synchronized void tryReSendMessage() {
        if (xmppMessageQuene.size() > 0 && mXMPPConnection != null) {
            for (Map.Entry<String, Message> entry : xmppMessageQuene.entrySet()) {
                Message message = entry.getValue();
                Logger.getLogger().wirteLog("重试发送消息:" + message.toString(), null);
                try {
                    mXMPPConnection.sendStanza(message);
                } catch (SmackException.NotConnectedException e) {
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void sendXmppMessage(Message message) {
        try {
            // Queued and timed before the send, so a stanza whose send throws, or that is never
            // acked, still times out.
            putSendingXMPPMessageInQuene(message);
            // With no connection nothing is sent, but the queued timeout still runs.
            if (mXMPPConnection != null) {
                mXMPPConnection.sendStanza(message);
            }
            Map<String, String> params = new HashMap<>();
            params.put("msgId", message.getLocalId());
            params.put("type", message.getType() != null ? message.getType().toString() : "");
            params.put("body", message.toString() + message.getBody());
            CtripActionLogUtil.logMonitor("o_imtcp_send_message", 0.0, params);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.getLogger().wirteLog("发送消息链路未建立链接:" + message.toString(), e);
            // A send that finds no link asks for a reconnect; reconnectionSuccessful then resends
            // the stanza, which is still queued.
            if (mReconnectManager != null) {
                mReconnectManager.reconnect();
            }
        }
    }

    /**
     * 根据JID发送用户状态最新消息到相应联系人
     *
     * @param jid         用户JID
     * @param inputStatus 输入状态
     */
    public void sendTypingMessageToUserId(String jid, int inputStatus) throws RemoteException {
        // Typing stanzas are sent once and not queued, so they get no timeout, no resend and no
        // ack matching.
        logger.d("sendTypingMessageToUserId in... & targetId = " + jid + ", inputStatus = " + inputStatus);
        try {
            String currentUid = IMLoginManager.instance().currentAccount();
            Message send = new Message();
            send.setFrom(JidCreate.from(XmppUtil.buildJid(currentUid) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            // The target is lower-cased with Locale.ROOT, so the JID does not depend on the device
            // locale.
            send.setTo(JidCreate.from(XmppUtil.buildJid(jid.toLowerCase(Locale.ROOT)) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
            // A fresh stanza id is used each time, since no reply is matched to it.
            send.setStanzaId(StanzaIdUtil.newStanzaId());
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("status", inputStatus);
            send.setBody(jsonBody.toString());
            send.setType(Message.Type.input_state);
            sendInputStateMessage(send);
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("jid", jid);
            userInfo.put("status", inputStatus + "");
            CtripActionLogUtil.logMonitor("o_imtcp_send_inputstate", 0, userInfo);
        } catch (Exception e) {
            logger.e("sendTypingMessageToUserId error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "sendTypingMessageToUserId");
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * A lost link is only logged here; unlike chat sends, it does not request a reconnect.
     */
    private void sendInputStateMessage(Message message) {
        try {
            if (mXMPPConnection != null) {
                mXMPPConnection.sendStanza(message);
            }
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            Logger.getLogger().wirteLog("发送消息链路未建立链接:" + message.toString(), e);
        }
    }

    /**
     * 建立连接
     *
     * @return Boolean
     */
    private boolean connect() {
        // Returns true when already connected or when connect succeeds; any exception makes it
        // false without rethrowing.
        boolean ok = true;
        logger.d("enter connect method; connected = " + mXMPPConnection.isConnected());
        if (!mXMPPConnection.isConnected()) {
            try {
                mXMPPConnection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
                logger.d("Error while connecting");
                ok = false;
            } catch (Exception e) {
                e.printStackTrace();
                logger.d("Error while connecting to server");
                ok = false;
            }
        }
        return ok;
    }

    /**
     * 登录认证
     *
     * @param username 帐号
     * @param password 密码
     * @return Boolean
     */
    private boolean auth(String username, String password) {
        // Three outcomes. If already authenticated, it sends an available presence and returns
        // true. If not connected, it returns false. Otherwise it logs in with the shared
        // CLIENT_RESOURCE as resource. Any exception gives false.
        boolean ok = false;
        logger.d("enter auth method; isAuthenticated() = " + mXMPPConnection.isAuthenticated() + "; isConnected = "
                + mXMPPConnection.isConnected());
        try {
            if (mXMPPConnection.isAuthenticated()) {
                mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
                ok = true;
            } else if (!mXMPPConnection.isConnected()) {
                ok = false;
            } else {
                boolean allowBind = true;
                if (allowBind) {
                    mXMPPConnection.login(username, password, Resourcepart.from(XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
                }
                ok = true;
            }
        } catch (XMPPException xe) {
            xe.printStackTrace();
            ok = false;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * 检测连接状态
     * 先ping服务器，ping发送失败则开始重连
     */
    public void checkConnection() {
        // Acts only when both a connection and a ping manager exist; otherwise it still writes the
        // checkConnection trace, with an empty step.
        logger.e("checkConnection");
        String detail = "";
        if (mXMPPConnection != null && mPingManager != null) {
            try {
                logger.e("checkConnection & start ping ");
                // The true argument makes a failed ping notify the registered PingFailedListener,
                // which requests the reconnect; the returned result is not used here.
                mPingManager.pingMyServer(true);
                detail = "start ping";
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                // A ping that cannot even be sent goes straight to a reconnect.
                if (mReconnectManager != null) {
                    logger.e("checkConnection & start reconnect ");
                    mReconnectManager.reconnect();
                    detail = "start reconnect";
                } else {
                    detail = "reconnect instance is null";
                }
            }
        }
        Map<String, String> ubtMap = new HashMap<>();
        ubtMap.put("status", "checkConnection");
        ubtMap.put("step", detail);
        CtripActionLogUtil.logTrace("o_imtcp_process", ubtMap);
    }

    /**
     * 断开连接
     *
     * @return boolean
     */
    public boolean disconnect() {
        // The disconnect is marked deliberate before closing, so screen-on, network and foreground
        // handlers stop reconnecting. The connection object and listeners are kept for a later
        // xmppLogin, and the method always returns true.
        logger.e("disconnect");
        isNormalDisconnect = true;
        if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
            mXMPPConnection.disconnect();
        }
        return true;
    }

    /**
     * 是否已连接
     *
     * @return Boolean
     */
    public boolean isConnected() {
        logger.d("isConnected");
        // Requires both a live socket and a completed login; a link that is connected but not
        // authenticated counts as not connected.
        return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
    }

    /**
     * 是否已初始化
     *
     * @return Boolean
     */
    public boolean isInited() {
        logger.d("isInited");
        // True once a connection object exists, whatever its state; closeXMPPConnection makes it
        // false again.
        return mXMPPConnection != null;
    }

    /**
     * Outgoing IMMessages by localId. sendMessage fills it, and checkSendingMessageFromQueue
     * drains one entry when the matching send_result arrives; sendFail leaves entries in place.
     */
    private static ConcurrentHashMap<String, IMMessage> sendingMessageMap = new ConcurrentHashMap<>();

    /**
     * Takes the entry out, so a second send_result with the same id finds nothing and raises no
     * event; unknown ids give null.
     */
    private IMMessage checkSendingMessageFromQueue(String localId) {
        IMMessage message = null;
        if (sendingMessageMap.containsKey(localId)) {
            message = sendingMessageMap.get(localId);
            sendingMessageMap.remove(localId);
        }
        return message;
    }

    /**
     * 接收到stanza为消息发送结果
     *
     * @param message Message
     */
    private void onReceiveSendAckStanza(Message message) {
        // Any exception, such as a body that is not JSON or a non-numeric create_time, ends
        // handling silently, and no ack event fires for that message.
        try {
            if (message != null) {
                // The queue removal and timeout cancel happen for every ack, even when the
                // IMMessage is no longer pending.
                Message logMessage = xmppMessageQuene.remove(message.getStanzaId());
                if (logMessage != null) {
                    xmppMonitorhandler.removeMessages(SEND_MSG_TIMEOUT, logMessage);
                }
                // Any ack shows the link works, so the failure count resets and later sends wait
                // 10000 ms again.
                sendFailCount = 0;
                String localID = message.getStanzaId();
                if (TextUtils.isEmpty(localID)) {
                    logger.d("TCP-notifyMessage-" + message.getBody());
                } else {
                    IMMessage ctChatMessage = checkSendingMessageFromQueue(localID);
                    if (ctChatMessage != null) {
                        String body = message.getBody();
                        JSONObject jsonObject = new JSONObject(body);
                        String chatType = jsonObject.optString("chattype", "");
                        // An ack without chattype is treated as a failed send.
                        if (TextUtils.isEmpty(chatType)) {
                            ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                        } else {
                            // Error 0 and error 3 both count as sent; a missing error reads as -1
                            // and marks the message ERROR.
                            int errorCode = jsonObject.optInt("error", -1);
                            String msgId = jsonObject.optString("tid", "");
                            // create_time arrives as a numeric string. A missing value gives 0 and
                            // keeps the local times, while "12345" sets both sent and received
                            // time to 12345.
                            Long ts = Long.parseLong(jsonObject.optString("create_time", "0"));
                            // 重新设置消息发送成功的ts
                            if (ts != 0) {
                                ctChatMessage.setSentTime(ts);
                                ctChatMessage.setReceivedTime(ts);
                            }
                            if (errorCode != 0 && errorCode != 3) {
                                ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
                            } else {
                                ctChatMessage.setMessageId(msgId);
                                ctChatMessage.setSendStatus(MessageSendStatus.SENT);
                            }
                        }
                        IMChatManager.instance().triggerSendMessageAckEvent(ctChatMessage);
                        logSendMessageSuccess(message);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs the ack under o_imtcp_send_success with sendType tcp, the stanza text and body, and the
     * connection port when one exists.
     */
    private void logSendMessageSuccess(Message message) {
        String msgId = message.getStanzaId();
        Map<String, String> params = new HashMap<>();
        params.put("msgId", msgId);
        params.put("sendType", "tcp");
        params.put("isRetry", "0");
        params.put("type", message.getType() != null ? message.getType().toString() : "");
        params.put("body", message.toString() + message.getBody());
        long time = System.currentTimeMillis() - message.messageSendTime;
        if (mXMPPConnection != null) {
            params.put("port", mXMPPConnection.getPort() + "");
        }
        CtripActionLogUtil.logMonitor("o_imtcp_send_success", (double) time / 1000, params);
        Logger.getLogger().wirteLog("发送消息成功:" + message.toString(), null);
    }

    /**
     * 发送通知已接收消息到服务端
     *
     * @param message Message
     */
    private void sendMessageReceiveAckToServer(Message message) {
        // The ack reuses the received stanza id and is addressed to the server's service domain.
        if (message != null) {
            try {
                Message ackMessage = new Message();
                ackMessage.setType(Message.Type.notify_ack);
                ackMessage.setTo(mXMPPConnection.getXMPPServiceDomain());
                ackMessage.setStanzaId(message.getStanzaId());
                mXMPPConnection.sendStanza(ackMessage);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                Logger.getLogger().wirteLog("重试发送消息ACK异常:" + message.toString(), e);
                // A failed ack is traced with SEND_ACK_ERROR_CODE and is not retried.
                logSendRecvMessageAckError(SEND_ACK_ERROR_CODE, e);
            }
        }
    }

    /**
     * Sends the code plus a short exception summary from getExceptionDetailInfor under
     * o_imtcp_error.
     */
    private void logSendRecvMessageAckError(int code, Throwable e) {
        Map map = new HashMap();
        map.put("code", code);
        map.put("error", getExceptionDetailInfor(e));
        CtripActionLogUtil.logTrace("o_imtcp_error", map);
    }

    private String getExceptionDetailInfor(Throwable ex) {
        // A null throwable gives an empty string.
        if (ex == null)
            return "";

        List<String> templist = new ArrayList<>();
        templist.add(ex.toString());
        StackTraceElement[] messages = ex.getStackTrace();
        // The size check allows four stack lines after the exception text. An exception with 10
        // frames yields five entries: the text, then at f0 through at f3.
        for (int i = 0, length = messages.length; i < length && (templist.size() - 1) < 4; i++) {
            templist.add("at " + messages[i].toString());
        }
        return templist.toString();
    }

    /**
     * 接收到用户输入状态消息
     *
     * @param message Message
     */
    private void onReceiveTypingMessage(Message message) {
        if (message != null) {
            try {
                String currentUid = IMSDK.getService(IMLoginService.class).currentAccount();
                String paternerJid = XmppUtil.parseBareName(message.getFrom().toString());
                String toUser = XmppUtil.parseBareName(message.getTo().toString());
                String sendFromUser;
                // For groupchat stanzas the sender is the group chat sender. Otherwise the
                // resource part of From is used when it equals the logged-in account, and the bare
                // From name in every other case.
                if (message.getType() == Message.Type.groupchat) {
                    sendFromUser = XmppUtil.parseGroupChatSender(message.getFrom().toString());
                } else {
                    String resource = XmppUtil.parseGroupChatSender(message.getFrom().toString());
                    if (!TextUtils.isEmpty(resource) && resource.equalsIgnoreCase(currentUid)) {
                        sendFromUser = resource;
                    } else {
                        sendFromUser = XmppUtil.parseBareName(message.getFrom().toString());
                    }
                }
                // toChatMessageFromMessage returns null when the stanza id is already stored, and
                // that null is passed on to the typing event.
                IMMessage chatMessage = toChatMessageFromMessage(sendFromUser, toUser, message);
                JSONObject jsonObject = new JSONObject(message.getBody());
                // A missing status reads as 0.
                int status = jsonObject.optInt("status");
                IMChatManager.instance().triggerTypingMessageReceiveEvent(status, paternerJid, chatMessage);
                Map<String, String> ubtMap = new HashMap<>();
                ubtMap.put("body", message.getBody());
                CtripActionLogUtil.logMonitor("o_imtcp_typing_message", 0.0, ubtMap);
            } catch (Exception e) {
                // Errors are only logged at debug level; the stanza was already acked by the
                // listener.
                logger.d("receiveException : " + (e != null ? e.getMessage() : ""));
            }
        }
    }

    // 收到后不处理的业务类型
    private static final List<String> msgNoNeedToInsert;

    /**
     * 接收到消息
     *
     * @param message Message
     */
    private void onReceiveNotifyMessage(Message message) {
        if (message != null) {
            // Arrival time is taken first, so the delivery delay logged below excludes the
            // processing time.
            long curTime = System.currentTimeMillis();
            String msgType = message.getMsgType();
            // Error stanzas, and stanzas with no bizType or with one in msgNoNeedToInsert, are
            // dropped; the listener has already acked them.
            if (message.getType() == Message.Type.error) {
                return;
            }
            String bizType = message.getBizType();
            if (TextUtils.isEmpty(bizType)) {
//                不处理
                return;
            } else if (msgNoNeedToInsert.contains(bizType)) {
//                不处理
                return;
            }
            String currentUid = IMSDK.getService(IMLoginService.class).currentAccount();
            String toUser = XmppUtil.parseBareName(message.getTo().toString());
            String sendFromUser;
            if (message.getType() == Message.Type.groupchat) {
                sendFromUser = XmppUtil.parseGroupChatSender(message.getFrom().toString());
            } else {
                String resource = XmppUtil.parseGroupChatSender(message.getFrom().toString());
                if (!TextUtils.isEmpty(resource) && resource.equalsIgnoreCase(currentUid)) {
                    sendFromUser = resource;
                } else {
                    sendFromUser = XmppUtil.parseBareName(message.getFrom().toString());
                }
            }
            // Only stanzas addressed to the logged-in account, ignoring case, are handled; others
            // are dropped without an event.
            if (toUser.equalsIgnoreCase(currentUid)) {
                try {
                    // msgType 1009 with a body is handled as a revoke. The body's messageId names
                    // a stored message, and the revoke and conversation-change events fire only if
                    // that message is found and not already removed.
                    if (msgType.equalsIgnoreCase("1009") && !TextUtils.isEmpty(message.getBody())) {
                        JSONObject msgBodyObj = new JSONObject(message.getBody());
                        String optMsgID = msgBodyObj.optString("messageId");
                        IMMessage orgMsg = CTChatMessageDbStore.instance().messageForId(optMsgID);
                        if (orgMsg != null) {
                            IMRevokeMessageNotification revokeNotify = new IMRevokeMessageNotification(message, orgMsg);
                            if (!CTChatMessageDbStore.instance().isMessageHasRemoved(optMsgID)) {
                                IMChatManager.instance().triggerMessageRevoke(revokeNotify);
                                ArrayList<IMConversation> conversationInfos = new ArrayList<>();
                                conversationInfos.add(revokeNotify.conversation);
                                IMConversationManager.instance().triggerConversationChangeEvent(conversationInfos);
                            }
                        }
                    } else {
                        IMMessage chatMessage = toChatMessageFromMessage(sendFromUser, toUser, message);
                        if (chatMessage == null) {
                            // null means the stanza id is already stored, so a duplicate delivery
                            // raises no event and writes no monitor log.
                            return;
                        }
                        IMChatManager.instance().triggerMessageReceiveEvent(chatMessage);
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("msgId", message.getStanzaId());
                    params.put("type", message.getType() != null ? message.getType().toString() : "");
                    params.put("body", message.toString() + message.getBody());
                    String createTime = message.getCreateTime();
                    long delay;
                    // Delay is arrival time minus create_time. An empty create_time, or a zero or
                    // negative result, uses 500 ms. Arrival at 10000 with create_time 8500 logs
                    // 1.5 s; create_time 10200 logs 0.5 s.
                    if (TextUtils.isEmpty(createTime)) {
                        delay = 500;
                    } else {
                        delay = curTime - Long.parseLong(createTime);
                    }
                    if (delay <= 0) {
                        delay = 500;
                    }
                    CtripActionLogUtil.logMonitor("o_imtcp_notify", (double) delay / 1000, params);
                } catch (Exception e) {
                    logger.d("receiveException : " + (e != null ? e.getMessage() : ""));
                }
            }
        }
    }

    /**
     * 与服务器连接状态更新通知
     *
     * @param status 状态码
     */
    private void notifyConnectionStatus(int status) {
        // Maps the connection listener's codes to IMConnectionEvent: 1 closed, 2 closed on error,
        // 3 reconnecting, 4 reconnect success, 5 reconnect failed, 6 connect failed, 7 connected.
        // Other values do nothing.
        switch (status) {
            case 1:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.MSG_SERVER_DISCONNECT);
                break;
            case 2:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.MSG_SERVER_ERR);
                break;
            case 3:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.RECONNECTING_MSG_SERVER);
                break;
            case 4:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.RECONNECTING_MSG_SERVER_SUCCESS);
                break;
            case 5:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.RECONNECTING_MSG_SERVER_FAILED);
                break;
            case 6:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.CONNECT_MSG_SERVER_FAILED);
                break;
            case 7:
                IMConnectManager.instance().triggerConnectionEvent(IMConnectionEvent.Event.CONNECT_MSG_SERVER_SUCCESS);
                break;
        }
    }

    /**
     * 将接收到的信息转为可存的IMMessage
     *
     * @param msgFrom 发送方
     * @param msgTo   接收方
     * @param message Message
     * @return IMMessage，消息已存在时返回null
     */
    private IMMessage toChatMessageFromMessage(String msgFrom, String msgTo, Message message) {
        // The stanza id becomes the message id. If the database already has it, nothing is built
        // and null is returned.
        IMMessage ctChatMessage = null;
        String messageId = message.getStanzaId();
        IMMessage messageExisted = CTChatMessageDbStore.instance().messageForId(messageId);
        if (messageExisted == null) {
            ctChatMessage = new IMMessage();
            // Partner is the bare From name, while sender is the msgFrom resolved by the caller,
            // which for group chats is the member rather than the group.
            String sendFromUser = XmppUtil.parseBareName(message.getFrom().toString());
            ctChatMessage.setMessageId(messageId);
            String localId = message.getLocalId();
            // A missing localId becomes "-1", and a missing create_time becomes 0 for both sent
            // and received time.
            if (TextUtils.isEmpty(localId)) {
                localId = "-1";
            }
            ctChatMessage.setLocalId(localId);
            String createTime = message.getCreateTime();
            if (createTime == null || TextUtils.isEmpty(createTime)) {
                createTime = "0";
            }
            long ts = Long.parseLong(createTime);
            ctChatMessage.setSentTime(ts); // 发送时间
            ctChatMessage.setReceivedTime(ts); // 接收时间
            // Conversation type comes from the stanza type: groupchat and sys_muc give GROUP_CHAT,
            // chat and sys_mam give CHAT, and all others give NORMAL. The msgType checks below can
            // override this.
            if (message.getType() == Message.Type.groupchat || message.getType() == Message.Type.sys_muc) {
                ctChatMessage.setSenderJId(msgFrom);
                ctChatMessage.setConversationType(ConversationType.GROUP_CHAT);
            } else if (message.getType() == Message.Type.chat || message.getType() == Message.Type.sys_mam) {
                ctChatMessage.setSenderJId(msgFrom);
                ctChatMessage.setConversationType(ConversationType.CHAT);
            } else if (message.getType() == Message.Type.input_state) {
                ctChatMessage.setSenderJId(msgFrom);
                ctChatMessage.setConversationType(ConversationType.NORMAL);
            } else {
                ctChatMessage.setSenderJId(msgFrom);
                ctChatMessage.setConversationType(ConversationType.NORMAL);
            }

            ctChatMessage.setPartnerJId(sendFromUser);
            ctChatMessage.setSendStatus(MessageSendStatus.SENT);

            ctChatMessage.setExtend("");

            // A sender equal to the recipient marks the message as our own, stored as sent, read
            // and played; anything else is received, unread and unplayed.
            if (msgFrom.equalsIgnoreCase(msgTo)) {
                ctChatMessage.setMessageDirection(MessageDirection.SEND);
                ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);
                ctChatMessage.setPlayStatus(MessagePlayStatus.PLAY);
            } else {
                ctChatMessage.setMessageDirection(MessageDirection.RECEIVE);
                ctChatMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
                ctChatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
            }
            ctChatMessage.setThreadId(message.getThreadId());
            ctChatMessage.setBizType(message.getBizType());
            String msgType = message.getMsgType();
            IMMessageContent content = MessageUtil.getIMMessageContent(message.getBody(), msgType);
            // msgTypes 1001 to 1003 also take the stanza's tip as the content's default extend.
            // They, together with 1004 to 1006 and 1022, are stored as read group-chat messages,
            // and 1021 is forced to CHAT.
            if ("1001".equalsIgnoreCase(msgType) ||
                    "1002".equalsIgnoreCase(msgType) ||
                    "1003".equalsIgnoreCase(msgType)) {
                content.setDefaultExtend(message.getTip());
//            group tips : 已读
                ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);
                ctChatMessage.setConversationType(ConversationType.GROUP_CHAT);
            }
            if ("1004".equalsIgnoreCase(msgType) ||
                    "1005".equalsIgnoreCase(msgType) ||
                    "1006".equalsIgnoreCase(msgType) ||
                    "1022".equalsIgnoreCase(msgType)) {
                ctChatMessage.setReceivedStatus(MessageReceivedStatus.READ);
                ctChatMessage.setConversationType(ConversationType.GROUP_CHAT);
            }
            if ("1021".equalsIgnoreCase(msgType)) {
                ctChatMessage.setConversationType(ConversationType.CHAT);
            }

            ctChatMessage.setContent(content);
            // For 1023 the received time comes from the stanza's ts field instead of create_time,
            // with an empty value read as 0.
            if ("1023".equalsIgnoreCase(msgType)) {
                String timeStamp = message.getTs();
                if (timeStamp == null || TextUtils.isEmpty(timeStamp)) {
                    timeStamp = "0";
                }
                long messageTs = Long.parseLong(timeStamp);
                ctChatMessage.setReceivedTime(messageTs);
            }
        }
        return ctChatMessage;
    }

    /**
     * 记录日志
     *
     * @param imMessage IMMessage
     * @param pushType  推送类型
     */
    private void writeLogIM(IMMessage imMessage, int pushType) {
        // Writes a monitor entry whose value is seconds since the message's received time, plus a
        // JSON trace with user info and push type; any exception is swallowed.
        try {
            Map<String, String> notifyMap = new HashMap();
            notifyMap.put("msgId", imMessage.getMessageId());
            notifyMap.put("msgType", "" + MessageUtil.stringVaueOfMsgType(imMessage));
            // Every conversation type other than CHAT is reported as groupchat.
            notifyMap.put("receiveType", imMessage.getConversationType() == ConversationType.CHAT ? "chat" : "groupchat");
            notifyMap.put("msgState", "" + pushType);
            CtripActionLogUtil.logMonitor("o_im_notify", (double) (System.currentTimeMillis() - imMessage.getReceivedTime()) / 1000, notifyMap);
            {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("userinfo", CTChatLogWriteUtil.logUserInfo());

                jsonObject.put("msgId", imMessage.getMessageId());

                jsonObject.put("msgType", MessageUtil.stringVaueOfMsgType(imMessage));

                jsonObject.put("receiveTime", CTChatLogWriteUtil.getCurTime());

                jsonObject.put("pushType", pushType);

                CtripActionLogUtil.logTrace("im_native_tcpreceivemassege", jsonObject.toString());
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * 同步广播监听
     */
    private class IMSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on pings the server, and a usable network after a change asks for an
            // immediate reconnect. Both then start a full conversation and message sync, even
            // after a deliberate disconnect.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                logger.d("sync 屏幕解锁广播...");
                // 检查XMPP链接是否正常，不正常则重连
                if (!isNormalDisconnect && mXMPPConnection != null) {
                    logger.e("IMXMPPManager", "--onScreenOn--");
                    // Moved off the main thread, where broadcasts arrive, because checkConnection
                    // waits for the ping reply.
                    ThreadUtil.threadWork(new Runnable() {
                        @Override
                        public void run() {
                            checkConnection();
                        }
                    });
                }
                // 同步会话数据和历史消息，比较消息一致性
                IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(5, null);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logger.d("sync 网络状态已经改变"); // 切换网络
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Only a usable network triggers the reconnect and the sync; losing the network is
                // just logged.
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    // 检查XMPP链接是否正常，不正常则重连
                    if (!isNormalDisconnect && mXMPPConnection != null) {
                        logger.e("IMXMPPManager", "OnNetWorkChange:" + name);
                        if (mReconnectManager != null) {
                            mReconnectManager.reconnect();
                        }
                    }
                    logger.d("sync 当前网络名称：" + name);
                    // 同步会话数据和历史消息，比较消息一致性
                    IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
                } else {
                    logger.d("sync 没有可用网络");
                }
            }
        }
    }

    // 建立连接错误
    private static final int CONNECT_ERROR_CODE = 1001;
    // 数据通道（socket）关闭错误
    private static final int ONCLOSE_ERROR_CODE = 1002;
    // 发送消息ACK错误
    private static final int SEND_ACK_ERROR_CODE = 1004;

    private static final int SHUTDOWN_CODE = 1000;
}
