/*
 * Uploads lists of local files and downloads a file by URL for the IM SDK. Each upload method
 * builds one option per path with a channel, a public flag and either a size limit or a media
 * type. It wraps them with an ExtraConfig whose isConcurrent is false, points a fresh
 * CtripFileUploader at a URL from IMUrlConfig and starts the upload, with results going to the
 * caller's list callback. Every call creates its own uploader, so calls share no state; office and
 * video uploads return that uploader, while image and voice uploads do not. One eagerly built
 * instance is reached through instance(), and the reset and doOnStart hooks are empty.
 */
package ctrip.android.imlib.sdk.cos;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.support.CtripFileDownload;
import ctrip.android.imlib.sdk.support.CtripFileUploader;
import ctrip.android.imlib.sdk.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

/**
 * @ClassName CosManager
 */
public class CosManager extends IMManager {
    /**
     * Created when the class loads, so instance() returns this same object on every call without
     * any locking.
     */
    private static CosManager inst = new CosManager();
    private IMLogger logger = IMLogger.getLogger(CosManager.class);
    /**
     * Fixed types are used for every voice and video file, unlike office files, whose type is
     * worked out from each path.
     */
    private static final MediaType MULTIPART_DATA_AUDIO = MediaType.parse("audio/amr");
    private static final MediaType MULTIPART_DATA_VIDEO = MediaType.parse("video/mpeg4");
    /**
     * Images and office files go to CHANNEL_IM, and voice and video files go to CHANNEL_MEDIA.
     */
    private static final String CHANNEL_IM = "im";
    private static final String CHANNEL_MEDIA = "imedia";

    public static CosManager instance() {
        return inst;
    }

    @Override
    public void reset() {

    }

    @Override
    public void doOnStart() {

    }

    public void uploadImageFileList(List<String> filePathList, CtripFileUploader.UploadFileListCallBack listCallBack) {
        // uploader
        CtripFileUploader fileUploader = new CtripFileUploader();
        // image
        ArrayList<CtripFileUploader.ImageUploadOption> imageUploadOptionList = new ArrayList<>();
        CtripFileUploader.ImageUploadOption imageUploadOption;
        // One option per path, added in order. A null list throws NullPointerException here before
        // any upload starts, and an empty list still reaches the uploader.
        for (String imagePath : filePathList) {
            imageUploadOption = new CtripFileUploader.ImageUploadOption();
            imageUploadOption.channel = CHANNEL_IM;
            // maxSize is 204800, that is 200 × 1024, applied to each image.
            imageUploadOption.maxSize = 200 * 1024;
            imageUploadOption.isPublic = true;
            imageUploadOption.needExif = false;
            imageUploadOption.filePath = imagePath;
            imageUploadOptionList.add(imageUploadOption);
        }
        // extra config
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        // upload
        fileUploader.setUrl(IMUrlConfig.getNewImageUploadUrl());
        fileUploader.uploadImageFileList(imageUploadOptionList, extraConfig, listCallBack);
    }

    public void uploadVoiceFileList(List<String> voiceFileList, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader fileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> voiceUploadOptionList = new ArrayList<>();
        CtripFileUploader.FileUploadOption voiceUploadOption;
        for (String voiceFile : voiceFileList) {
            voiceUploadOption = new CtripFileUploader.FileUploadOption();
            voiceUploadOption.channel = CHANNEL_MEDIA;
            voiceUploadOption.isPublic = true;
            voiceUploadOption.filePath = voiceFile;
            voiceUploadOption.mediaType = MULTIPART_DATA_AUDIO;
            voiceUploadOptionList.add(voiceUploadOption);
        }
        // extra config
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        // upload
        fileUploader.setUrl(IMUrlConfig.getVoiceUploadUrl());
        // Voice files go to the audio upload method at getVoiceUploadUrl, each tagged audio/amr
        // whatever its extension.
        fileUploader.uploadAudioFileList(voiceUploadOptionList, extraConfig, callBack);
    }

    public CtripFileUploader uploadOfficeFileList(List<String> officeFileList, CtripFileUploader.UploadFileListCallBack callBack) {
        // 上传对象,创建文件上传的相关对象.
        CtripFileUploader fileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> fileUploadOptionList = new ArrayList<>();

        CtripFileUploader.FileUploadOption fileUploadOption;
        for (String officeFilePath : officeFileList) {
            fileUploadOption = new CtripFileUploader.FileUploadOption();
            fileUploadOption.channel = CHANNEL_IM;
            fileUploadOption.isPublic = true;
            fileUploadOption.filePath = officeFilePath;
            // The path's file type from FileUtil.getFileType is turned into a type string and
            // parsed. okhttp's MediaType.parse returns null for a string it cannot parse, and that
            // null is stored as is.
            fileUploadOption.mediaType = MediaType.parse(FileUtil.generateFileMediaType(FileUtil.getFileType(officeFilePath)));
            fileUploadOptionList.add(fileUploadOption);
        }
        // extra config
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        // upload.
        // 设定url
        fileUploader.setUrl(IMUrlConfig.getVoiceUploadUrl());
        // The office list is sent as common files, and the URL set just before comes from the same
        // getter the voice upload uses.
        fileUploader.uploadCommonFileList(fileUploadOptionList, extraConfig, callBack);
        return fileUploader;
    }

    /**
     * Like the office upload, this returns its uploader so the caller can keep the running upload.
     */
    public CtripFileUploader uploadVideoFileList(List<String> videoFileList, CtripFileUploader.UploadFileListCallBack callBack) {
        CtripFileUploader fileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> videoUploadOptionList = new ArrayList<>();
        CtripFileUploader.FileUploadOption videoUploadOption;
        for (String videoFile : videoFileList) {
            videoUploadOption = new CtripFileUploader.FileUploadOption();
            videoUploadOption.channel = CHANNEL_MEDIA;
            videoUploadOption.isPublic = true;
            videoUploadOption.filePath = videoFile;
            videoUploadOption.mediaType = MULTIPART_DATA_VIDEO;
            videoUploadOptionList.add(videoUploadOption);
        }
        CtripFileUploader.ExtraConfig extraConfig = new CtripFileUploader.ExtraConfig();
        extraConfig.isConcurrent = false;
        fileUploader.setUrl(IMUrlConfig.getVideoUploadUrl());
        // Unlike the voice upload, videos carry video/mpeg4 and go to getVideoUploadUrl through
        // the video upload method.
        fileUploader.uploadVideoFileList(videoUploadOptionList, extraConfig, callBack);
        return fileUploader;
    }

    // Download
    public void downloadFile(String url, IMResultCallBack<CtripFileDownload.DownResultInfo> listener) {
        // Delegates to the static CtripFileDownload.downloadFile, which reports a DownResultInfo
        // to the listener. This class keeps no download state of its own.
        CtripFileDownload.downloadFile(url, listener);
    }

}
