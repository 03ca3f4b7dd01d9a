/*
 * Holds the process-wide IM SDK singleton and hands out service implementations. init builds the
 * singleton once: it stores the application context, applies the options and app ID, and starts
 * the manager singletons. It then registers those managers in serviceMap by service interface,
 * logs in when valid login info is given, and syncs conversations whenever the app returns to the
 * foreground. getService reads serviceMap, calling init itself when nothing is set up yet, and
 * falls back to IMInvocationHandler proxies for interfaces not yet mapped. A static listener list
 * holds callers waiting for initialization to complete until notifyInitStatusListener answers
 * them.
 */
package ctrip.android.imlib.sdk;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.callback.LifecycleManager;
import ctrip.android.imlib.sdk.communication.http.ClientIDManager;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.config.IMSDKOptions;
import ctrip.android.imlib.sdk.constant.EnvType;
import ctrip.android.imlib.sdk.conversation.IMConversationService;
import ctrip.android.imlib.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.group.IMGroupService;
import ctrip.android.imlib.sdk.listener.IMSDKInitStatusListener;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.manager.IMChatManager;
import ctrip.android.imlib.sdk.manager.IMConnectManager;
import ctrip.android.imlib.sdk.manager.IMConversationManager;
import ctrip.android.imlib.sdk.manager.IMGroupManager;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.manager.IMUserManager;
import ctrip.android.imlib.sdk.msg.IMChatService;
import ctrip.android.imlib.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.user.IMUserService;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM SDK入口
 *
 */
public class IMSDK {

    public static final String DEFAULT_LISTENER_KEY = "default_key";    // 默认监听人key,便于多页面托管情况下，控制哪个页面收消息和映射哪个页面发消息。
    public static final String CHAT_LIST_LISTENER_KEY = "chat_list_key"; //会话列表List监听key
    private static IMLogger logger = IMLogger.getLogger(IMSDK.class);
    private static IMSDK imsdk = null;
    private Map<Class<?>, Object> serviceMap = null;
    private Context context = null;
    private IMLoginInfo loginInfo = null;
    private IMSDKOptions imsdkOptions = null;
    /**
     * Static so that listeners can be queued before the singleton exists; add and notify lock on
     * the list itself.
     */
    private static List<IMSDKInitStatusListener> imsdkInitStatusListeners = new ArrayList<>();

    private IMSDK() {

    }


    /**
     *  @param context 上下文。
     * @param loginInfo, 登录信息SDK会通过该参数，进行自动登录。
     * @param imsdkOptions, IM SDK 一些配置.
     */
    public static synchronized void init(Context context, IMLoginInfo loginInfo, String appID, IMSDKOptions imsdkOptions) {
        // Only the first call does any work; later calls return without applying their arguments,
        // including new login info or options.
        if (imsdk == null) {
            logger.d("IM SDK init start");
            imsdk = new IMSDK();
            imsdk.context = context.getApplicationContext();
            BaseContextUtil.setAppContext(imsdk.context);
            FoundationContextHolder.setContext(imsdk.context);
            // The cast relies on getApplicationContext returning the Application object, as it
            // does in a normal Android app process.
            FoundationContextHolder.setApplication((Application) imsdk.context);
            imsdk.loginInfo = loginInfo;
            imsdk.serviceMap = new HashMap<>();

            // setSDKOptions writes into imsdk, so it has to run after the singleton is assigned
            // above.
            if (imsdkOptions != null) {
                setSDKOptions(imsdkOptions);
            }

            if (!TextUtils.isEmpty(appID)) {
                IMSDKConfig.setChatAppId(appID);
            }
            //ipc thread
            HandlerThread thread = new HandlerThread("IPC_WORK");
            thread.start();
            // 初始化
            doOnStartIMManagers();
            // 如果外面已传入登录信息则自动登录。
            if (imsdk != null && imsdk.loginInfo != null && imsdk.loginInfo.valid()) {
                IMLoginManager.instance().login(imsdk.loginInfo, null);
            }

            LifecycleManager.init((Application) getContext()).addListener(new LifecycleManager.Listener() {
                @Override
                public void onBecameForeground() {
                    logger.d("LifecycleCallback onBecameForeground----");
                    // Every return to the foreground triggers a conversation and message sync,
                    // with no callback.
                    IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(6,null);
                }

                @Override
                public void onBecameBackground() {
                    logger.d("ApplicationStateonBecameBackground----");
                }
            });
        }
    }

