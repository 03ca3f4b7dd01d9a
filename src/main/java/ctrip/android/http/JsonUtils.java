package ctrip.android.http;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from objects (fastjson).
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
