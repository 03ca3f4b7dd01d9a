/*
 * Opens web links for the chat kit. When the host app has set an H5UrlExecutor, the link is passed
 * to it. Otherwise ChatH5Activity is started with the URL and title as intent extras. Each open is
 * traced as "external" or "internal".
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;

import com.ctrip.implus.kit.listener.H5UrlExecutor;
import com.ctrip.implus.kit.view.activity.ChatH5Activity;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * 处理URL通用的类
 */
public class URLHandler {

    private static URLHandler mInstance;
    /**
     * When set, this executor takes over all link opening; until then the built-in activity is
     * used.
     */
    private H5UrlExecutor h5UrlExecutor;


    public static URLHandler getInstance() {
        if (mInstance == null) {
            synchronized (URLHandler.class) {
                if (mInstance == null) {
                    mInstance = new URLHandler();
                }
            }
        }
        return mInstance;
    }

    private URLHandler() {
    }

    /**
     * 宿主APP可以根据需要重写打开外链的具体逻辑
     */
    public void setH5UrlExecutor(H5UrlExecutor executor) {
        h5UrlExecutor = executor;
    }

    public void openH5Url(Context context, String url, String title) {

        L.d("enter openH5Url method, context = " + context + ", url = " + url + ", title = " + title);

        // A null context or an empty URL is ignored without tracing.
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }

        if (h5UrlExecutor != null) {
            h5UrlExecutor.openH5Url(context, url, title);
            LogTraceUtils.logOpenUrl(url, title, "external");
        } else if (context != null) {
            Intent intent = new Intent(context, ChatH5Activity.class);
            intent.putExtra("h5_ext_url", url);
            intent.putExtra("h5_ext_title", title);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LogTraceUtils.logOpenUrl(url, title, "internal");
        }
    }
}
