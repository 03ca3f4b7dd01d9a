/*
 * Plain mutable holder for one download's task id, source url and target file path; every field
 * starts null until its setter runs, and each DownloadListener callback receives one.
 */
package android.common.lib.downloader;

/**
 * One download: its task id, source url and target file path.
 */
public class DownloadInfo {
    private String taskId;
    private String url;
    private String filePath;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
