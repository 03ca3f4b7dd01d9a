/*
 * Turns the raw JSON string delivered by AbHttpHelper into a typed result: the subclass's generic
 * argument names the class that Gson parses into, and a parse failure is reported through onError
 * with code -1.
 */
package com.lanvonix.ablivedetectkit.net;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbHttpCallback<Result> implements IAbHttpCallback {

    @Override
    public void onSuccess(String jsonStr) {
        Gson gson = new Gson();
        Class<?> clazz = analysisClazzInfo(this);
        try {
            Result objResult = (Result) gson.fromJson(jsonStr, clazz);
            onSuccess(objResult);
        } catch (Exception e) {
            onError(new AbLiveDetectApiException(-1, "服务器异常"));
        }
    }

    @Override
    public abstract void onError(AbLiveDetectApiException error);

    public abstract void onSuccess(Result response);

    /**
     * Needs a direct subclass that fixes Result to a concrete class, such as an anonymous new
     * AbHttpCallback<Foo>(){}. A raw subclass has no ParameterizedType superclass, so the cast
     * throws.
     */
    public static Class<?> analysisClazzInfo(Object object) {
        Type genType = object.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        return (Class<?>) params[0];
    }

}
