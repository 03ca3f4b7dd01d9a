/*
 * Singleton entry point that sets up the IMPlus SDK and hands out its service objects. init checks
 * the context and login data, copies the optional config into the env and settings managers, then
 * prepares logging, account, HTTP client, IM channel, image loader, a per-user database, the
 * service registry and log tracing, in that order. Only then does it mark the client initialized
 * and request agent info, whose callback starts conversation syncing. getService returns the
 * manager registered for an interface, or a cached invocation-handler proxy for any other
 * interface. destroy releases the managers, resets the flag and empties the registry so init can
 * run again.
 */
package com.ctrip.implus.lib;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.logcat.L;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.log.LoggerInterceptor;
import android.content.Context;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusAgentManager;
import com.ctrip.implus.lib.manager.IMPlusChannelManager;
import com.ctrip.implus.lib.manager.IMPlusChatManager;
import com.ctrip.implus.lib.manager.IMPlusConManager;
import com.ctrip.implus.lib.manager.IMPlusConSyncManager;
import com.ctrip.implus.lib.manager.IMPlusConnManager;
import com.ctrip.implus.lib.manager.IMPlusContactManager;
import com.ctrip.implus.lib.manager.IMPlusInvocationHandler;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigInfo;
import com.ctrip.implus.lib.model.LoginInfo;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

/**
 * IMPlus客户端<br>
 */
public class IMPlusClient {
    /**
     * Created lazily by getInstance; getService also creates it if it is still null.
     */
    private static IMPlusClient mInstance;
    /**
     * Maps a service interface to its implementation: initService fills it with the managers,
     * getService adds proxies for other interfaces, and destroy clears it.
     */
    private Map<Class<?>, Object> serviceMap = new HashMap<Class<?>, Object>();

    /**
     * Private so instances come only from getInstance, which means any instance running
     * initService is mInstance.
     */
    private IMPlusClient() {
    }

