package ctrip.android.imlib.sdk.callback;

/**
 * Stages of playing one audio file.
 */
public interface IMAudioPalyCallBack {

    void onPrepared();

    void onStop();

    void onComplete();

    void onError();

    void onPause();

    void onResume();
}
