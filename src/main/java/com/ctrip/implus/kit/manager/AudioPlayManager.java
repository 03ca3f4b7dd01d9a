/*
 * Plays the audio of a chat message, downloading it first when no local file exists.
 * playAudioAnyway either plays the given path directly, or downloads the message URL into the
 * cache under a random name and then plays the downloaded file. playAudioFromPath turns player
 * events into AudioPlayAndLoadCallback calls. Download notices are posted to the UI thread through
 * ThreadUtils, while playback events are passed on as the player delivers them. instance() creates
 * a single instance on first use.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.AudioPlayAndLoadCallback;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.File;
import java.util.UUID;

public class AudioPlayManager {
    private static AudioPlayManager instance;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static AudioPlayManager instance(){
        if(instance == null){
            instance = new AudioPlayManager();
        }
        return instance;
    }

    /**
     * Plays filePath when it names an existing file. Otherwise msg must carry an AudioMessage,
     * whose URL is downloaded. With isTryOnce true, a failed download is retried once with
     * isTryOnce false. Only that second failure, when a callback is given, shows a toast and
     * reports onDownloadComplete(false, path). callback may be null throughout.
     */
    public void playAudioAnyway(final Context context, final Message msg, final String filePath, final boolean isTryOnce, final AudioPlayAndLoadCallback callback){
        File file = null;

        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }

        // A null or empty path skips the file check and goes straight to downloading.
        if (null != file && file.exists()) {
            playAudioFromPath(context, filePath, callback);
        } else {
            //需要下载
            if(callback != null)
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadStarted();
                    }
                });

            AudioMessage message = (AudioMessage) msg.getContent();
            // Uses the external cache when available and the internal cache otherwise, then
            // implus/download and a fresh UUID file name. The download therefore lands in a new
            // file rather than at filePath, and a later call with the same filePath downloads
            // again.
            String dirPath = (ContextHolder.getContext().getExternalCacheDir() != null ? ContextHolder.getContext().getExternalCacheDir() : ContextHolder.getContext().getCacheDir()).getAbsoluteFile() + "/implus/download" + File.separator + generalFileName(message.getUrl());
            DownloadInfo info = DownloadManager.getInstance().generatorDownloadInfo(message.getUrl(), dirPath);
            DownloadManager.getInstance().startDownload(info, new DownloadListener() {
                @Override
                public void onStart(DownloadInfo downloadInfo) {

                }

                @Override
                public void onProgress(DownloadInfo downLoadInfo, int progress) {

                }

                @Override
                public void onStop(DownloadInfo downLoadInfo) {

                }

                @Override
                public void onError(final DownloadInfo downLoadInfo) {
                    if(isTryOnce){  //只试一次
                        // The retry passes the original filePath, so a file that has appeared
                        // there in the meantime is played without another download.
                        playAudioAnyway(context, msg, filePath, false, callback);
                    } else{
                        if(callback != null){
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_download_failed));
                                    callback.onDownloadComplete(false, downLoadInfo.getFilePath());

                                }
                            });
                        }
                    }
                }

                @Override
                public void onSuccess(final DownloadInfo downLoadInfo) {
                    if(callback != null){
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadComplete(true, downLoadInfo.getFilePath());
                            }
                        });
                    }
                    // Playback of the downloaded file starts whether or not a callback was given.
                    playAudioFromPath(context, downLoadInfo.getFilePath(), callback);
                }
            });
        }
    }

    /**
     * Maps player events onto the callback: prepared and resume become onAudioStarted, complete
     * and error become onAudioFinished, and pause and stop become onAudioStop.
     */
    private void playAudioFromPath(Context context, String filePath, final AudioPlayAndLoadCallback callback) {
        IMPlusPlayerManager.getInstance(context).play(filePath, new AudioPalyCallBack() {
            @Override
            public void onPrepared() {
                if(callback != null){
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onComplete() {
                if(callback != null){
                    callback.onAudioFinished();
                }
            }

            @Override
            public void onPause() {
                if(callback != null){
                    callback.onAudioStop();
                }
            }

            @Override
            public void onResume() {
                if(callback != null){
                    callback.onAudioStarted();
                }
            }

            @Override
            public void onStop() {
                if(callback != null){
                    callback.onAudioStop();
                }
            }

            @Override
            public void onError() {
                if(callback != null){
                    callback.onAudioFinished();
                }
            }
        });
    }

    /**
     * stop play
     */
    public void stopAnyway(Context context) {
        // Falls back to the context held by ContextHolder when context is null.
        IMPlusPlayerManager.getInstance(context == null ? ContextHolder.getContext() : context).stop();
    }

    private String generalFileName(String url) {
        // The suffix starts at the last '.' after the last '/', dot included. Without one the
        // suffix is empty.
        int dotIndex = url.lastIndexOf(".");
        // Example: for "a.b/x/voice.amr" the last dot comes after the last slash, giving ".amr".
        // For "a.b/x/voice" the only dot is in "a.b", before the slash, giving "".
        String fileSuffixes = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
        return UUID.randomUUID().toString() + fileSuffixes;
    }
}
