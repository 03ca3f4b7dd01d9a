/*
 * Shows a file attached to a chat message and lets the user download it or open it in another app.
 * onCreate reads the file's URL, name, size, path, sender flag and message ids from the launching
 * Intent, then loadFile looks for a local copy before offering a download. The one action button's
 * label doubles as the screen's state: beforeLoading, startLoading, finishLoading and errorLoading
 * each set a label, and onClick picks its action by comparing the current label with the same
 * localized strings. A finished download stores its path in filePath, which openFile wraps in a
 * viewing Intent.
 */
package com.ctrip.implus.kit.view.activity;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.common.lib.logcat.L;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.FileMessageHolder;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.dialog.MultiContentDialog;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.NetworkUtil;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilePreviewActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Intent extra keys read in onCreate; whoever starts this screen must put its values under
     * these names.
     */
    public static String FILE_URL = "imFileUrl";
    public static String FILE_NAME = "imFileName";
    public static String FILE_SIZE = "imFileSize";
    public static String SELF_MESSAGE = "imFileIsSelf";
    public static String FILE_PATH = "imFilePath";

    public static String MSG_ID = "msgId";
    public static String MSG_LOCAL_ID = "localId";

    private ImageView fileImg;
    private TextView fileNameView;
    private TextView fileSizeView;
    private ProgressBar fileLoading;
    private Button fileOpen;

    private String fileUrl;
    private String fileName;
    /**
     * Comes from the launching Intent and is shown through FileUtil.formatFileSize in the idle and
     * failed states.
     */
    private long fileSize;
    /**
     * Path of the local copy: taken from the Intent, from the cache lookup in loadFile, or from a
     * finished download, and read by openFile.
     */
    private String filePath;
    /**
     * When true, loadFile first tries the path given in the Intent before looking in the download
     * cache.
     */
    private boolean isSelf;

    private String msgId;
    private String localId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);
        if (CompatUtils.isLollipopCompatible()){
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }

        Intent intent = getIntent();
        if(intent != null){
            fileUrl = intent.getStringExtra(FILE_URL);
            fileName = intent.getStringExtra(FILE_NAME);
            // A missing size falls back to 1, not 0.
            fileSize = intent.getLongExtra(FILE_SIZE, 1);
            // The field is still false at this point, so a missing extra leaves isSelf false.
            isSelf = intent.getBooleanExtra(SELF_MESSAGE, isSelf);
            filePath = intent.getStringExtra(FILE_PATH);
            msgId = intent.getStringExtra(MSG_ID);
            localId = intent.getStringExtra(MSG_LOCAL_ID);
        }

        setContentView(R.layout.implus_activity_file_preview);

        ((TextView) findViewById(R.id.tv_title)).setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_preview));
        findViewById(R.id.iv_back).setOnClickListener(this);

        fileImg = (ImageView) findViewById(R.id.file_img);
        fileNameView = (TextView) findViewById(R.id.file_name);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        fileLoading = (ProgressBar) findViewById(R.id.file_loading);
        fileOpen = (Button) findViewById(R.id.file_open);
        fileOpen.setOnClickListener(this);

        // The icon is picked from the file type derived from the display name.
        fileImg.setImageResource(FileMessageHolder.generateImg(FileUtil.getFileType(fileName)));
        fileNameView.setText(fileName);
            // Runs after the views are bound because its branches set the button and status text.
            loadFile();
    }

    private void loadFile() {
        // A message this user sent may still have the file at the path it was sent from; the
        // download step is skipped only if that file still exists.
        if(isSelf && !TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if(file.exists()){
                finishLoading();
                return;
            }
        }

        // Otherwise look in the download cache: downloadFile saves to this same path, so an
        // earlier download of the same URL and name is found here.
        String path = generateFilePath(fileUrl, fileName);
        File file = new File(path);
        if(file.exists()){
            filePath = path;
            finishLoading();
            return;
        }
        //文件在网络上
        if(TextUtils.isEmpty(fileUrl)){
            // With no URL there is nothing to fetch, so only a toast is shown and no download
            // label is set on the button.
            ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_link_error));
            return;
        }
        // A file found neither locally nor in the cache is only offered; nothing downloads until
        // the user taps the button.
        beforeLoading();
    }

    /**
     * 加载前使用流量提示
     */
    @Override
    public void onClick(View v) {
        if(v.getId() ==  R.id.file_open){

            // The start label and the retry label both lead to a download.
            if (TextUtils.equals(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_start),fileOpen.getText()) || TextUtils.equals(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_again),fileOpen.getText())) {

                // When NetworkUtil reports an available network whose type is not TYPE_WIFI, the
                // user must confirm first, and cancelling leaves the screen as it was. On Wi-Fi,
                // or with no network available, the download starts at once.
                if(NetworkUtil.isNetAvailable(this) && NetworkUtil.getNetworkClassByType(this) != ConnectivityManager.TYPE_WIFI) {
                    MultiContentDialog.showNetConfirmDialog(this, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_uploads_remind), new MultiContentDialog.MultiDialogCallback() {
                        @Override
                        public void onCanceled() {
                        }
                        @Override
                        public void onProceed() {
                            downloadFile();
                        }
                    });
                }else {
                    downloadFile();
                }


                return;
            }

            // Any exception thrown inside openFile, such as one from FileProvider, ends in an
            // error toast here instead of escaping the click handler.
            if (TextUtils.equals(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_open_other_app), fileOpen.getText())) {
                try {
                    openFile(this);
                }catch (Exception e){
                    ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_open_error));
                    e.printStackTrace();
                }
                return;
            }

            // Tapping during a download stops it and restores the start label, so the next tap
            // goes through the download branch above.
            if (TextUtils.equals(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_cancel), fileOpen.getText())) {
                cancelDownload();
                beforeLoading();
                return;
            }
        }else if(v.getId() == R.id.iv_back){
            onBackPressed();
        }
    }

    /**
     * Builds an ACTION_VIEW Intent for filePath with a MIME type derived from its file type and
     * shows a system chooser. filePath must be set; new File(null) throws a NullPointerException,
     * which onClick's catch turns into a toast.
     */
    public void openFile(Context context) {
        File file = new File(filePath);
        String mediaType = FileUtil.generateFileMediaType(FileUtil.getFileType(filePath));
        //创建Intent
        Intent i = new Intent();
        //将文件（Data）与文件类型（Type）封装
        //因要提供打开该文件的服务，动作才定义为ACTION_VIEW
        //该Intent能被其他应用识别并调起
        i.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            i.setDataAndType(contentUri, mediaType);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), mediaType);
        }

        //使用system chooser让用户选择
        Intent chooser = Intent.createChooser(i,  SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_choose_app));
        // Queries handlers for the plain Intent rather than the chooser, so the toast is shown
        // when no installed app can view this type.
        List<ResolveInfo> activitys = getPackageManager().queryIntentActivities(i, 0);
        if(activitys!=null && activitys.size()>0){
            startActivity(chooser);
        }else {
            ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_no_app));
        }
    }

    /**
     * 文件存储路径
     * @param fileUrl
     * @param fileName
     */
    private String generateFilePath(String fileUrl, String fileName){
        // Uses the external cache dir when it exists, otherwise the internal one, then appends
        // implus/download/. Example: with cache dir /x/cache the result is
        // /x/cache/implus/download/ plus the generated name.
        String path = (ContextHolder.getContext().getExternalCacheDir() != null ? ContextHolder.getContext().getExternalCacheDir() : ContextHolder.getContext().getCacheDir()).getAbsoluteFile() + "/implus" + "/download" + File.separator;
        return path + generateFileName(fileUrl, fileName);
    }

    private String generateFileName(String fileUrl, String fileName) {
        // Joins the URL's file name and the display name with an underscore, so files with the
        // same display name from different URLs get separate cache entries.
        return lastSegment(FileUtil.getFileName(fileUrl)) + "_" + lastSegment(fileName);
    }

    private static String lastSegment(String name) {
        // Keeps only the part after the last separator, so docs/report.pdf becomes report.pdf and
        // the name cannot point into another directory; null stays null.
        return name == null ? null : new File(name).getName();
    }

    /**
     * 下载文件
     * 需要记录进度
     */
    private void downloadFile() {

        Map<String, String> downloadFlow = new HashMap<>();
        downloadFlow.put("fileUrl", fileUrl);
        downloadFlow.put("msgId", msgId);
        downloadFlow.put("localId", localId);
        downloadFlow.put("realSize", fileSize + "");

        final long downloadStartTime = System.currentTimeMillis();

        // Shows the cancel label before the request starts, so a tap during the download takes the
        // cancel branch in onClick.
        startLoading();
        // Saves to the same path that loadFile checks, so a completed file is reused on the next
        // visit instead of being downloaded again.
        DownloadInfo downloadInfo = DownloadManager.getInstance().generatorDownloadInfo(fileUrl, generateFilePath(fileUrl, fileName));
        DownloadManager.getInstance().startDownload(downloadInfo, new DownloadListener() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {
            }

            @Override
            public void onProgress(final DownloadInfo downLoadInfo, final int progress) {
                // View updates are posted through ThreadUtils.runOnUiThread, whichever thread
                // reports progress; a value such as 42 sets the bar and is formatted into the
                // status text.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileLoading.setProgress(progress);
                        fileSizeView.setText(String.format(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_download_process),progress));
                    }
                });

            }

            @Override
            public void onStop(DownloadInfo downLoadInfo) {
            }

            @Override
            public void onError(DownloadInfo downLoadInfo) {
                // A failure switches to the retry label, which onClick handles the same way as the
                // start label.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorLoading();
                    }
                });
            }

            @Override
            public void onSuccess(final DownloadInfo downLoadInfo) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        L.d("file download path=" + downLoadInfo.getFilePath());
                        // The path reported by the download info is stored, and openFile uses it
                        // from now on.
                        filePath = downLoadInfo.getFilePath();
                        finishLoading();
                        // Runs after the UI shows the open state; the scan only adds the new file
                        // to the media library.
                        update(filePath);
                    }
                });
            }
        });
    }

    /**
     * 取消下载
     */
    private void cancelDownload(){
        // Asks the shared DownloadManager to stop, without naming a DownloadInfo; onClick resets
        // the button straight after.
        DownloadManager.getInstance().stopDownload();
    }

    /**
     * Idle state: formatted size, no progress bar, start label in white text.
     */
    private void beforeLoading(){
        fileSizeView.setText(FileUtil.formatFileSize(fileSize));
        fileLoading.setVisibility(View.GONE);
        fileOpen.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_start));
        fileOpen.setBackgroundResource(R.drawable.implus_selector_common_btn_bg);
        fileOpen.setTextColor(0xffffffff);
    }


    /**
     * Downloading state: the bar restarts at 0 and the button shows the cancel label in grey text.
     */
    private void startLoading(){
        fileLoading.setVisibility(View.VISIBLE);
        fileLoading.setProgress(0);
        fileSizeView.setText(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_downloading));

        fileOpen.setText(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_download_cancel));
        fileOpen.setBackgroundResource(R.drawable.implus_selector_common_btn_bg);
        fileOpen.setTextColor(0xff666666);
    }


    /**
     * Ready state: the open label sends the next tap to openFile.
     */
    private void finishLoading(){
        fileSizeView.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_can_not_open_file));
        fileLoading.setVisibility(View.GONE);
        fileOpen.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_open_other_app));
        fileOpen.setBackgroundResource(R.drawable.implus_selector_common_btn_bg);
        fileOpen.setTextColor(0xffffffff);
    }

    /**
     * Failed state: same size text as idle but with the retry label, plus a toast showing that
     * same string.
     */
    private void errorLoading(){
        fileLoading.setVisibility(View.GONE);
        fileSizeView.setText(FileUtil.formatFileSize(fileSize));
        fileOpen.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_again));
        fileOpen.setBackgroundResource(R.drawable.implus_selector_common_btn_bg);
        fileOpen.setTextColor(0xffffffff);
        ToastUtils.showShortToast(this, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_download_again));
    }

    /**
     * 强制让媒体库扫描该路径
     * 下载完成之后，强制媒体库重新扫描下
     * @param filename
     */
    private void update(String filename) {
        // A null MIME type array lets the scanner infer the type from the file extension; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{filename}, null,new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {}
        });
    }
}
