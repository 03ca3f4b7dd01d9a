/*
 * Tells the caller whether preparing to record succeeded or failed.
 */
package com.ctrip.implus.kit.listener;

/**
 * 录音准备阶段回调
 */
public interface IMPlusAudioStageCallBack {

    void wellPrepared();

    void failedPrepares();
}
