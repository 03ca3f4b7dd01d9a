package com.ctrip.implus.kit.listener;

/**
 * 声音下载与播放回调接口
 */
public interface AudioPlayAndLoadCallback {

    void onAudioStarted();

    void onAudioStop();

    void onAudioFinished();

    void onDownloadStarted();

    /**
     * success is false when the download failed; filePath is where the file was to be saved.
     */
    void onDownloadComplete(boolean success, String filePath);
}
