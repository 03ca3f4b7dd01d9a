package ctrip.android.imlib.sdk.callback;

/**
 * Stages of downloading and then playing an audio message.
 */
public interface IMAudioPlayAndLoadCallback {

    void onAudioStarted();

    void onDownloadStarted();

    void onDownloadComplete(boolean isSuccess, String audioPath);

    void onAudioStop();

    void onAudioFinished();
}
