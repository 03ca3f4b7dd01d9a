/*
 * Uploads local audio, video, image and general files to per-type upload services, then reports
 * each file's outcome and the finished batch to an UploadFileListCallBack. Each public
 * upload*FileList method turns its options into InternalUploadOption entries and passes them to
 * internalUploadFileList. That method starts every file at once, or starts only the first and lets
 * mInternalUploadCallBack start each next one. Per file the chain is getToken, then
 * internalUploadImageFile (which shrinks large JPEG and PNG images and reads the file into
 * memory), then uploadImage, which resumes through getUploadOffset on HTTP 206 and fetches a video
 * cover through getProcCover. mCallBack, resultList and mUploadTags hold the current batch for one
 * instance, while the HTTP clients and the A/B host value are static and shared.
 */
package ctrip.android.imlib.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.communication.http.IMUploadClient;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.android.imlib.sdk.utils.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件上传类
 */
public class CtripFileUploader {

    /**
     * Outcome of one file, passed to process() and collected into the list given to complete().
     * remoteFilePath and remoteFileName come from the server's "url" and "file_name" fields.
     * coverUrl is only non-empty for videos. On failure both remote fields are empty and coverUrl
     * stays null.
     */
    public static class UploadResultInfo {
        public String localFilePath;
        public String remoteFilePath;
        public String remoteFileName;
        public boolean uploadResult;
        public String coverUrl;
    }

    /**
     * When isConcurrent is false, which is the default whenever a caller passes null, files upload
     * one after another, each started from the previous file's result.
     */
    public static class ExtraConfig {
        public boolean isConcurrent;
    }

    /**
     * Settings for audio, video and common files; mediaType is sent unchanged as the upload body's
     * type, because only image options are re-typed from the file's decoded header.
     */
    public static class FileUploadOption {
        public String filePath;
        public String channel;
        public MediaType mediaType;
        public boolean isPublic;
    }

    /**
     * Settings for image uploads; maxSize is passed on to compressImageByScaleSize as its size
     * argument.
     */
    public static class ImageUploadOption {
        public String filePath;
        public String channel;
        public int maxSize = 200 * 1024;
        public boolean needExif;
        public boolean isPublic;

        /**
         * Picks the default limit from the current network: 700 KB on Wi-Fi and 200 KB on every
         * other network class, so an option built on Wi-Fi keeps 700 KB even if the network
         * changes later.
         */
        public ImageUploadOption() {
            if (NetworkUtil.getNetworkClassByType(BaseContextUtil.getApplicationContext()) == NetworkUtil.NETWORK_CLASS_WIFI) {
                maxSize = 700 * 1024;
            } else {
                maxSize = 200 * 1024;
            }
        }
    }

    /**
     * Per-file working state that every public option type is copied into; startTime and
     * actualSize are filled in during the upload and read back by the metric logs.
     */
    private static class InternalUploadOption {
        String filePath;
        String channel;
        MediaType mediaType;
        int maxSize = 200 * 1024;
        boolean needExif;
        boolean isPublic;
        FileType fileType;
        long startTime;
        double actualSize;
        boolean isImage;
    }

    private final String TAG = "CtripFileUploader";
    private static IMLogger logger = IMLogger.getLogger(CtripFileUploader.class);
    /**
     * succeed receives the response body together with its status code for any status; failed
     * covers transport failures and exceptions thrown while reading the response.
     */
    private interface InternalCallBack {
        void succeed(String content, int code);
        void failed(Response errorRes, Exception e);
    }
    /**
     * Per-file result hooks; idx is the file's position in options, used both to report the file
     * and to pick the next one in serial mode.
     */
    private interface InternalUploadCallBack {
        void internalUploadSucceed(ArrayList<InternalUploadOption> options,
                                   ExtraConfig config, String url, String coverUrl, String fileName, int idx);
        void internalUploadFailed(Response errorRes, Exception e,
                                  ArrayList<InternalUploadOption> options, ExtraConfig config, int idx);
    }
    /**
     * Upload state for one file: the whole file in memory plus the offset and byteCount window
     * still to send, with the token that ties resume queries to this upload.
     */
    private static class InternalUploadConf {
        byte[] content;
        String channel;
        String token;
        MediaType mediaType;
        String isPublic;
        long byteCount;
        int offset;
        /** One entry per 206 resume of this file, counted against DEFAULT_RETRY_TIMES. */
        final ArrayList<String> retryFlags = new ArrayList<>();
    }

    /**
     * process fires once per file and complete fires once when every file has a result; for an
     * empty or null batch complete is called with null instead of a list.
     */
    public interface UploadFileListCallBack {
        void process(UploadResultInfo info);
        void complete(ArrayList<UploadResultInfo> resutls);
    }

    /**
     * Selects which service path getUrl(FileType) builds the request addresses from.
     */
    private enum FileType {
        IMAGE, // 图片
        AUDIO,// 语音
        VIDEO,// 视频
        COMMON// 通用
    }

    /**
     * Target edge length in pixels used by getBestHeightWidth.
     */
    private static int BEST_LENGTH = 1280;
    /**
     * Images no larger than this many bytes skip compression in compressImageByScaleSize.
     */
    private static int BEST_SIZE = 200 * 1024;
    /**
     * Resolved once when the class loads; TEMP_FOLDER beneath it holds the compressed thumbnails.
     */
    private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
    private static String TEMP_FOLDER = FOLDER + "im";
    private static String clientId = "11111111111111111111";
    /**
     * Shared by every instance; carries uploads and getoffset queries, while tokens and video
     * cover requests use their own clients.
     */
    private static IMUploadClient uploadClient = IMUploadClient.getNew();
    private static IMUploadClient tokenClient = IMUploadClient.getNew();
    private static IMUploadClient procClient = IMUploadClient.getNew();
    private static String mUploadHostABTest = "";
    /**
     * Receives the current batch's results; replaced by each upload*FileList call and by
     * updateCallBack, and cleared by cancelAll.
     */
    private UploadFileListCallBack mCallBack;
    /**
     * Extra one-shot listeners keyed by local file path; created lazily by addUploadListener.
     */
    private Map<String, List<UploadFileListCallBack>> mCallBackMap;
    /**
     * Lowercase hexadecimal digits indexed by nibble value for byte2str.
     */
    static char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Milliseconds for upload and video cover requests; common-file and video batches raise it on
     * this instance.
     */
    private int DEFAULT_TIMEOUT = 120000;
    private int DEFAULT_TOKEN_TIMEOUT = 60000;
    /**
     * Limit on entries in InternalUploadConf.retryFlags; reaching it ends the file as a failure.
     */
    private final int DEFAULT_RETRY_TIMES = 3;

