package com.nornetec.android.srm.utils;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * HTTP through xUtils: form POSTs, file downloads and image loading. Callbacks run on the main
 * thread.
 */
public class XHelper {

    public static void init(Application application) {
        x.Ext.init(application);
    }

    /**
     * POSTs the map's entries as form fields (values turned into text) and hands the body to
     * callBack.
     */
    public static void getStringByPost(String url, XProgressCallBack<String> callBack, Map<String, ?> params) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(),
                        entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        x.http().post(requestParams, callBack);
    }

    /**
     * GETs url into the file at path, replacing it.
     */
    public static void getFileByGet(String url, String path, XProgressCallBack<File> callBack) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        requestParams.setAutoRename(false);
        requestParams.setAutoResume(false);
        x.http().get(requestParams, callBack);
    }

    public static void display(ImageView imageView, String url, XCommonCallBack<Drawable> callBack) {
        x.image().bind(imageView, url, callBack);
    }

    /**
     * Callers give onSuccess and onError; the progress steps are optional.
     */
    public static abstract class XProgressCallBack<T> implements Callback.ProgressCallback<T> {
        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Callers give onSuccess; errors are ignored unless overridden.
     */
    public static abstract class XCommonCallBack<T> implements Callback.CommonCallback<T> {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
