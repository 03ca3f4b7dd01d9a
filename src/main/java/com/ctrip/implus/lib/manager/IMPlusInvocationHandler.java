/*
 * Builds a java.lang.reflect.Proxy for a service interface, with this handler answering every
 * call. getProxy looks up the manager class registered for the interface in serviceMap, creates an
 * instance of it with newInstance into object, and then returns the proxy. invoke decides its
 * result from the called method's return type alone. For int, long, boolean, byte, float, double
 * and char it returns the zero or false value held in typeMap; for void and every other type it
 * returns null.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class IMPlusInvocationHandler<T> implements InvocationHandler {

    private Object object;
    private Class<T> service;
    public IMPlusInvocationHandler(Class<T> service){
        this.service = service;
    }

    /**
     * The method's own type parameter T hides the class's T, so the cast to T is unchecked. Each
     * call replaces object with a fresh instance when the interface is registered; for an
     * unregistered interface, object keeps its previous value. newInstance needs an accessible
     * no-argument constructor, or getProxy throws.
     */
    public <T> T getProxy() throws Exception{
        Class<T> mapClazz = IMServieRegist.serviceMap.get(service);
        if (mapClazz != null) {
            object = mapClazz.newInstance();
        }
        T t = (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, this);
        return t;
    }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object target = null;
        // Every call returns the default value of the method's return type
        if (method.getReturnType() == void.class || method.getReturnType() == Void.class) {
            target = null;
        }else {
            // typeMap is keyed by primitive Class objects only, so an int method gets a boxed 0,
            // while an Integer or String method finds no entry and gets null.
            target = IMServieRegist.typeMap.get(method.getReturnType());
            target = target == null ? null : target;
        }

        return target;
    }


    /**
     * Static registry filled once when this nested class is first used. serviceMap pairs each of
     * the five service interfaces with its manager class, and typeMap holds one default value per
     * listed primitive type.
     */
    private static class IMServieRegist {
        private static final Map<Class, Class> serviceMap = new HashMap<Class, Class>();
        private static final Map<Class, Object> typeMap = new HashMap<Class, Object>();

        static {
            serviceMap.put(IMPlusConnectionService.class, IMPlusConnManager.class);
            serviceMap.put(IMPlusAgentService.class, IMPlusAgentManager.class);
            serviceMap.put(IMPlusConversationService.class, IMPlusConManager.class);
            serviceMap.put(IMPlusChatService.class, IMPlusChatManager.class);
            serviceMap.put(IMPlusContactService.class, IMPlusContactManager.class);

            typeMap.put(int.class, 0);
            typeMap.put(long.class, 0l);
            typeMap.put(boolean.class, false);
            typeMap.put(byte.class, (byte) 0);
            typeMap.put(float.class, 0.0f);
            typeMap.put(double.class, 0.0d);
            typeMap.put(char.class, '\0');
        }
    }
}
