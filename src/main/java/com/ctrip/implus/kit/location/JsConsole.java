/*
 * Single shared object exposed to WebView JavaScript; its log method writes each message to the
 * debug log under the nativeLocation tag.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.webkit.JavascriptInterface;

/**
 * JS打印接口
 */
public class JsConsole {
    private static final JsConsole INSTANCE = new JsConsole();

    public static JsConsole getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor keeps INSTANCE as the only object of this class.
     */
    private JsConsole() {

    }

    @JavascriptInterface
    public void log(String detail) {
        L.d("nativeLocation", "js_console_detail=" + detail);
    }
}
