/*
 * Reads the OnTouchListener currently set on a View, for which the platform API has no getter. It
 * does this by reflection on View's hidden getListenerInfo method and the mOnTouchListener field
 * of the object it returns.
 */
package android.common.lib.imageloader.fresco;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TouchListenerUtils {

    /**
     * 获取View TouchListener
     */
    public static View.OnTouchListener getOnTouchListener(View view) {
        // Stays null, and is returned as null, when no listener is set or when any reflection step
        // fails, for example because the hidden method or field is missing or access is refused;
        // the exception is only printed.
        View.OnTouchListener listener = null;
        try {
            //view.setOnTouchListener(mOnTouchListener) 会调用ListenerInfo里面的mOnTouchListener对象
            Class viewClazz = View.class;
            Method listenerInfoMethod = viewClazz.getDeclaredMethod("getListenerInfo");
            listenerInfoMethod.setAccessible(true);
            Object listenerInfoObj = listenerInfoMethod.invoke(view);
            Class listenerInfoClazz = listenerInfoObj.getClass();
            Field mOnTouchListenerField = listenerInfoClazz.getDeclaredField("mOnTouchListener");
            mOnTouchListenerField.setAccessible(true);
            listener = (View.OnTouchListener) mOnTouchListenerField.get(listenerInfoObj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listener;
    }

}
