/*
 * Each callback carries the DownloadInfo it concerns, and onProgress adds an int progress value
 * beside it.
 */
package android.common.lib.downloader;

/**
 * Receives the states of one DownloadTask.
 */
public interface DownloadListener {
    void onStart(DownloadInfo downloadInfo);

    void onProgress(DownloadInfo downloadInfo, int progress);

    void onStop(DownloadInfo downloadInfo);

    void onError(DownloadInfo downloadInfo);

    void onSuccess(DownloadInfo downloadInfo);
}
