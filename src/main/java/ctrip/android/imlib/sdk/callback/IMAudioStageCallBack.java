package ctrip.android.imlib.sdk.callback;

/**
 * Whether the recorder could be prepared.
 */
public interface IMAudioStageCallBack {

    void wellPrepared();

    void failedPrepares();
}
