/*
 * Shows and clears one ongoing download progress notification under the fixed id 889. The
 * NotificationManager and the builder are cached in static fields on first use. Later calls
 * therefore reuse the first context's icons and texts and only change the progress.
 */
package com.nornetec.android.srm.network;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.nornetec.android.srm.R;

/**
 * 通知管理中心
 */
public class NoticeCenter {
    private static NotificationManager manager;
    private static NotificationCompat.Builder builder;

    public static void showProgressNotice(Context context, int progress, int max) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
            builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("开始下载")
                    .setContentInfo("示例应用")
                    .setOngoing(true)
                    .setContentTitle("示例应用")
                    .setContentText("下载中");
        }
        // The progress bar is determinate; for example, progress 30 with max 120 shows it a
        // quarter full.
        builder.setProgress(max, progress, false);
        manager.notify(889, builder.build());
    }

    public static void clearProgressNotice(Context context) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Cancels by the same id 889; the cached builder is kept for the next show.
        manager.cancel(889);
    }

}
