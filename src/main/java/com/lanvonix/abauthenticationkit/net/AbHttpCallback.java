/*
 * Parses a raw JSON response into the class a subclass names as its type argument and passes the
 * result to the typed onSuccess. Any failure while parsing becomes onError with code -1.
 */
package com.lanvonix.abauthenticationkit.net;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbHttpCallback<Result> {

    public void onSuccess(String jsonStr) {
        Class<?> clazz = analysisClazzInfo(this);
        try {
            Result objResult = (Result) new Gson().fromJson(jsonStr, clazz);
            // This call is inside the try, so an exception thrown by the typed onSuccess also ends
            // in onError.
            onSuccess(objResult);
        } catch (Exception e) {
            onError(new AbAuthApiException(-1, "服务器异常"));
        }
    }

    public abstract void onError(AbAuthApiException error);

    public abstract void onSuccess(Result response);

    public static Class<?> analysisClazzInfo(Object object) {
        // Works only when the callback's own class directly extends AbHttpCallback with a concrete
        // class, e.g. new AbHttpCallback<LoginResp>() {...}. Otherwise one of the casts throws,
        // and since this runs before the try, onError is not called.
        Type genType = object.getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        return (Class<?>) params[0];
    }
}
