/*
 * Downloads an APK through the system DownloadManager into the app's external files directory and
 * opens the package installer when the download finishes. One lazily created instance keeps the id
 * of the request in flight, where -1 means none. While an id is held, further downLoad calls only
 * re-check its status instead of enqueuing again. A receiver registered at enqueue time passes the
 * completion broadcast for that id to queryDownloadStatus, which opens the installer on success or
 * removes the request and resets the id on failure.
 */
package com.nornetec.android.srm.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.nornetec.android.srm.SrmApplication;

import java.io.File;

public class DownLoadHelper {

    /**
     * Read by the receiver and by downLoad; set by enqueue and reset to -1 only after a failed
     * download.
     */
    private volatile long downLoadId = -1;

    private static DownLoadHelper downLoadHelper;

    /**
     * Guards unregisterReceiver, which throws for a receiver that is not registered, so the
     * success and failure paths never unregister twice.
     */
    private boolean isRegistered = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (id == downLoadId) {
                queryDownloadStatus();
            }
        }
    };
    private Context context = SrmApplication.getContext();
    private final DownloadManager downloadManager;

    private DownLoadHelper() {
        downLoadId = -1;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownLoadHelper getInstance() {
        if (downLoadHelper == null) {
            downLoadHelper = new DownLoadHelper();
        }
        return downLoadHelper;
    }

    public void downLoad(String url) {
        if (TextUtils.isEmpty(url))
            return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (downLoadId == -1) {
            File defaultFile = context.getExternalFilesDir(null);
            if (!defaultFile.exists()) {
                defaultFile.mkdirs();
            }
            if (!defaultFile.exists()) {
                Toast.makeText(context, "下载失败，请开启系统读写权限", Toast.LENGTH_SHORT).show();
                return;
            }
            File downFile = new File(defaultFile, "nornetec.apk");
            try {
                // Any earlier file with the fixed name nornetec.apk is deleted first, so each
                // download writes to the same path.
                if (downFile.exists()) {
                    downFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Uri resource = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(resource);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setTitle("示例应用");
            // Returning here leaves downLoadId at -1, so a later call builds the request again.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "下载需要SD卡", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            request.setDestinationUri(Uri.fromFile(downFile));
            // The receiver is registered only after enqueue, once there is an id to match;
            // isRegistered records this for the later unregister.
            downLoadId = downloadManager.enqueue(request);
            context.registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            isRegistered = true;
        } else {
            queryDownloadStatus();
        }
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downLoadId);
        Cursor cursor = downloadManager.query(query);
        try {
            // With no row for the id, for example a request removed outside this class, nothing
            // changes and the id stays held.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Intent apkIntent = new Intent();
                        // FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from
                        // the application context, not from an activity.
                        apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        apkIntent.setAction(Intent.ACTION_VIEW);
                        Uri uri = downloadManager.getUriForDownloadedFile(
                                downLoadId);
                        apkIntent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        SrmApplication.getContext().startActivity(apkIntent);
                        // On success the id is kept, so a later downLoad call re-queries and opens
                        // the installer again rather than downloading anew.
                        if(isRegistered) {
                            context.unregisterReceiver(receiver);
                            isRegistered = false;
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Failure removes the request and resets the id, so the next downLoad call
                        // enqueues a fresh one.
                        downloadManager.remove(downLoadId);
                        downLoadId = -1;
                        if(isRegistered) {
                            context.unregisterReceiver(receiver);
                            isRegistered = false;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}