    /**
     * Request tags of upload posts, kept so cancelAll can cancel them on uploadClient.
     */
    private ArrayList<String> mUploadTags = new ArrayList<>();
    /**
     * Results of the current batch; its size reaching options.size() is what triggers complete().
     */
    private ArrayList<UploadResultInfo> resultList = new ArrayList<>();

    /**
     * Read and written only through getUrl() and setUrl(); uploads build their addresses from
     * getUrl(FileType) instead.
     */
    private String url = "";

    /**
     * Maps a file type to the base address of its service; every request path such as "gettoken?"
     * or "upload?" is appended to this result.
     */
    private static String getUrl(FileType type) {
        String url = "";
        if (type == FileType.IMAGE) {
            url = getNewImageUploadUrl();
        } else if (type == FileType.AUDIO) {
            url = getVoiceUploadUrl();
        } else if (type == FileType.COMMON) {
            url = getFileUploadUrl();
        } else if (type == FileType.VIDEO) {
            url = getVideoUploadUrl();
        }
        else {
            url = "";
        }
        logger.d("getUrl is : " + url);
        return url;
    }

    /**
     * The production address uses the alternate host only when mUploadHostABTest is exactly "B";
     * FAT and UAT environments use fixed test addresses with no A/B switch.
     */
    public static String getNewImageUploadUrl() {
        String proHost = "https://upload.example";
        if("B".equals(mUploadHostABTest)){
            proHost = "https://upload-b.example";
        }else{
            proHost = "https://upload.example";
        }
        String url = "";
        // envType comes from the SDK options at call time, so a change there affects the next
        // request built.
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://image.fat.example/image/v1/api/";
                break;
            case UAT:
                url = "http://image.uat.example/image/v1/api/";
                break;
            default:
                url = "/image/v1/api/";
                logger.d("getNewImageUploadUrl is : " + url);
                url = proHost + url;
                break;
        }
        return url;
    }

    public static String getVoiceUploadUrl() {
        String proHost = "https://upload.example";
        if("B".equals(mUploadHostABTest)){
            proHost = "https://upload-b.example";
        }else{
            proHost = "https://upload.example";
        }
        String url = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://voice.fat.example/voice/v1/api/";
                break;
            case UAT:
                url = "http://voice.uat.example/voice/v1/api/";
                break;
            default:
                url = "/voice/v1/api/";
                logger.d("getVoiceUploadUrl is : " + url);
                url = proHost + url;
                break;
        }
        return url;
    }

    /**
     * Unlike the image, voice and video addresses, the common-file address has no A/B host choice.
     */
    public static String getFileUploadUrl() {
        String proHost = "https://file.example";
        String url = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://file.fat.example/file/v1/api/";
                break;
            case UAT:
                url = "http://file.uat.example/file/v1/api/";
                break;
            default:
                url = "/file/v1/api/";
                logger.d("getFileUploadUrl is : " + proHost + url);
                url = proHost  + url;
                break;
        }
        return url;
    }

    public static String getVideoUploadUrl() {
        String proHost = "https://upload.example";
        if("B".equals(mUploadHostABTest)){
            proHost = "https://upload-b.example";
        }else{
            proHost = "https://upload.example";
        }
        String url = "";
        switch (IMSDK.getSDKOptions().envType) {
            case FAT:
                url = "http://video.fat.example/video/v1/api/";
                break;
            case UAT:
                url = "http://video.uat.example/video/v1/api/";
                break;
            default:
                url = "/video/v1/api/";
                logger.d("getVideoUploadUrl is : " + proHost + url);
                url = proHost + url;
                break;
        }
        return url;
    }

    private String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Loads the A/B host value from shared preferences unless an earlier instance already set the
     * static value.
     */
    public CtripFileUploader() {
        getUploadHostABResult(BaseContextUtil.getApplicationContext());
    }

    /**
     * Audio batches keep the default 120000 ms upload timeout, unlike the common-file and video
     * variants.
     */
    public void uploadAudioFileList(final ArrayList<FileUploadOption> options,
                                    ExtraConfig config, UploadFileListCallBack callBack) {
        this.mCallBack = callBack;
        // An empty or null list finishes at once with complete(null) and makes no request.
        if (options == null || options.size() == 0) { // 上传列表为空
            if (this.mCallBack != null) {
                this.mCallBack.complete(null);
            }
            return;
        }
        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        // Null entries are skipped, so options.size() in later steps counts only the non-null
        // entries.
        for (FileUploadOption option : options) {
            if (null != option) {
                InternalUploadOption internalUploadOption = new InternalUploadOption();
                internalUploadOption.fileType = FileType.AUDIO;
                internalUploadOption.filePath = option.filePath;
                internalUploadOption.channel = option.channel;
                internalUploadOption.isPublic = option.isPublic;
                internalUploadOption.mediaType = option.mediaType;
                internalUploadOptions.add(internalUploadOption);
            }
        }
        // A null config becomes a default ExtraConfig, which means serial upload.
        if (config == null) {
            config = new ExtraConfig();
        }
        internalUploadFileList(internalUploadOptions, config);
    }

    public void uploadCommonFileList(final ArrayList<FileUploadOption> options,
                                     ExtraConfig config, UploadFileListCallBack callBack) {
        this.mCallBack = callBack;
        if (options == null || options.size() == 0) { // 上传列表为空
            if (this.mCallBack != null) {
                this.mCallBack.complete(null);
            }
            return;
        }
        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        for (FileUploadOption option : options) {
            if (null != option) {
                InternalUploadOption internalUploadOption = new InternalUploadOption();
                internalUploadOption.fileType = FileType.COMMON;
                internalUploadOption.filePath = option.filePath;
                internalUploadOption.channel = option.channel;
                internalUploadOption.isPublic = option.isPublic;
                internalUploadOption.mediaType = option.mediaType;
                internalUploadOptions.add(internalUploadOption);
            }
        }
        if (config == null) {
            config = new ExtraConfig();
        }
        // Triples this instance's upload timeout before posting: 120000 ms becomes 360000 ms. The
        // field keeps that value, so a second such call on the same instance also uses 360000.
        DEFAULT_TIMEOUT = 120000 * 3;
        internalUploadFileList(internalUploadOptions, config);
    }

    public void uploadVideoFileList(final ArrayList<FileUploadOption> options,
                                    ExtraConfig config, UploadFileListCallBack callBack) {
        this.mCallBack = callBack;
        if (options == null || options.size() == 0) { // 上传列表为空
            if (this.mCallBack != null) {
                this.mCallBack.complete(null);
            }
            return;
        }
        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        for (FileUploadOption option : options) {
            if (null != option) {
                InternalUploadOption internalUploadOption = new InternalUploadOption();
                internalUploadOption.fileType = FileType.VIDEO;
                internalUploadOption.filePath = option.filePath;
                internalUploadOption.channel = option.channel;
                internalUploadOption.isPublic = option.isPublic;
                internalUploadOption.mediaType = option.mediaType;
                internalUploadOptions.add(internalUploadOption);
            }
        }
        if (config == null) {
            config = new ExtraConfig();
        }
        // Same tripling as in uploadCommonFileList; getProcCover reads this field too, so a
        // video's cover request also waits up to 360000 ms.
        DEFAULT_TIMEOUT = 120000 * 3;
        internalUploadFileList(internalUploadOptions, config);
    }

    /**
     * Image options are marked isImage so internalUploadImageFile re-detects their type from the
     * file and may compress them first.
     */
    public void uploadImageFileList(final ArrayList<ImageUploadOption> options,
                                    ExtraConfig config, UploadFileListCallBack callBack) {
        this.mCallBack = callBack;
        if (options == null || options.size() == 0) { // 上传列表为空
            if (this.mCallBack != null) {
                this.mCallBack.complete(null);
            }
            return;
        }
        ArrayList<InternalUploadOption> internalUploadOptions = new ArrayList<>();
        for (ImageUploadOption option : options) {
            if (null != option) {
                InternalUploadOption internalUploadOption = new InternalUploadOption();
                internalUploadOption.fileType = FileType.IMAGE;
                internalUploadOption.filePath = option.filePath;
                internalUploadOption.channel = option.channel;
                internalUploadOption.isPublic = option.isPublic;
                // On 3G the option's maxSize is ignored and the 200 KB default stays; elsewhere a
                // zero or negative maxSize also falls back to 200 KB.
                if (NetworkUtil.getNetworkClassByType(BaseContextUtil.getApplicationContext()) != NetworkUtil.NETWORK_CLASS_3_G) {
                    internalUploadOption.maxSize = option.maxSize <= 0 ? 200 * 1024 : option.maxSize;
                }
                internalUploadOption.needExif = option.needExif;
                internalUploadOption.isImage = true;
                internalUploadOptions.add(internalUploadOption);
            }
        }
        if (config == null) {
            config = new ExtraConfig();
        }
        internalUploadFileList(internalUploadOptions, config);
    }

    /**
     * Registers an extra listener for one local path; it only fires if that path equals an
     * option's filePath in a running batch, since results carry the path as given, not the
     * thumbnail path.
     */
    public void addUploadListener(final String filePath, UploadFileListCallBack callBack) {
        if (TextUtils.isEmpty(filePath)) {
            if (callBack != null) {
                callBack.complete(null);
            }
        } else {
            if (mCallBackMap == null) {
                mCallBackMap = new HashMap<>();
            }
            // A fresh list is used unless the path already has one, so several listeners for the
            // same path accumulate.
            List<UploadFileListCallBack> currentList = new ArrayList<>();

            if (mCallBackMap.containsKey(filePath)) {
                currentList = mCallBackMap.get(filePath);
                if (currentList == null) {
                    currentList = new ArrayList<>();
                }
            }

            currentList.add(callBack);
            mCallBackMap.put(filePath, currentList);
        }
    }
    /**
     * Swaps the batch callback while uploads run; a null argument is refused and the current
     * callback stays.
     */
    public boolean updateCallBack(UploadFileListCallBack callBack){
        if(callBack == null){
            return false;
        }else{
            mCallBack = callBack;
            return true;
        }
    }
    /**
     * Sends complete() when a result list is given, otherwise process(); both callers in this
     * class pass only a single info.
     */
    private void notifyAll(final String filePath, UploadResultInfo info, ArrayList<UploadResultInfo> resutlInfos){
        if (!TextUtils.isEmpty(filePath)) {
            if(mCallBackMap != null && mCallBackMap.containsKey(filePath)){
                List<UploadFileListCallBack> currentList = mCallBackMap.get(filePath);
                if(currentList != null && currentList.size() > 0){
                    for(UploadFileListCallBack callBack : currentList){
                        if(callBack != null){

                            if(resutlInfos != null){
                                callBack.complete(resutlInfos);
                            }else if(info != null){
                                callBack.process(info);
                            }
                        }
                    }

                    // Listeners are removed after one delivery, so a path's listeners hear only
                    // its first result.
                    mCallBackMap.remove(filePath);
                }
            }
        }
    }

    /**
     * Entry point for all batch types; options must hold at least one entry because index 0 is
     * read for the first upload and the batch metric.
     */
    private void internalUploadFileList(final ArrayList<InternalUploadOption> options, ExtraConfig config) {
        int index = 0;
        // A new list per batch, so results from an earlier batch on this instance are not counted.
        resultList = new ArrayList<>();
        // Concurrent mode starts every file now; serial mode starts only index 0 and relies on
        // mInternalUploadCallBack to start idx + 1 after each result.
        if (config.isConcurrent) {
            for (int i = 0; i < options.size(); i++) {
                uploadImageFile(options, config, mInternalUploadCallBack, i);
            }
        } else {
            uploadImageFile(options, config, mInternalUploadCallBack, index);
        }

        // LOG
        String bu = options.get(index).channel;
        int count = options.size();
        // Batch metric takes the channel and type from the first option, so a batch is tagged as
        // one kind.
        HashMap<String, String> actionLogMap = new HashMap<>();
        actionLogMap.put("BU", bu);
        actionLogMap.put("img_count", String.valueOf(count));
        actionLogMap.put("hostAB", mUploadHostABTest);
        actionLogMap.put("mediaType", String.valueOf(options.get(index).fileType));
        CtripActionLogUtil.logMetrics("o_img_upload", 0.0, actionLogMap);
    }

    /**
     * Despite the name this runs for every file type: it logs a per-file metric, fetches a token
     * for the file's service, then reads and uploads the file.
     */
    private void uploadImageFile(final ArrayList<InternalUploadOption> options,
                                 final ExtraConfig config, final InternalUploadCallBack callBack, final int idx) {

        // LOG
        HashMap<String, String> actionLogMap = new HashMap<>();
        InternalUploadOption singleOption = options.get(idx);
        if(singleOption != null){
            actionLogMap.put("BU", singleOption.channel);
            actionLogMap.put("size", String.valueOf(singleOption.actualSize));
            actionLogMap.put("img", singleOption.filePath);
            actionLogMap.put("hostAB", mUploadHostABTest);
            actionLogMap.put("mediaType", String.valueOf(singleOption.fileType));
            CtripActionLogUtil.logMetrics("o_single_img_upload", 0.0, actionLogMap);
        }

        // 获取token
        final InternalUploadOption option = options.get(idx);
        // Each file gets its own token, which later names the upload and its resume queries.
        getToken(option.fileType, new InternalCallBack() {
            @Override
            public void succeed(String content, int code) {
                // A non-200 token response is turned into a failure here, since getToken reports
                // any status through succeed.
                if (code != HttpURLConnection.HTTP_OK) {
                    failed(null, new Exception("getToken code " + code));
                    return;
                }
                // The token is the raw response body.
                internalUploadImageFile(options, config, new String(content), callBack, idx);
                LogUtils.d("audio getToken succeed");
            }

            @Override
            public void failed(Response errorRes, Exception e) {
                LogUtils.e("audio getToken failed");
                if (callBack != null) {
                    callBack.internalUploadFailed(errorRes, e, options, config, idx);
                }
            }

        });
    }
    /**
     * Prepares one file: picks its media type, compresses JPEG or PNG images, reads the chosen
     * file fully into memory and builds the InternalUploadConf before the first upload attempt.
     */
    private void internalUploadImageFile(final ArrayList<InternalUploadOption> options,
                                         final ExtraConfig config, final String token, final InternalUploadCallBack callBack, final int idx) {
        InternalUploadOption option = options.get(idx);
        String isPublicStr = "0";
        if (option.isPublic) {
            isPublicStr = "1";
        }
        String filePath = option.filePath;
        MediaType mediaType = option.mediaType;
        // For images the type comes from the decoded file header, not the caller, so a mislabelled
        // file is still detected.
        if (option.isImage) {
            mediaType = getMediaType(option.filePath);
        }
        // Only JPEG and PNG are eligible for compression; any other type, or an undecodable file
        // that yields a null type, is uploaded unchanged.
        boolean isImage = mediaType != null && "image".equals(mediaType.type()) &&
                ("jpeg".equals(mediaType.subtype()) || "png".equals(mediaType.subtype()));
        if (isImage) {
            String fileName = getFileName(filePath);
            // Thumbnail name keeps the original file name, e.g. "/x/a.png" becomes TEMP_FOLDER +
            // "/thumbnail_a.png" even though its content is written as JPEG.
            filePath = TEMP_FOLDER + "/" + "thumbnail_" + fileName;
            filePath = CtripFileUploader.compressImageByScaleSize(option.filePath, filePath, option.maxSize, option.needExif);
            // A path different from the original means a JPEG was written, so the type is switched
            // to match; an unchanged path keeps the detected type.
            if (filePath != null && !filePath.equals(option.filePath)) {
                mediaType = MediaType.parse("image/jpeg");
            }
        }

        InternalUploadConf imageUploadConf = new InternalUploadConf();
        FileInputStream fis = null;
        try {
            LogUtils.d("IMKitFileUpload", "readBegin " + System.currentTimeMillis());
            // If compression returned null, new FileInputStream(null) throws NullPointerException
            // and the catch below reports the file as failed.
            fis = new FileInputStream(filePath);
            LogUtils.d("IMKitFileUpload", "readEnd & toArrayBegin " + System.currentTimeMillis());
            // The buffer is sized from available() and filled by a single read, holding the whole
            // file in memory for the upload and the MD5 header.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            imageUploadConf.content = buffer;
            // Size in KB for metrics, e.g. 204800 bytes gives 200.0.
            option.actualSize = (imageUploadConf.content.length / 1024.0);
        } catch (Exception e) {
            // Read errors end this file through callBack before any network upload, but only while
            // mCallBack is set.
            if (mCallBack != null) {
                callBack.internalUploadFailed(null, e, options, config, idx);
            }
            LogUtils.d("CtripFileUploader", "internalUploadImageFile Exception");
            return;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("IMKitFileUpload", "toArrayEnd " + System.currentTimeMillis());
        imageUploadConf.channel = option.channel;
        imageUploadConf.isPublic = isPublicStr;
        imageUploadConf.mediaType = mediaType;
        imageUploadConf.token = token;
        // The first attempt sends everything: offset 0 and byteCount equal to the full length.
        imageUploadConf.byteCount = imageUploadConf.content.length;
        imageUploadConf.offset = 0;

        // 获取起始时间
        option.startTime = System.currentTimeMillis();

        // startTime was just set so the success log measures only the upload, not the token fetch
        // or the file read.
        uploadImage(options, config, imageUploadConf, callBack, idx);
        LogUtils.d("IMKitFileUpload", "uploadImage " + System.currentTimeMillis());
    }

    /**
     * Sends the current byte window of one file and dispatches on the status: 206 resumes from the
     * server's offset, 200 parses the result, and any other code or exception reports failure.
     */
    private void uploadImage(final ArrayList<InternalUploadOption> options, final ExtraConfig config, final
    InternalUploadConf imageUploadConf, final InternalUploadCallBack callBack, final int idx) {
        final InternalUploadOption option = options.get(idx);
        IMLoginInfo imLoginInfo = IMLoginManager.instance().currentLoginInfo();
        // The login ticket is appended when a login exists, otherwise the parameter is empty;
        // channel and token go into the query string as given.
        String url = getUrl(option.fileType) + "upload?channel=" + imageUploadConf.channel + "&token=" + imageUploadConf.token +
                "&public=" + imageUploadConf.isPublic + "&ticket=" + (imLoginInfo != null ? imLoginInfo.getToken() : "");
        LogUtils.d("audio uploadImage url:" + getUrl(option.fileType) + "upload?channel=" + imageUploadConf.channel);
        HashMap<String, String> map = null;
        // Non-image uploads carry a "Crc" header with the MD5 hex of the whole in-memory file,
        // computed on every attempt including resumes.
        if (option.fileType != FileType.IMAGE) {
            map = new HashMap<>();
            map.put("Crc", getMd5(imageUploadConf.content));
        }
        // The same list object survives all resumes of this file because it lives in
        // imageUploadConf, which each retry reuses.
        final ArrayList<String> retryFlags = imageUploadConf.retryFlags;
        final long beginTime = System.currentTimeMillis();
        // Passes the whole buffer plus offset and byteCount; after a 206 these describe the bytes
        // the server has not yet accepted.
        String reqTag = uploadClient.asyncPostWithMediaContent(url, imageUploadConf.mediaType, imageUploadConf.content, imageUploadConf.offset,
                (int) imageUploadConf.byteCount, map, new CtripHTTPCallbackV2() {

                    @Override
                    public void onFailure(CtripHttpFailure failure) {

                        CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 0);
                        if (callBack != null) {
                            callBack.internalUploadFailed(null, failure.getException(), options, config, idx);
                        }
                        LogUtils.d("CtripFileUploader", "upload Failed : " + idx);

                    }

                    @Override
                    public void onResponse(CtripHttpResponse response) throws IOException {
                        try {
                            String content = response.getResponseString();
                            // HTTP 206 means the server kept only part of the body, so the
                            // accepted length is queried before sending the rest.
                            if (response.getResponse().code() == HttpURLConnection.HTTP_PARTIAL) {

                                CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 1);
                                // 不完整，求服务器返回已经读取长度
                                getUploadOffset(options.get(idx).fileType, imageUploadConf.token, new InternalCallBack() {

                                    @Override
                                    public void succeed(String content, int code) {
                                        // Each resume adds one entry: the first and second 206
                                        // retry with sizes 1 and 2, while the third reaches 3 and
                                        // fails the file.
                                        retryFlags.add(content);
                                        if (retryFlags.size() < DEFAULT_RETRY_TIMES) {
                                            // The body must be a plain integer; otherwise the
                                            // exception is caught in getUploadOffset and arrives
                                            // here as failed. Example: 1000 bytes with offset 600
                                            // resends 400 bytes starting at 600.
                                            int offset = Integer.parseInt(content);
                                            imageUploadConf.byteCount = imageUploadConf.content.length - offset;
                                            imageUploadConf.offset = offset;
                                            uploadImage(options, config, imageUploadConf, callBack, idx);
                                            LogUtils.d("CtripFileUploader", "Retry : " + idx);
                                        } else {
                                            if (callBack != null) {
                                                callBack.internalUploadFailed(null, new Exception("Retry times over!"),
                                                        options, config, idx);
                                            }
                                            LogUtils.d("CtripFileUploader", "Retry times over : " + idx);
                                        }
                                    }

                                    @Override
                                    public void failed(Response errorRes, Exception e) {
                                        if (callBack != null) {
                                            callBack.internalUploadFailed(errorRes, e, options, config, idx);
                                        }
                                        LogUtils.d("CtripFileUploader", "getOffset failed : " + idx);
                                    }

                                });
                                LogUtils.d("CtripFileUploader", "upload Success with 206 : " + idx);
                            } else if (response.getResponse().code() == HttpURLConnection.HTTP_OK) {
                                // 获得上传后的文件URL
                                CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 1);
                                // Reads "url" and "file_name" from the JSON body; missing keys
                                // leave them empty rather than failing.
                                if (callBack != null) {
                                    String fileUrl = "";
                                    String fileName = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        if (jsonObject != null) {
                                            fileUrl = jsonObject.optString("url");
                                            fileName = jsonObject.optString("file_name");
                                        }
                                    } catch (Exception ex) {
                                        LogUtils.e("200 getOffset failed : ");
                                        // Rethrown so the outer catch reports the file as failed
                                        // with this response.
                                        throw ex;
                                    }

                                    // 如果是视频要获取封面，再回调
                                    if (option.fileType == FileType.VIDEO) {
                                        // Videos report success only after the cover request
                                        // answers, so their coverUrl is filled in.
                                        getProcCover(options, idx, config, callBack, fileUrl, fileName);
                                    } else {
                                        callBack.internalUploadSucceed(options, config, fileUrl, "", fileName, idx);
                                    }

                                }
                                LogUtils.d("CtripFileUploader", "upload Success with 200 : " + idx);
                            } else {
                                // Any status other than 200 or 206 fails the file and passes the
                                // response on for the failure log.
                                CTChatLogWriteUtil.logApiPerformance("newUploadImage", beginTime, 0);
                                if (callBack != null) {
                                    callBack.internalUploadFailed(response.getResponse(), new Exception("Upload code " + response.getResponse().code()), options, config, idx);
                                }
                            }
                        } catch (Exception e) {
                            if (callBack != null) {
                                callBack.internalUploadFailed(response.getResponse(), e, options, config, idx);
                            }
                            LogUtils.d("CtripFileUploader", "upload Success ===> Exception : " + idx);
                        }
                    }

                }, DEFAULT_TIMEOUT);
        // Recorded after posting so cancelAll can reach this request; resumed attempts add their
        // own tags.
        mUploadTags.add(reqTag);
    }
    /**
     * Asks the video service to extract frames from the uploaded file named fileName and reads the
     * cover address from the reply before reporting the video as uploaded.
     */
    private void getProcCover(final ArrayList<InternalUploadOption> options, final int idx,
                              final ExtraConfig config, final InternalUploadCallBack callBack, final String fileUrl, final String fileName){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        InternalUploadOption option = options.get(idx);
        String url = getUrl(option.fileType) + "proc?video=" + fileName;
        // JSON body requesting frame extraction with an interval of 500.
        String interval = "{\n\"extract\": {\n\"interval\": 500\n}\n}";
        procClient.asyncPostWithMediaJson(JSON, url, interval, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (callBack != null) {
                    callBack.internalUploadFailed(null, failure.getException(), options, config, idx);
                }
                LogUtils.d("CtripFileUploader", "upload Failed : " + idx);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                try {
                    String content = response.getResponseString();
                    if (response.getResponse().code() == HttpURLConnection.HTTP_OK) {
                        // 获得视频封面URL
                        String coverFileUrl = "";
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject != null) {
                                // The "image" field holds JSON as text and is parsed a second time
                                // to read the cover address under the key "conver".
                                String image = jsonObject.optString("image");
                                jsonObject =  new JSONObject(image);
                                coverFileUrl = jsonObject.optString("conver");
                            }
                        } catch (Exception ex) {
                            LogUtils.e("200 getOffset failed : ");
                        }
                        // A cover that cannot be parsed still counts as success, with an empty
                        // coverUrl.
                        if (callBack != null) {
                            callBack.internalUploadSucceed(options, config, fileUrl, coverFileUrl, fileName, idx);
                        }
                        LogUtils.d("CtripFileUploader", "upload Success with 200 : " + idx);
                    } else if (callBack != null) {
                        callBack.internalUploadFailed(response.getResponse(), new Exception("Proc code " + response.getResponse().code()), options, config, idx);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.internalUploadFailed(response.getResponse(), e, options, config, idx);
                    }
                }
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Requests an upload token from the type's service with its own 60000 ms timeout.
     */
    private void getToken(FileType type, final InternalCallBack callBack) {

        // The current time as "ts" makes each token address distinct.
        String url = getUrl(type) + "gettoken?clientid=" + clientId + "&ts=" + System.currentTimeMillis();
        final long beginTime = System.currentTimeMillis();
        LogUtils.d("CtripFileUploader", "getToken begin !");
        tokenClient.asyncGet(url, null, new CtripHTTPCallbackV2() {

            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (callBack != null) {
                    callBack.failed(null, failure.getException());
                }
                LogUtils.d("CtripFileUploader", "getToken failed !");
                CTChatLogWriteUtil.logApiPerformance("gettoken", beginTime, 0);
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                // Any received response counts as a successful call in the performance log; status
                // checks happen in the caller.
                CTChatLogWriteUtil.logApiPerformance("gettoken", beginTime, 1);
                try {
                    String content = response.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(content, response.getResponse().code());
                    }
                    LogUtils.d("CtripFileUploader", "getToken Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(response.getResponse(), e);
                    }
                    LogUtils.d("CtripFileUploader", "getToken Success ===> Exception !");
                }
            }

        }, DEFAULT_TOKEN_TIMEOUT);
    }

    /**
     * Asks the server how many bytes of the upload named by token it already holds; the body is
     * returned as text to the resume logic.
     */
    private void getUploadOffset(FileType type, String token, final InternalCallBack callBack) {
        String url = getUrl(type) + "getoffset?token=" + token + "&ts=" + System.currentTimeMillis();
        // No timeout is passed here, unlike the token and upload requests.
        uploadClient.asyncGet(url, null, new CtripHTTPCallbackV2() {

            @Override
            public void onFailure(CtripHttpFailure failure) {
                if (callBack != null) {
                    callBack.failed(null, failure.getException());
                }
                LogUtils.d("CtripFileUploader", "getOffset failed !");
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                try {
                    String content = response.getResponseString();
                    if (callBack != null) {
                        callBack.succeed(content, response.getResponse().code());
                    }
                    LogUtils.d("CtripFileUploader", "getOffset Success !");
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.failed(response.getResponse(), e);
                    }
                    LogUtils.d("CtripFileUploader", "getOffset Success ===> Exception !");
                }
            }

        });
    }

    /**
     * Shared result handler for every file of a batch: reports to mCallBack and path listeners,
     * records the result, then finishes the batch or starts the next file in serial mode.
     */
    private InternalUploadCallBack mInternalUploadCallBack = new InternalUploadCallBack() {
        @Override
        public void internalUploadSucceed(final ArrayList<InternalUploadOption> options,
                                          ExtraConfig config, String url, String coverUrl, String fileName, int idx) {
            // While mCallBack is null, after cancelAll for example, the result is neither recorded
            // nor followed by the next serial upload.
            if (mCallBack != null) {
                UploadResultInfo info = new UploadResultInfo();
                info.localFilePath = options.get(idx).filePath;
                info.remoteFilePath = url;
                info.remoteFileName = fileName;
                info.uploadResult = true;
                info.coverUrl = coverUrl;
                mCallBack.process(info);
                // Qualified because inside this anonymous class the name notifyAll resolves to the
                // inherited Object.notifyAll() and would hide the outer overload.
                CtripFileUploader.this.notifyAll(info.localFilePath, info, null);

                // LOG
                HashMap<String, String> actionLogMap = new HashMap<>();
                // Seconds from the start of this file's upload, e.g. 2500 ms gives 2.5; a
                // non-positive value skips the metric.
                double singleDuration = (System.currentTimeMillis() - options.get(idx).startTime) / 1000.0;

                InternalUploadOption singleOption = options.get(idx);
                if (singleDuration > 0 && singleOption != null) {
                    actionLogMap.put("duration", String.valueOf(singleDuration));
                    actionLogMap.put("BU", singleOption.channel);
                    actionLogMap.put("size", String.valueOf(singleOption.actualSize));
                    actionLogMap.put("img", singleOption.filePath);
                    actionLogMap.put("hostAB", mUploadHostABTest);
                    actionLogMap.put("mediaType", String.valueOf(singleOption.fileType));
                    CtripActionLogUtil.logMetrics("o_single_img_upload_ok", 0.0, actionLogMap);
                }

                resultList.add(info);
                // The batch ends when results equal the option count, whether results came from
                // successes or failures.
                if (resultList.size() == options.size()) {
                    mCallBack.complete(resultList);

                    // Measured from the first file's start, so in serial mode it spans all uploads
                    // in sequence.
                    double totalDuration = (System.currentTimeMillis() - options.get(0).startTime) / 1000.0;
                    addCompleteLog(resultList, singleOption.channel, singleOption.fileType, totalDuration);
                } else if (resultList.size() <= options.size() && !config.isConcurrent) { // 串行
                    uploadImageFile(options, config, mInternalUploadCallBack, idx + 1);
                }
            }
        }

        @Override
        public void internalUploadFailed(Response errorRes, Exception e, final ArrayList<InternalUploadOption> options,
                                         ExtraConfig config, int idx) {
            // Failures are reported like successes but with empty remote fields, so a failed file
            // still counts toward completion.
            if (mCallBack != null) {
                UploadResultInfo info = new UploadResultInfo();
                info.localFilePath = options.get(idx).filePath;
                info.remoteFilePath = "";
                info.remoteFileName = "";
                info.uploadResult = false;
                mCallBack.process(info);
                CtripFileUploader.this.notifyAll(info.localFilePath, info, null);

                // LOG
                HashMap<String, String> actionLogMap = new HashMap<>();
                InternalUploadOption singleOption = options.get(idx);
                if(singleOption != null){
                    actionLogMap.put("BU", singleOption.channel);
                    actionLogMap.put("size", String.valueOf(singleOption.actualSize));
                    actionLogMap.put("img", singleOption.filePath);
                    // 失败原因
                    StringBuilder sb = new StringBuilder();
                    sb.append("FailReason : ");
                    if (errorRes != null) {
                        sb.append(errorRes.code());
                    }
                    if (e != null ) {
                        // Concatenates the HTTP code, the exception message and its cause into one
                        // reason string for the metric.
                        sb.append(e.getMessage()).append(" & ").append(e.getCause());
                    }
                    actionLogMap.put("fail_reason", sb.toString());
                    actionLogMap.put("hostAB", mUploadHostABTest);
                    actionLogMap.put("mediaType", String.valueOf(singleOption.fileType));
                    CtripActionLogUtil.logMetrics("o_single_img_upload_fail", 0.0, actionLogMap);
                }

                resultList.add(info);
                // Only the success path writes the batch completion metric through addCompleteLog.
                if (resultList.size() == options.size()) {
                    mCallBack.complete(resultList);
                } else if (resultList.size() <= options.size() && !config.isConcurrent) { // 串行
                    uploadImageFile(options, config, mInternalUploadCallBack, idx + 1);
                }
            }
        }

    };

    /**
     * Reads only the image header to learn its MIME type, without decoding pixels.
     */
    private MediaType getMediaType(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills outMimeType and returns no bitmap; an
        // undecodable file leaves outMimeType null.
        BitmapFactory.decodeFile(file, opt);
        String mineType = opt.outMimeType;
        return MediaType.parse(mineType);
    }

    /**
     * Logs the batch as ok only when every result succeeded; an empty or null list logs nothing.
     */
    private void addCompleteLog(ArrayList<UploadResultInfo> resutlInfos, String bu, FileType fileType, double duration){
        if (resutlInfos == null || resutlInfos.size() == 0) {
            return;
        }
        HashMap<String, String> actionLogMap = new HashMap<>();
        actionLogMap.put("BU", bu);
        actionLogMap.put("img_count", String.valueOf(resutlInfos.size()));
        actionLogMap.put("duration", String.valueOf(duration));
        actionLogMap.put("mediaType", String.valueOf(fileType));
        String actionCode = "";
        boolean success = true;
        // Stops at the first failed result, e.g. results true, false, true give
        // "o_img_upload_fail" after two checks.
        for (int i = 0; i < resutlInfos.size() && success == true; i++) {
            if (success == true && resutlInfos.get(i).uploadResult) {
                success = true;
            } else {
                success = false;
            }
        }
        if(success){
            actionCode = "o_img_upload_ok";
        }else{
            actionCode = "o_img_upload_fail";
        }
        actionLogMap.put("hostAB", mUploadHostABTest);
        CtripActionLogUtil.logMetrics(actionCode, 0.0, actionLogMap);
    }

    /**
     * 按比例压缩图片：原图不超过BEST_SIZE的直接返回原路径；否则按getBestHeightWidth计算的比例缩小，
     * 纠正旋转角度后以JPEG格式写入scaleImagePath.
     * 注意，任何一方都不会放大，只会缩小
     *
     * @param originImagePath 原始图片路径
     * @param scaleImagePath  压缩后的图片路径
     * @return 压缩后的图片路径，写入失败时返回null
     */
    public static String compressImageByScaleSize(String originImagePath, String scaleImagePath,
                                                  int maxImageFileSize, boolean needExif) {
        // A missing path on either side returns the original path, so the upload falls back to the
        // uncompressed file.
        if (TextUtils.isEmpty(originImagePath) || TextUtils.isEmpty(scaleImagePath)) {
            return originImagePath;
        }
        // 已经符合大小的直接返回
        try {
            // A missing or unreadable file skips the size check and goes on to decoding.
            File originFile = new File(originImagePath);
            if (originFile.exists()) {
                FileInputStream fis = new FileInputStream(originFile);
                int size;
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
                // The threshold is BEST_SIZE, e.g. a 150 KB photo is returned as is even when
                // maxImageFileSize is smaller.
                if (size <= BEST_SIZE) {
                    return originImagePath;
                }
            }
        } catch (Exception ex) {

        }
        // First decode reads only the dimensions so the sample factor can be chosen before
        // allocating pixels.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImagePath, newOpts);
        int originWidth = newOpts.outWidth;
        int originHeihgt = newOpts.outHeight;
        double ratio = CtripFileUploader.getBestHeightWidth(originWidth, originHeihgt);
        // The ratio is truncated to an integer sample size, e.g. 3.125 becomes 3, so the decoded
        // bitmap may stay larger than the target.
        newOpts.inSampleSize = (int) ratio;
        newOpts.inJustDecodeBounds = false;
        Bitmap srcBitmap = BitmapFactory.decodeFile(originImagePath, newOpts);
        // 粗略压缩过后，再精准压缩
        ratio = CtripFileUploader.getBestHeightWidth(srcBitmap.getWidth(), srcBitmap.getHeight());
        // A second ratio from the decoded size scales exactly to the target, e.g. a decoded
        // 2000x1500 gives ratio 1.5625 and scale 0.64, yielding 1280x960.
        float scaleRatio = 1.0f / (float) ratio;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        // Filtered scaling by the matrix produces the final size before rotation.
        srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        LogUtils.d("compress", "scaleImage Width = " + srcBitmap.getWidth() + ", scaleImage Height = " + srcBitmap.getHeight());
        // Rotation follows the original file's EXIF orientation, because the decoded bitmap
        // ignores it.
        srcBitmap = redressRotate(srcBitmap, originImagePath);
        ByteArrayOutputStream baos = null;
        int quality = 80;
        baos = new ByteArrayOutputStream();
        // Always re-encoded as JPEG at quality 80, whatever the source format.
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        LogUtils.d("compress", "scaleImage size = " + baos.size() / 1024 + "M");
        File dstFile = new File(scaleImagePath);
        File parent = new File(dstFile.getParent());
        // Creates the thumbnail folder when missing.
        parent.mkdirs();
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            out.write(baos.toByteArray());
            out.flush();
        } catch (IOException ioe) {
            // A write error returns null so the caller's read fails and the file is reported as
            // failed.
            originImagePath = null;
            return originImagePath;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

            }
            // The scaled bitmap is recycled once written, since only its bytes are needed.
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
        }
        // A JPEG re-encoded from a Bitmap carries none of the source's EXIF, so GPS position and
        // date are copied across on request; any error there is ignored.
        if (needExif) {
            try {
                ExifInterface exifOrigin = new ExifInterface(originImagePath);
                ExifInterface exifDest = new ExifInterface(scaleImagePath);
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifOrigin.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifOrigin.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                exifDest.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifOrigin.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                exifDest.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifOrigin.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                exifDest.setAttribute(ExifInterface.TAG_DATETIME, exifOrigin.getAttribute(ExifInterface.TAG_DATETIME));
                exifDest.saveAttributes();
            } catch (Exception e) {

            }
        }
        return scaleImagePath;
    }

    /**
     * 计算图片的缩放值
     */
    public static double getBestHeightWidth(int width, int height) {
        // 宽高比不超过2时，使较长边为BEST_LENGTH；宽高比超过2且两边都超过BEST_LENGTH时，使较短边为BEST_LENGTH；其余不缩放
        double ratio = 1;
        // Images with both sides at most 1280 keep ratio 1 and are never enlarged.
        if (height > BEST_LENGTH || width > BEST_LENGTH) {
            float heightWidthRatio = (float) height / (float) width;
            float widthHeightRatio = (float) width / (float) height;
            if (heightWidthRatio <= 2.0F && widthHeightRatio <= 2.0F) {
                // Longer side to 1280, e.g. 4000x3000 gives ratio 4000/1280 = 3.125.
                ratio = height > width ? 1.0 * height / BEST_LENGTH : 1.0 * width / BEST_LENGTH;
            } else if (height > BEST_LENGTH && width > BEST_LENGTH) {
                // Shorter side to 1280, e.g. 6000x2000 gives ratio 2000/1280 = 1.5625; a wide
                // image with one side at or below 1280, like 4000x1000, keeps ratio 1.
                ratio = height > width ? 1.0 * width / BEST_LENGTH : 1.0 * height / BEST_LENGTH;
            }
        }
        return ratio;
    }

    /***
     * 纠正bitmap的旋转角度
     *
     * @param srcBitmap 需要旋转的bitmap
     * @param srcPath   bitmap图片的源路径
     * @return 正确旋转后的Bitmap
     */
    public static Bitmap redressRotate(Bitmap srcBitmap, String srcPath) {

        // A null bitmap comes back unchanged as null.
        if (null == srcBitmap) {
            return null;
        }

        // Zero means no rotation needed or no readable orientation.
        int rotate = CtripFileUploader.getOrientationInDegree(srcPath);

        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotate);
            Bitmap rotateBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            // createBitmap can return the same object, so the source is recycled only when a new
            // bitmap was made.
            if (srcBitmap != rotateBitmap) {
                // 如果不同，就回收原图
                if (!srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
                srcBitmap = rotateBitmap;
            }
        }

        return srcBitmap;

    }

    /**
     * Converts the EXIF orientation tag into clockwise degrees; undefined, normal and flipped
     * orientations give 0, as does a file whose EXIF cannot be read.
     */
    public static int getOrientationInDegree(String photoPath) {
        int rotate = 0;

        try {

            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
        }
        return rotate;
    }

    public static String getFileName(String url) {
        // Returns the part after the last slash, e.g. "a/b/c.jpg" gives "c.jpg"; a path without
        // slash is returned whole, and an empty one gives null.
        return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * MD5 hex of the content; beyond 10 MB only the first and last 5 MB are hashed, e.g. a 12 MB
     * file hashes bytes 0 to 5 MB and 7 to 12 MB.
     */
    private String getMd5(byte[] fileBts) {
        byte[] tmp;
        int size5M = 5 * 1024 * 1024;
        int size10M = 10 * 1024 * 1024;
        if (fileBts.length > size10M) {
            tmp = new byte[size10M];
            System.arraycopy(fileBts, 0, tmp, 0, size5M);
            System.arraycopy(fileBts, fileBts.length - size5M, tmp, size5M, size5M);
        } else {
            tmp = fileBts;
        }

        String md5str = "";
        MessageDigest digest;
        try {
            // If MD5 is unavailable the header value becomes the empty string.
            digest = MessageDigest.getInstance("MD5");
            md5str = byte2str(digest.digest(tmp));
        } catch (NoSuchAlgorithmException e) {
            md5str = "";
        }
        return md5str;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so 16 digest bytes become
     * 32 characters.
     */
    public static String byte2str(byte[] bs) {
        int total = bs.length;
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < total; ++i) {
            byte bt = bs[i];
            // The byte is sign-extended to int, so masking after the shift keeps only the high
            // nibble, e.g. byte 0xAB gives 'a' then 'b'.
            stringbuffer.append(hex[bt >>> 4 & 0xf]);
            stringbuffer.append(hex[bt & 0xf]);
        }
        return stringbuffer.toString();
    }

    /**
     * 获取上传域名ab实验结果
     */
    private void getUploadHostABResult(Context context) {
        // Static value read at most once per process; later instances reuse it, and a missing
        // preference means "A".
        if (TextUtils.isEmpty(mUploadHostABTest) && context != null) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("HomeABResult",
                    Context.MODE_PRIVATE);
            mUploadHostABTest = sharedPreferences.getString("uploadHostABTest", "A");
        }
    }

    /**
     * Cancels upload posts recorded on uploadClient, then detaches the callback; token, offset and
     * cover requests are not in the tag list and are not cancelled.
     */
    public void cancelAll(){
        LogUtils.d("CtripFileUploader", "Cancel All");
        CtripActionLogUtil.logMetrics("o_upload_cancel", 0.0, null);
        try {
            for(String tag : mUploadTags){
                uploadClient.cancelRequest(tag);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        mUploadTags.clear();
        // With mCallBack null the shared result handler ignores later results, so no further
        // serial uploads start.
        mCallBack = null;
    }
}
