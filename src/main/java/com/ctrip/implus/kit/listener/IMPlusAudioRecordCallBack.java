package com.ctrip.implus.kit.listener;

/**
 * 录音结束回调
 */
public interface IMPlusAudioRecordCallBack {

    /**
     * seconds is the recorded length; filePath is null when the recording was dropped.
     */
    void onFinished(float seconds, String filePath);
}