    /**
     * Starts each manager singleton with the application context, then records the six that have a
     * matching service interface. getService then returns these exact instances instead of
     * creating proxies for them.
     */
    private static void doOnStartIMManagers() {
        logger.d("doOnStartIMManagers in...");
        IMConversationManager.instance().onStartIMManager(imsdk.context);
        IMChatManager.instance().onStartIMManager(imsdk.context);
        IMConversationSyncManager.instance().onStartIMManager(imsdk.context);
        IMGroupManager.instance().onStartIMManager(imsdk.context);
        IMUserManager.instance().onStartIMManager(imsdk.context);
        IMSendMessageManager.instance().onStartIMManager(imsdk.context);
        IMLoginManager.instance().onStartIMManager(imsdk.context);
        IMConnectManager.instance().onStartIMManager(imsdk.context);

        if (imsdk != null) {
            if (imsdk.serviceMap == null) {
                imsdk.serviceMap = new HashMap<>();
            }
            imsdk.serviceMap.put(IMConversationService.class, IMConversationManager
                    .instance());
            imsdk.serviceMap.put(IMChatService.class, IMChatManager.instance());
            imsdk.serviceMap.put(IMGroupService.class, IMGroupManager.instance());
            imsdk.serviceMap.put(IMUserService.class, IMUserManager.instance());
            imsdk.serviceMap.put(IMLoginService.class, IMLoginManager.instance());
            imsdk.serviceMap.put(IMConnectionService.class, IMConnectManager
                    .instance());
        }

    }

    /**
     * Fetches a client ID asynchronously and then initializes action logging with it. Both
     * callbacks take the uid from the login service's current account when the SDK is initialized,
     * and use an empty string otherwise.
     */
    public static void initUBTAndClientID(final Context context, String uid, final boolean isDev) {
        ClientIDManager.getClientIDWithCallBack(context, IMSDKConfig.getChatAppID(), new ClientIDManager
                .OnGetClientResult() {
            @Override
            public void onSuccess(String clientId) {
                String uid = "";
                if (isInited()) {
                    uid = getService(IMLoginService.class).currentAccount();
                }
                CtripActionLogUtil.initAppEnvironment(context, clientId, uid,isDev);
            }

            @Override
            public void onFailed() {
                String uid = "";
                if (isInited()) {
                    uid = getService(IMLoginService.class).currentAccount();
                }
                // On failure, action logging is still initialized, using a fixed client ID
                // literal.
                CtripActionLogUtil.initAppEnvironment(context, "00000000000000000000", uid,isDev);
            }
        });
    }

    /**
     * 获取服务的时候，根据传参数，代理找到子类来创建。
     * @param service IMConversationService.class , IMChatService.class, IMGroupService.class..等
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        Object currentManager;
        // Lazy path: when there is no singleton or no service map, init runs under the class lock
        // with default options, the stored application context, the configured app ID and no login
        // info. The method then recurses to serve the request from the newly filled map.
        if(imsdk == null || imsdk.serviceMap == null) {
            synchronized (IMSDK.class) {
                if (imsdk == null || imsdk.serviceMap == null) {
                    imsdk = null;
                    IMSDKOptions imsdkOptions = new IMSDKOptions();
                    init(BaseContextUtil.getApplicationContext(),imsdk != null ? imsdk.loginInfo:null,IMSDKConfig.getChatAppID(),imsdkOptions);
                }
            }
            return getService(service);
        }

        // Only interfaces are accepted, because a missing entry is served by a
        // java.lang.reflect.Proxy, and such a proxy can only implement interfaces.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("Only accept interface: " + service);
        } else {
            // Locking the map makes lookup, creation and caching one step, so concurrent callers
            // asking for the same interface share one instance.
            synchronized (imsdk.serviceMap) {
                try {
                    currentManager = imsdk.serviceMap.get(service);
                    if (currentManager == null) {
                        // Example: doOnStartIMManagers does not put IMFriendService, so the first
                        // request for it creates an IMFriendManager through IMInvocationHandler
                        // and caches the proxy for later calls.
                        currentManager = new IMInvocationHandler<>(service).getProxy();
                        if (currentManager instanceof IMManager) {
                            ((IMManager) currentManager).setContext(getContext());
                            ((IMManager) currentManager).doOnStart();
                        }
                        LogUtils.d("IMSDK getService", "currentManager = " + String.valueOf(currentManager.getClass()));
                        imsdk.serviceMap.put(service, currentManager);
                    }
                } catch (Exception e) {
                    // Any failure while creating the proxy, such as the implementation class
                    // failing to instantiate, reaches the caller as this exception.
                    throw new IllegalArgumentException("unRegister interface: " + service);
                }

                return (T) currentManager;
            }
        }
    }

    /**
     * 获取上下文对象。
     *
     * @return
     */
    public static Context getContext() {
        // Until init has stored a context, the context held by BaseContextUtil is returned.
        if (imsdk != null && imsdk.context != null)
            return imsdk.context;

        return BaseContextUtil.getApplicationContext();
    }

