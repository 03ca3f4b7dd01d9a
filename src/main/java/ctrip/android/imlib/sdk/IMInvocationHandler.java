/*
 * Builds dynamic proxies for IM SDK service interfaces. getProxy looks up the implementation class
 * registered for the handler's interface in IMServieRegist and creates one instance of it with its
 * no-argument constructor. It then returns a proxy, and invoke forwards every call on that proxy
 * to the same instance. Each handler holds one interface and at most one target object.
 */
package ctrip.android.imlib.sdk;

import ctrip.android.imlib.sdk.conversation.IMConversationService;
import ctrip.android.imlib.sdk.friend.IMFriendService;
import ctrip.android.imlib.sdk.group.IMGroupService;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.manager.IMChatManager;
import ctrip.android.imlib.sdk.manager.IMConnectManager;
import ctrip.android.imlib.sdk.manager.IMConversationManager;
import ctrip.android.imlib.sdk.manager.IMFriendManager;
import ctrip.android.imlib.sdk.manager.IMGroupManager;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.manager.IMUserManager;
import ctrip.android.imlib.sdk.msg.IMChatService;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.user.IMUserService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * IM SDK 中不同方法的实现类进行注册
 * @param <T>
 */
public class IMInvocationHandler<T> implements InvocationHandler {
    private Class<T> service;
    private Object object;

    public IMInvocationHandler(Class<T> service) {
        this.service = service;
    }

    /**
     * Must run before any call on the returned proxy, because it sets the target object that
     * invoke forwards to; an interface with no registered class leaves that target unassigned.
     */
    public <T> T getProxy() throws Exception{
        // 用来注册具体执行时调用哪个实现类
        Class mapClazz = IMServieRegist.serviceMap.get(service);
        if(mapClazz != null)
            object = mapClazz.newInstance();
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, this);
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        try {
            // Reflection wraps any exception thrown by the target in InvocationTargetException;
            // rethrowing the cause lets the proxy's caller see the implementation's own exception.
            return method.invoke(object, objects);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }


    private static class IMServieRegist {

        /**
         * Maps each service interface to the concrete class that getProxy instantiates; it is
         * filled once when the class loads and only read afterwards.
         */
        private static final Map<Class, Class> serviceMap = new HashMap<>();

        static
        {
            serviceMap.put(IMConversationService.class, IMConversationManager.class);
            serviceMap.put(IMChatService.class, IMChatManager.class);
            serviceMap.put(IMGroupService.class, IMGroupManager.class);
            serviceMap.put(IMUserService.class, IMUserManager.class);
            serviceMap.put(IMLoginService.class, IMLoginManager.class);
            serviceMap.put(IMConnectionService.class, IMConnectManager.class);
            serviceMap.put(IMFriendService.class, IMFriendManager.class);
        }
    }
}
