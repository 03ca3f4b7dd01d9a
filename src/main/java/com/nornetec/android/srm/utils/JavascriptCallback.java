/*
 * Keeps the last value a WebView delivers to this callback for reading later; null until it
 * arrives.
 */
package com.nornetec.android.srm.utils;

import android.webkit.ValueCallback;

public class JavascriptCallback implements ValueCallback<String> {

    private String result;

    @Override
    public void onReceiveValue(String s) {
        result = s;
    }

    public String getResult() {
        return result;
    }
}
