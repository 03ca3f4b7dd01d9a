/*
 * Callback that opens a web page url, with a title, from a given Context.
 */
package com.ctrip.implus.kit.listener;

import android.content.Context;

public interface H5UrlExecutor {

    void openH5Url(Context context, String url, String title);
}
