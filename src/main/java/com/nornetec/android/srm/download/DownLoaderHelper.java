/*
 * Downloads the app APK or a module zip into the store path that QTools returns, reporting
 * progress through NoticeCenter notifications and, for the APK, optionally a dialog. The APK
 * methods set UpdateHelper.hasAppLoading before starting. On success they set hasAppDone and open
 * the system package installer; on failure they clear both flags and delete the partial file.
 * DialogFactory reads these flags to decide what its force-update button does. downloadModule
 * tracks hasModuleLoading instead and, on success, stores the version result and a new-module flag
 * in DataStore. The two APK methods differ only in which dialog shows progress.
 */
package com.nornetec.android.srm.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornetec.android.srm.network.NoticeCenter;
import com.nornetec.android.srm.update.UpdateHelper;
import com.nornetec.android.srm.update.VersionDataResult;
import com.nornetec.android.srm.utils.Constant;
import com.nornetec.android.srm.utils.DataStore;
import com.nornetec.android.srm.utils.QTools;
import com.nornetec.android.srm.utils.XHelper;
import com.nornetec.android.srm.view.UpdateDialog;

import java.io.File;

public class DownLoaderHelper {

    /**
     * Fetches the APK into srm.apk under the store path and shows the progress dialog only when
     * showProgress is true; showProgress is unboxed, so it must not be null.
     */
    public static void downloadApp(final Context context, final String url, final Boolean showProgress) {

        // The progress dialog is created and shown in every case, and cancelled straight away when
        // no progress display is wanted.
        final ProgressDialog dialog = getDownloadProgressDialog(context);

        if (!showProgress) {
            dialog.cancel();
        }

        UpdateHelper.hasAppLoading = true;

        // Any older package is removed first, so the installer never opens a leftover file from an
        // earlier download.
        File file = new File(QTools.getStorePath(context) + "/srm.apk");
        if (file.exists()) {
            file.delete();
        }

        // A null or empty url falls back to the built-in download address.
        XHelper.getFileByGet(TextUtils.isEmpty(url) ? "http://downloads.example/SrmAndroid.apk" : url,
                QTools.getStorePath(context) + "/srm.apk", new XHelper.XProgressCallBack<File>() {
                    @Override
                    public void onSuccess(File file) {
                        if (showProgress) {
                            dialog.cancel();
                        }
                        NoticeCenter.clearProgressNotice(context);
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(new File(QTools.getStorePath(context) + "/srm.apk")), "application/vnd.android.package-archive");
                        context.startActivity(i);
                        // hasAppLoading is left true here, which lets DialogFactory's force-update
                        // button reopen the installer instead of downloading again.
                        UpdateHelper.hasAppDone = true;
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        if (showProgress) {
                            dialog.cancel();
                        }

                        NoticeCenter.clearProgressNotice(context);
                        Toast.makeText(context, "下载失败，点击重新下载", Toast.LENGTH_SHORT).show();
                        // Clearing both flags and deleting the partial file lets the next button
                        // tap restart the download from the beginning.
                        UpdateHelper.hasAppDone = false;
                        UpdateHelper.hasAppLoading = false;
                        try {
                            File file = new File(QTools.getStorePath(context) + "/srm.apk");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onStarted() {
                        // The notification starts at 0 of 100 until the first byte counts arrive.
                        NoticeCenter.showProgressNotice(context, 0, 100);
                        if (showProgress) {
                            dialog.setProgress(0);
                        }
                    }

                    @Override
                    public void onLoading(long max, long now, boolean b) {
                        // The notification gets raw byte counts, while the dialog gets a
                        // percentage; with max 10000 and now 2500, the dialog shows 2500 * 100 /
                        // 10000 = 25, within the dialog's default maximum of 100.
                        NoticeCenter.showProgressNotice(context, (int) now, (int) max);
                        if (showProgress) {
                            dialog.setProgress((int) (now * 100 / max));
                        }
                    }
                });
    }

    public static void downloadModule(final Context context, final String url, final boolean showProgress, final VersionDataResult result) {

        // Writes hy.zip under the store path. Unlike the APK download, no earlier file is deleted
        // first, and hasModuleLoading is reset only on error.
        UpdateHelper.hasModuleLoading = true;


        XHelper.getFileByGet(url,
                QTools.getStorePath(context) + "/hy.zip", new XHelper.XProgressCallBack<File>() {
                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        if (showProgress) {
                            NoticeCenter.clearProgressNotice(context);
                        }
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        UpdateHelper.hasModuleLoading = false;
                        try {
                            File file = new File(QTools.getStorePath(context) + "/hy.zip");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onLoading(long max, long now, boolean b) {
                        if (showProgress) {
                            NoticeCenter.showProgressNotice(context, (int) now, (int) max);
                        }
                    }

                    @Override
                    public void onStarted() {
                        super.onStarted();
                    }


                    @Override
                    public void onSuccess(File file) {
                        if (result != null) {
                            // The new version info and the flag "1" are saved only after the
                            // archive has downloaded, and only when a result is supplied; with a
                            // null result the file is downloaded without being recorded.
                            DataStore.saveData(Constant.NEW_MODULE_VERSION_INFO, result);
                            DataStore.saveString(Constant.NEW_MODULE_FLAG, "1");
                        }
                        if (showProgress) {
                            NoticeCenter.clearProgressNotice(context);
                        }
                    }
                });
    }

    /**
     * Returns a non-cancelable horizontal progress dialog that is already showing, so callers that
     * do not want it must close it themselves.
     */
    private static ProgressDialog getDownloadProgressDialog(final Context context) {

        ProgressDialog mProgress = new ProgressDialog(context);
        mProgress.setCancelable(false);
        mProgress.setTitle("示例客栈管家升级中...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.show();

        return mProgress;
    }

    /**
     * Follows the same flow as downloadApp, but progress goes to the caller's UpdateDialog. That
     * dialog is dismissed at the start when showProgress is false, and otherwise on completion or
     * error.
     */
    public static void downloadAppWithUpdateDialog(final Context context, final String url, final Boolean showProgress,final UpdateDialog dialog) {


        if (!showProgress) {
            dialog.dismissDialog();
        }

        UpdateHelper.hasAppLoading = true;

        File file = new File(QTools.getStorePath(context) + "/srm.apk");
        if (file.exists()) {
            file.delete();
        }

        XHelper.getFileByGet(TextUtils.isEmpty(url) ? "http://downloads.example/SrmAndroid.apk" : url,
                QTools.getStorePath(context) + "/srm.apk", new XHelper.XProgressCallBack<File>() {
                    @Override
                    public void onSuccess(File file) {
                        if (showProgress) {
                            dialog.dismissDialog();
                        }
                        NoticeCenter.clearProgressNotice(context);
                        Intent i = new Intent();
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(new File(QTools.getStorePath(context) + "/srm.apk")), "application/vnd.android.package-archive");
                        context.startActivity(i);
                        UpdateHelper.hasAppDone = true;
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        if (showProgress) {
                            dialog.dismissDialog();
                        }

                        NoticeCenter.clearProgressNotice(context);
                        Toast.makeText(context, "下载失败，点击重新下载", Toast.LENGTH_SHORT).show();
                        UpdateHelper.hasAppDone = false;
                        UpdateHelper.hasAppLoading = false;
                        try {
                            File file = new File(QTools.getStorePath(context) + "/srm.apk");
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onStarted() {
                        NoticeCenter.showProgressNotice(context, 0, 100);
                        if (showProgress) {
                            dialog.setProgress(0);
                        }
                    }

                    @Override
                    public void onLoading(long max, long now, boolean b) {
                        NoticeCenter.showProgressNotice(context, (int) now, (int) max);
                        if (showProgress) {
                            dialog.setProgress((int) (now * 100 / max));
                        }
                    }
                });
    }
}
