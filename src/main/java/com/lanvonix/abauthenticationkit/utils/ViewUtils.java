/*
 * Small view helpers: the screen height from the display metrics, a dp to px conversion, and
 * keeping the system keyboard away from a field.
 */
package com.lanvonix.abauthenticationkit.utils;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Hides the system keyboard and keeps it from opening for this field, which takes its input
     * from the ID-card keyboard.
     */
    public static void hideSoftKeyBoard(EditText editText) {
        // setShowSoftInputOnFocus exists from API 21. On older versions the keyboard is only
        // hidden now and can open again on focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