    /**
     * Also serves as the lock object in init. It turns true only after every setup step returns,
     * so if a step throws it stays false and a later init call retries from the start.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * 多线程环境下，单例模式的特殊实现<br>
     *
     * @return
     */
    public static synchronized IMPlusClient getInstance() {
        // Creates the client on the first call; every later call returns the same object.
        if (null == mInstance) {
            synchronized (IMPlusClient.class) {
                if (null == mInstance) {
                    mInstance = new IMPlusClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     *
     * @param context
     * @param loginInfo
     * @param configInfo 配置信息，可为Null
     */
    public void init(Context context, LoginInfo loginInfo, ConfigInfo configInfo) {
        // Fast path without locking; a repeated init call ignores its new arguments entirely.
        if (isInit.get()) {
            L.d("implus sdk is already inited");
            return;
        }

        // 加锁
        synchronized (isInit) {
            // Checked again under the lock so that when two threads race past the first check,
            // only one of them runs setup.
            if (isInit.get()) {
                L.d("implus sdk is already inited");
                return;
            }

            if (null == context) {
                throw new IllegalArgumentException("context is null");
            }

            // 初始化 validate loginInfo
            if (null == loginInfo || StringUtils.isEmpty(loginInfo.getUid()) || StringUtils.isEmpty(loginInfo.getToken())) {
                // Also thrown when uid or token is empty, not only when loginInfo is null.
                throw new IllegalArgumentException("loginInfo is null");
            }

            // Must come before initLogcat, initImageLoader and initDatabase, which read the
            // context back from ContextHolder.
            ContextHolder.setContext(context);

            // 初始化Config信息
            if (configInfo != null) {
                // 设置环境类型
                IMPlusEnvUtils.setDebugEnable(configInfo.isDebug());
                // This whole block is skipped when configInfo is null, so this call then leaves
                // env and settings values as they were.
                IMPlusEnvUtils.setEnvType(configInfo.getEnvironment());

                IMPlusSettingManager.getInstance().setEnableMsgNotify(configInfo.isEnableMsgNotify());

                // 设置应用参数参数
                IMPlusSettingManager.getInstance().setAppId(configInfo.getAppId());
                IMPlusSettingManager.getInstance().setAppVersion(configInfo.getAppVersion());
                IMPlusSettingManager.getInstance().setClientId(configInfo.getClientId());
                IMPlusSettingManager.getInstance().setChannel(configInfo.getChannel());
                IMPlusSettingManager.getInstance().setNeedI18N(configInfo.isNeedI18N());
            }

            // Order matters: logcat reads the debug flag set above, and initAccount must run
            // before initDatabase because the database name is built from the uid.
            initLogcat();
            initAccount(loginInfo);
            initNetwork();
            IMPlusChannelManager.getInstance().initIMChannel();
            initImageLoader();
            initDatabase();
            initService();
            initLogtrace(configInfo);

            // Set only after every setup step has returned; initData then starts the first network
            // request.
            isInit.set(true);

            initData();
        }
    }

    /**
     * 初始化Data<br>
     */
    private void initData() {
        // 常规信息加载
        IMPlusAgentManager.instance().requestAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(StatusCode code, AgentInfo agentInfo, String msg) {
                // 会话拉取
                IMPlusConManager.instance().syncConsByConType(null);
                IMPlusConSyncManager.instance().startConSync();
            }
        });
    }

    /**
     * 初始化Account<br>
     */
    private void initAccount(LoginInfo loginInfo) {
        IMPlusAccountManager.getInstance().setUid(loginInfo.getUid());
        IMPlusAccountManager.getInstance().setToken(loginInfo.getToken());
        // A null account type leaves the account manager's current value unchanged.
        if (null != loginInfo.getAccountType()) {
            IMPlusAccountManager.getInstance().setAccountType(loginInfo.getAccountType());
        }
    }

    /**
     * 初始化Logcat信息
     */
    private void initLogcat() {
        L.setTag("IMPlus");
        L.setContext(ContextHolder.getContext());
        // 设置Logcat的Debug开关属性
        if (IMPlusEnvUtils.isDebugEnable()) {
            // Mirrors IMPlusEnvUtils' debug flag, which init sets from configInfo.isDebug when a
            // config is given.
            L.setEnableDebug(true);
        } else {
            L.setEnableDebug(false);
        }
    }

    /**
     * 初始化logtrace信息<br>
     *
     * @param configInfo
     */
    private void initLogtrace(ConfigInfo configInfo) {
        // Defaults to USEUBT_APP unless the config supplies a non-null mode; the mode is stored in
        // settings before LogTraceManager.init is called.
        UBTModeType modeType = UBTModeType.USEUBT_APP;
        if (configInfo != null && configInfo.getUbtModeType() != null) {
            modeType = configInfo.getUbtModeType();
        }
        IMPlusSettingManager.getInstance().setUbtModeType(modeType);

        LogTraceManager.getInstance().init();
    }

    /**
     * 初始化网络请求框架<br>
     */
    private void initNetwork() {
        // 使用系统默认的证书及主机名校验
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS).readTimeout(15000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor(null, true)).pingInterval(25000L, TimeUnit.MILLISECONDS).build();
        // Connect and read time out after 15 s, the client pings every 25 s, and every request
        // passes through LoggerInterceptor.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        ImageLoaderOptions options = new ImageLoaderOptions.Builder().setLoaderEngine(ImageLoaderOptions.LoaderEngine.FRESCO).build();
        // Uses the Fresco engine with the context stored by init.
        ImageLoaderManager.getInstance().init(ContextHolder.getContext(), options);
    }

    /**
     * 初始化数据库<br>
     */
    private void initDatabase() {
        // One database per user: uid "1001" gives the name "implus_1001".
        DatabaseManager.getInstance().setupDatabase(ContextHolder.getContext(), "implus_" + IMPlusAccountManager.getInstance().getUid());
    }

    /**
     * 初始化服务信息<br>
     */
    private void initService() {
        L.d("enter initService method");
        if (mInstance != null) {
            if (null == mInstance.serviceMap) {
                mInstance.serviceMap = new HashMap<Class<?>, Object>();
            }

            // The map is cleared first, so after a destroy every registration is rebuilt and
            // proxies cached earlier for these interfaces are dropped.
            synchronized (mInstance.serviceMap) {
                mInstance.serviceMap.clear();

                IMPlusAgentManager.instance().initialize();
                // Each interface is mapped to its manager itself, so getService returns that
                // manager rather than a proxy.
                mInstance.serviceMap.put(IMPlusConnectionService.class, IMPlusConnManager.instance());
                IMPlusConnManager.instance().initialize();
                mInstance.serviceMap.put(IMPlusAgentService.class, IMPlusAgentManager.instance());
                IMPlusAgentManager.instance();
                mInstance.serviceMap.put(IMPlusConversationService.class, IMPlusConManager.instance());
                IMPlusConManager.instance().initialize();
                mInstance.serviceMap.put(IMPlusChatService.class, IMPlusChatManager.instance());
                IMPlusChatManager.instance().initialize();
                mInstance.serviceMap.put(IMPlusContactService.class, IMPlusContactManager.instance());
                IMPlusContactManager.instance().initialize();
            }
        }
    }

    public boolean isInit() {
        return isInit.get();
    }

    /**
     * 获取IMPlus服务
     *
     * @param interfaz
     * @param <T>
     * @return
     */
    public static <T> T getService(Class<T> interfaz) {
        // getService may be called before init; it creates the singleton if needed.
        if (mInstance == null) {
            mInstance = IMPlusClient.getInstance();
        }
        if (null == mInstance.serviceMap) {
            mInstance.serviceMap = new HashMap<Class<?>, Object>();
        }

        // Only interfaces are accepted, because a proxy can be built only for an interface.
        if (!interfaz.isInterface()) {
            throw new IllegalArgumentException("Only accept interface: " + interfaz);
        }
        synchronized (mInstance.serviceMap) {
            try {
                // Check for cached service
                Object rstObj = mInstance.serviceMap.get(interfaz);
                if (null == rstObj) {
                    rstObj = new IMPlusInvocationHandler<T>(interfaz).getProxy();
                    mInstance.serviceMap.put(interfaz, rstObj);
                }
                return (T) rstObj;
            } catch (Exception e) {
                // Any failure while looking up or building the proxy is rethrown as
                // IllegalArgumentException without the original cause.
                throw new IllegalArgumentException("unRegister interface: " + interfaz);
            }
        }
    }

    public String getIMPlusVersion() {
        return IMPlusSettingManager.getInstance().getIMPlusVersion();
    }

    /**
     * 销毁IMPlus内部的状态信息<br>
     */
    public void destroy() {
        // Managers are released before the flag is reset, so isInit stays true until this teardown
        // has finished.
        IMPlusAgentManager.instance().release();
        IMPlusChatManager.instance().release();
        IMPlusConManager.instance().release();
        IMPlusConnManager.instance().release();
        IMPlusConSyncManager.instance().release();
        IMPlusAccountManager.getInstance().release();
        IMPlusSettingManager.getInstance().release();
        LogTraceManager.getInstance().freeUBTEnv();

        isInit.set(false);

        // After this, getService hands out proxies until init registers the managers again.
        synchronized (mInstance.serviceMap) {
            mInstance.serviceMap.clear();
        }
    }
}
