/*
 * Plays voice messages, downloading the audio first when no local file exists. playSpeechAnyway
 * reads the audio URL from the message's JSON content. It downloads the file into the cache
 * directory and then hands the downloaded path to the shared IMPlusPlayerManager. Download and
 * playback events reach the caller through a SpeechPlayAndLoadCallback. Download events are posted
 * to the UI thread, and playback events are forwarded from the player's callback.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.downloader.DownloadInfo;
import android.common.lib.downloader.DownloadListener;
import android.common.lib.downloader.DownloadManager;
import android.content.Context;
import android.text.TextUtils;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.SpeechPlayAndLoadCallback;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.callback.AudioPalyCallBack;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SpeechPlayManager {

    private static SpeechPlayManager instance;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static SpeechPlayManager instance() {
        if (instance == null) {
            instance = new SpeechPlayManager();
        }
        return instance;
    }

    /**
     * A null or empty filePath, or a path to a file that does not exist, triggers a download;
     * otherwise the file is played directly. needRetry allows exactly one repeat of the whole
     * download after a failure.
     */
    public void playSpeechAnyway(final Context context, final Message message, final String filePath, final boolean needRetry, final SpeechPlayAndLoadCallback mCallback) {
        File file = null;
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        if (file == null || !file.exists()) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onDownloadStarted();
                    }
                });
            }
            // The message content must be a CustomMessage; any other type throws
            // ClassCastException here.
            final CustomMessage mi = (CustomMessage) message.getContent();
            final Map<String, String> logMap = new HashMap<>();
            logMap.put("msgId", message.getMessageId());
            logMap.put("localId", message.getLocalId());
            logMap.put("bizType", message.getBizType());
            logMap.put("preLoad", "0");
            String tempUrl = "";
            // The content must be JSON with an "ext" object. If parsing fails or "ext" is absent,
            // tempUrl stays "", and the non-http branch below reports failure.
            try {
                JSONObject jsonObject = new JSONObject(mi.getContent());
                JSONObject ext = jsonObject.getJSONObject("ext");
                tempUrl = ext.optString("url");
                logMap.put("audioUrl", tempUrl);
                logMap.put("duration", "" + ext.optInt("duration", 0));
                logMap.put("realSize", "" + ext.optLong("size"));
            }catch (Exception e){
                logMap.put("audioUrl", "");
                logMap.put("duration", "0");
                logMap.put("realSize", "0");
            }
            final String tempUrl1 = tempUrl;
            // Only URLs starting with "http" are downloaded, which also covers "https". Anything
            // else, including "", is reported as a failed download carrying that URL.
            if (tempUrl.startsWith("http") || tempUrl.startsWith("https")) {
                System.currentTimeMillis();
                String realVoiceFilePath = (ContextHolder.getContext().getExternalCacheDir() != null ? ContextHolder.getContext().getExternalCacheDir() : ContextHolder.getContext().getCacheDir()).getAbsoluteFile() + "/implus/download" + File.separator + generalFileName(tempUrl);
                DownloadInfo downloadInfo = DownloadManager.getInstance().generatorDownloadInfo(tempUrl, realVoiceFilePath);
                DownloadManager.getInstance().startDownload(downloadInfo, new DownloadListener() {
                    @Override
                    public void onStart(DownloadInfo downLoadInfo) {

                    }

                    @Override
                    public void onProgress(DownloadInfo downLoadInfo, int progress) {

                    }

                    @Override
                    public void onStop(DownloadInfo downLoadInfo) {

                    }

                    @Override
                    public void onError(final DownloadInfo downLoadInfo) {
                        // The retry repeats the full flow with needRetry false, so
                        // onDownloadStarted fires again and a second failure cannot recurse
                        // further.
                        if (needRetry) {
                            playSpeechAnyway(context, message, filePath, false, mCallback);
                        } else {
                            // The failure toast is shown only when a callback is supplied.
                            if (mCallback != null) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_audio_download_failed));
                                        mCallback.onDownloadComplete(false, downLoadInfo.getFilePath());
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onSuccess(final DownloadInfo downLoadInfo) {
                        // Completion is posted to the UI thread. Playback of the downloaded file
                        // starts right away on the listener's own thread.
                        if (mCallback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onDownloadComplete(true, downLoadInfo.getFilePath());
                                }
                            });
                        }
                        playSpeechFromPath(context, downLoadInfo.getFilePath(), mCallback);
                    }
                });
            } else {
                if (mCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onDownloadComplete(false, tempUrl1);
                        }
                    });
                }
            }
        } else {
            playSpeechFromPath(context, filePath, mCallback);
        }
    }

    /**
     * Starts playback of a local file and relays the player's events to the callback. A playback
     * error is reported as onAudioFinished, the same as normal completion, so the callback has no
     * separate error signal.
     */
    private void playSpeechFromPath(final Context mContext, final String filePath, final SpeechPlayAndLoadCallback mCallback) {
        IMPlusPlayerManager playerManager = IMPlusPlayerManager.getInstance(mContext);
        playerManager.play(filePath, new AudioPalyCallBack() {
            @Override
            public void onPrepared() {
                if (mCallback != null) {
                    mCallback.onAudioStarted();
                }
            }

            @Override
            public void onComplete() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play complete");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioFinished();
                }
            }

            @Override
            public void onPause() {
                if (mCallback != null) {
                    mCallback.onAudioPause();
                }
            }

            @Override
            public void onResume() {
                if (mCallback != null) {
                    mCallback.onAudioResume();
                }
            }

            @Override
            public void onStop() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play stop");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioStop();
                }
            }

            @Override
            public void onError() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play error");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioFinished();
                }
            }
        });
    }

    /**
     * A null context falls back to the application-wide context from ContextHolder.
     */
    public void stopAnyway(Context context) {
        if (context == null) {
            context = ContextHolder.getContext();
        }
        IMPlusPlayerManager.getInstance(context).stop();
    }

    /**
     * Passes the player a new callback, with the same relaying as playSpeechFromPath, without
     * calling play. Playback already in progress then reports to this callback.
     */
    public void updateIMSpeechCallback(final Context mContext, final String filePath, final SpeechPlayAndLoadCallback mCallback) {
        IMPlusPlayerManager playerManager = IMPlusPlayerManager.getInstance(mContext);
        playerManager.setCallback(new AudioPalyCallBack() {
            @Override
            public void onPrepared() {
                if (mCallback != null) {
                    mCallback.onAudioStarted();
                }
            }

            @Override
            public void onComplete() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play complete");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioFinished();
                }
            }

            @Override
            public void onPause() {
                if (mCallback != null) {
                    mCallback.onAudioPause();
                }
            }

            @Override
            public void onResume() {
                if (mCallback != null) {
                    mCallback.onAudioResume();
                }
            }

            @Override
            public void onStop() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play stop");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioStop();
                }
            }

            @Override
            public void onError() {
                final Map<String, String> logMap = new HashMap<>();
                logMap.put("audioPath", filePath);
                logMap.put("status", "play error");
                logMap.put("size", "" + FileUtil.getFileSize(filePath));
                if (mCallback != null) {
                    mCallback.onAudioFinished();
                }
            }
        });
    }

    /**
     * Keeps everything from the last dot after the last '/' on. For example, ".../v/abc.amr"
     * becomes "<random uuid>.amr". Without such a dot the suffix is empty.
     */
    private String generalFileName(String str) {
        int dotIndex = str.lastIndexOf(".");
        String s = dotIndex > str.lastIndexOf("/") ? str.substring(dotIndex) : "";
        // The random UUID gives every download a new file name, so the same URL is never written
        // over or reused from an earlier download.
        return UUID.randomUUID().toString() + s;
    }
}