    /**
     * 获取登录信息
     *
     * @return
     */
    public static IMLoginInfo getLoginInfo() {
        // Returns null until the SDK is initialized, rather than triggering the lazy init that
        // getService would perform.
        if (isInited()) {
            return IMSDK.getService(IMLoginService.class).currentLoginInfo();
        } else {
            return null;
        }
    }

    public static boolean isInited() {
        return imsdk != null && imsdk.serviceMap != null;
    }

    private static IMSDK instance() {
        if (imsdk == null) {
            throw new IllegalStateException("SDK not initialized, call IMSDK.init() first!");
        }
        return imsdk;
    }

    /**
     * Needs the singleton to exist, because it writes to imsdk. Null options are replaced by
     * defaults, and each value is passed on to IMSDKConfig and the log switches.
     */
    public static void setSDKOptions(IMSDKOptions imsdkOptions) {
        if (imsdkOptions == null)
            imsdkOptions = new IMSDKOptions();

        imsdk.imsdkOptions = imsdkOptions;
        IMSDKConfig.setAccountType(imsdkOptions.accountType);
        IMSDKConfig.setServiceCode(imsdkOptions.serviceCode);
        IMSDKConfig.setEnvHostFatForOpenim(imsdkOptions.ENV_HOST_FAT_FOR_OPENIM);
        IMSDKConfig.setEnvHostUatForOpenim(imsdkOptions.ENV_HOST_UAT_FOR_OPENIM);
        IMSDKConfig.setEnvHostPrdForOpenim(imsdkOptions.ENV_HOST_PRD_FOR_OPENIM);
        LogUtils.setIsDebug(imsdkOptions.enableLog);
        logger.setEnableLog(imsdkOptions.enableLog);
    }

    /**
     * Before init, or when no options were set, each call returns a fresh default IMSDKOptions, so
     * changes made to it are not kept.
     */
    public static IMSDKOptions getSDKOptions() {
        if (imsdk != null && imsdk.imsdkOptions != null


                ) {
            return imsdk.imsdkOptions;
        } else {
            return new IMSDKOptions();
        }
    }

    public static boolean isTest() {
        // Any environment other than PRD counts as test, and that includes the case where default
        // options are in use.
        return !(getSDKOptions().envType == EnvType.PRD);
    }

    public static void addIMSDKInitStatusListener(IMSDKInitStatusListener imsdkInitStatusListener) {
        // If the login manager reports that initialization has completed, the listener is called
        // at once and is not stored; otherwise it waits in the list.
        if (IMLoginManager.instance().isCompletedInited() && imsdkInitStatusListener != null) {
            imsdkInitStatusListener.finishInited(true);
        } else {
            if (imsdkInitStatusListener != null && imsdkInitStatusListeners != null) {
                synchronized (imsdkInitStatusListeners) {
                    imsdkInitStatusListeners.add(imsdkInitStatusListener);
                }
            }
        }
    }

    public static void removeIMSDKInitStatusListener(IMSDKInitStatusListener imsdkInitStatusListener) {
        if (imsdkInitStatusListener != null && imsdkInitStatusListeners != null) {
            imsdkInitStatusListeners.remove(imsdkInitStatusListener);
        }
    }

    /**
     * Calls each queued listener once with true, then clears the list so that no listener is
     * called twice. Listeners added after that are answered directly by addIMSDKInitStatusListener
     * once initialization has completed.
     */
    public static void notifyInitStatusListener() {
        if (imsdkInitStatusListeners != null) {
            synchronized (imsdkInitStatusListeners) {
                for (int i = 0; i < imsdkInitStatusListeners.size(); i++) {
                    imsdkInitStatusListeners.get(i).finishInited(true);
                }
                imsdkInitStatusListeners.clear();
            }
        }
    }

}
