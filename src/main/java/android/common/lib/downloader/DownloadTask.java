/*
 * Runs one HTTP download on an executor thread. If the target file already exists, it makes no
 * request; otherwise it streams the response into a sibling ".bak" file and renames that file to
 * the target once the download is complete. Progress, success, error and stop are reported through
 * the optional DownloadListener. isdownloading and isStopped are shared with stopDownLoad, which
 * can run on another thread. The copy loop checks isdownloading on each read, so a stop ends the
 * download after the current buffer is written.
 */
package android.common.lib.downloader;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    /**
     * True while run is working; cleared by stopDownLoad, by the catch and by the finally block.
     * volatile so the copy loop sees a stop made on another thread.
     */
    private volatile boolean isdownloading;
    /**
     * Set only by stopDownLoad and checked once at the start of run, so a task stopped before the
     * executor reaches it does nothing.
     */
    private volatile boolean isStopped;
    private URL url;
    private HttpURLConnection urlConn;
    private InputStream inputStream;
    private RandomAccessFile localFile;

    private DownloadInfo downloadInfo;

    private DownloadListener downloadListener;

    public DownloadTask(DownloadInfo downloadInfo, DownloadListener downloadListener) {
        this.downloadInfo = downloadInfo;
        this.downloadListener = downloadListener;
    }

    @Override
    public void run() {
        // With a null downloadInfo, run neither downloads nor calls any listener method.
        if (downloadInfo != null) {
            isdownloading = true;
            if (isStopped) {
                isdownloading = false;
                return;
            }
            try {
                long urlfilesize;
                if (StringUtils.isNotEmpty(downloadInfo.getFilePath())) {
                    File file = new File(downloadInfo.getFilePath());
                    // An existing target counts as already downloaded: when a listener is set,
                    // onSuccess fires at once and no connection is opened.
                    if (file.exists() && downloadListener != null) {
                        downloadListener.onSuccess(downloadInfo);
                        isdownloading = false;
                        return;
                    }
                }

                url = new URL(downloadInfo.getUrl());
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(5 * 1000);
                urlConn.setReadTimeout(10 * 1000);
                // getContentLength gives -1 when the server sends no Content-Length; the check
                // after the loop handles that case.
                urlfilesize = urlConn.getContentLength();
                if (StringUtils.isEmpty(downloadInfo.getFilePath())) {
                    // With no path given, the file is named by task id in the external (else the
                    // internal) cache folder "implus/download". The chosen path is written back
                    // into downloadInfo.
                    String path = (ContextHolder.getContext().getExternalCacheDir() != null ? ContextHolder.getContext().getExternalCacheDir() : ContextHolder.getContext().getCacheDir()).getAbsoluteFile() + "/implus/download";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    path = path + "/" + downloadInfo.getTaskId();
                    downloadInfo.setFilePath(path);
                } else {
                    // Creates missing parent folders: for "/data/x/a.apk" the folder is "/data/x".
                    // A path without a slash skips this step, and so does "/a.apk", whose folder
                    // string is empty.
                    if (downloadInfo.getFilePath().contains("/")) {
                        String folderPath = downloadInfo.getFilePath().substring(0, downloadInfo.getFilePath().lastIndexOf("/"));
                        if (StringUtils.isNotEmpty(folderPath)) {
                            File file = new File(folderPath);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }
                    }
                }
                // Bytes go first to the target path plus ".bak", so the target appears only
                // through RenameFile after the copy completes.
                String tempFilePath = downloadInfo.getFilePath() + ".bak";
                File downloadFile = new File(tempFilePath);
                downloadFile.deleteOnExit();
                if (!downloadFile.exists()) {
                    downloadFile.createNewFile();
                }
                long downFileSize = 0;
                // Mode "rwd" writes every change to the file's content synchronously to storage;
                // writing starts at offset 0.
                localFile = new RandomAccessFile(tempFilePath, "rwd");
                // The response code is only logged. For a status of 400 and up, getInputStream
                // throws, and the catch handles it.
                L.d("responseCode = " + urlConn.getResponseCode());
                inputStream = urlConn.getInputStream();
                byte[] buffer = new byte[4096];
                int length = -1;
                while ((length = inputStream.read(buffer)) != -1 && isdownloading) {
                    localFile.write(buffer, 0, length);
                    downFileSize = downFileSize + length;
                    if (downloadListener != null) {
                        // Percent of Content-Length, for example 2048 of 8192 bytes gives (2048.0
                        // / 8192) * 100 = 25. Dividing as double keeps the fraction from
                        // truncating to 0 before the multiply.
                        downloadListener.onProgress(downloadInfo, (int) (((double) downFileSize / urlfilesize) * 100));
                    }
                }
                // A byte count equal to Content-Length, or a stream with no Content-Length read to
                // its end, is renamed. A short download is an error; a stopped one leaves the .bak
                // file and fires no callback here, since onStop already was.
                if (downFileSize == urlfilesize || (urlfilesize < 0 && isdownloading)) {
                    boolean renameResult = RenameFile(tempFilePath);
                    if (renameResult) {
                        if (downloadListener != null) {
                            downloadListener.onSuccess(downloadInfo);
                        }
                    } else {
                        File file = new File(tempFilePath);
                        file.deleteOnExit();
                        if (downloadListener != null) {
                            downloadListener.onError(downloadInfo);
                        }
                    }
                } else if (isdownloading && downloadListener != null) {
                    downloadListener.onError(downloadInfo);
                }
            } catch (Exception e) {
                // onError fires only while still downloading, so a task already stopped, whose
                // onStop has fired, gets no error callback as well.
                if (isdownloading) {
                    if (downloadListener != null) {
                        downloadListener.onError(downloadInfo);
                        isdownloading = false;
                    }
                }
                L.exception(e);
            } finally {
                // Each resource is closed in its own try, so one failed close does not skip the
                // others; isdownloading is cleared last on every path.
                try {
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (localFile != null) {
                        localFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isdownloading = false;
            }
        }
    }

    /**
     * Fires onStop at once on the caller's thread, before run notices the flags, and also when run
     * has already finished.
     */
    public void stopDownLoad() {
        isStopped = true;
        isdownloading = false;
        if (this.downloadListener != null) downloadListener.onStop(this.downloadInfo);
    }

    /**
     * Deletes any existing target and then returns the result of File.renameTo, which is false
     * when the temp file could not be moved onto the target path.
     */
    public boolean RenameFile(String tempFilePath) {
        String newFilePath = downloadInfo.getFilePath();
        File newfile = new File(newFilePath);
        if (newfile.exists()) {
            newfile.delete();
        }

        File olefile = new File(tempFilePath);
        return olefile.renameTo(newfile);
    }
}
