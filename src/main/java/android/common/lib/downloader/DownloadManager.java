/*
 * Keeps one lazily created instance that runs downloads on a single-thread executor named
 * "download", obtained from ThreadPoolHandler. generatorDownloadInfo builds the DownloadInfo with
 * a random UUID task id, and startDownload queues a new DownloadTask. stopDownload and destroy
 * stop only the last started task. destroy also releases the executor, and the next startDownload
 * creates a new one.
 */
package android.common.lib.downloader;

import com.ctrip.implus.lib.utils.ThreadPoolHandler;

import java.util.UUID;
import java.util.concurrent.Executor;

public class DownloadManager {
    private static final String EXECUTOR_NAME = "download";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadManager mInstance;

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    private DownloadManager() {
        init();
    }

    private void init() {
        executor = ThreadPoolHandler.getInstance().generatorExecutor(EXECUTOR_NAME, 1);
    }

    private Executor executor;
    /**
     * Holds only the most recently started task; each startDownload overwrites it, so an earlier
     * queued task can no longer be stopped from here.
     */
    private DownloadTask task;

    public DownloadInfo generatorDownloadInfo(String url, String filePath) {
        DownloadInfo downloadInfo = new DownloadInfo();
        String taskId = UUID.randomUUID().toString();
        downloadInfo.setTaskId(taskId);
        downloadInfo.setFilePath(filePath);
        downloadInfo.setUrl(url);
        return downloadInfo;
    }

    /**
     * 调用此方法开始下载
     */
    public void startDownload(DownloadInfo downloadInfo, DownloadListener downloadListener) {
        if (executor == null) {
            // Recreates the executor after destroy has released it and set it to null.
            executor = ThreadPoolHandler.getInstance().generatorExecutor(EXECUTOR_NAME, 1);
        }
        task = new DownloadTask(downloadInfo, downloadListener);
        executor.execute(task);
    }

    /**
     * 此方法会停止当前的下载
     */
    public void stopDownload() {
        if (task != null) {
            task.stopDownLoad();
            task = null;
        }
    }

    public void destroy() {
        if (task != null) {
            task.stopDownLoad();
            task = null;
        }
        ThreadPoolHandler.getInstance().release(EXECUTOR_NAME);
        executor = null;
    }
}
