/*
 * Downloads a remote file over HTTP into a fixed folder on external storage and reports the
 * outcome as a DownResultInfo through a result callback, and uses this to preload voice-message
 * audio. downloadFile rejects an empty URL, otherwise hands the request to IMHttpClientManager; on
 * success saveFile streams the body into a file named by a random UUID plus the URL's extension,
 * and downloadCallBack wraps the result. preLoadAudioFile does nothing when the message already
 * points at an existing local file. Otherwise it logs monitor events, downloads, and stores the
 * new path in Constants.preLoadAudios and the message database, retrying once when isRetry is
 * true.
 */
package ctrip.android.imlib.sdk.support;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.imlib.sdk.callback.IMAudioPlayAndLoadCallback;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.Constants;
import ctrip.android.imlib.sdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

/**
 * 文件下载，下载结果保存到本地目录
 */
public class CtripFileDownload {

	private final String TAG = "CtripFileUploader";

	/**
	 * Resolved once at class load from the external storage root; every downloaded file is written
	 * directly into this one directory.
	 */
	private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/im/";

	/**
	 * 下载
	 */
	public static void downloadFile(final String url, final IMResultCallBack<DownResultInfo> callback) {

		// A null or empty URL fails at once without any network call, with null paths and a null
		// exception.
		if (TextUtils.isEmpty(url)) {
			downloadCallBack(null, null, false, callback, null);
		} else {
			IMHttpClientManager.instance().excuteDownload(url, new IMResultCallBack<Response>() {

				@Override
				public void onResult(ErrorCode errorCode, Response response, Exception e) {
					// Any non-success code or a null response counts as failure, and the exception
					// from the HTTP layer is passed through unchanged.
					if (errorCode == ErrorCode.SUCCESS&& response != null) {
							saveFile(url, response, callback);
					} else {
						downloadCallBack(null, null, false, callback, e);
					}
				}
			});
		}
	}

	/**
	 * The callback is invoked unconditionally, so callers must pass a non-null one. On failure
	 * both paths are null, so callers must check errorCode or downResult before reading
	 * localFilePath.
	 */
	private static void downloadCallBack(String localPath, String remoteFilePath, boolean success, IMResultCallBack<DownResultInfo> callBack, Exception e) {
		DownResultInfo info = new DownResultInfo();
		info.downResult = success;
		info.localFilePath = localPath;
		info.remoteFilePath = remoteFilePath;

		if (success) {
			callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, info, e);
		} else {
			callBack.onResult(IMResultCallBack.ErrorCode.FAILED, info, e);
		}
	}

	/**
	 * 下载结果
	 */
	public static class DownResultInfo {
		/**
		 * Mirrors the SUCCESS/FAILED code; remoteFilePath holds the requested URL only on success.
		 */
		public boolean downResult;
		public String localFilePath;
		public String remoteFilePath;
	}

	/**
	 * 保存
	 */
	private static void saveFile(String url, Response response, IMResultCallBack<DownResultInfo> callback) {
		
		int len = 0;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {
			byte[] buf = new byte[1024];
			inputStream = response.body().byteStream();
			// contentLength can be -1 when the server sends no length; here it is only logged, and
			// sum is never compared with it.
			long total = response.body().contentLength();
			Log.d("downFile", "total:" + total);
			long sum = 0;
			File dir = new File(FOLDER);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String generalFileN = generalFileName(url);
			File file = new File(dir, generalFileN);
			fileOutputStream = new FileOutputStream(file);
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = inputStream.read(buf)) != -1) {
				sum += len;
				fileOutputStream.write(buf, 0, len);
			}
			fileOutputStream.flush();

			// Success is reported after the flush but before the finally block closes both
			// streams.
			downloadCallBack(file.getAbsolutePath(), url, true, callback, null);
		} catch (Exception e) {
			downloadCallBack(null, null, false, callback, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * 生成文件名
	 */
	private static String generalFileName(String url) {
		int dotIndex = url.lastIndexOf(".");
		String fileSuffixes = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
		return UUID.randomUUID().toString() + fileSuffixes;
	}
	
    /**
     * Returns false when the file is missing. An exception, such as the File constructor rejecting
     * a null path, is logged and also gives false.
     */
    public static boolean isExistFile(String audioPath){
    	boolean isExitFile = false;
    	try{
    		File file = new File(audioPath);
    		isExitFile = file.exists();
    	}catch(Exception e){
    		LogUtils.d("File exits" + e.getMessage());
    		e.printStackTrace();
    	}
    	
		return isExitFile;
    }
    
    /**
     * 预先下载音频文件
     */
    public static void preLoadAudioFile(final IMMessage im, final boolean isRetry, final IMAudioMessage audioMsg){
    	final String url = audioMsg.getUrl();
    	String audioPath = audioMsg.getPath();
    	// Only onDownloadComplete does work. On success it maps url to the local path in the
    	// shared Constants.preLoadAudios map when that map exists, sets the path on the audio
    	// message and persists it for this conversation and message id.
    	final IMAudioPlayAndLoadCallback callback = new IMAudioPlayAndLoadCallback() {

			@Override
			public void onAudioStarted() {

			}

			@Override
			public void onDownloadStarted() {

			}

			@Override
			public void onDownloadComplete(boolean isSuccess, String audioPath) {
				if (isSuccess && !TextUtils.isEmpty(audioPath)) {
					if (Constants.preLoadAudios != null) {
						Constants.preLoadAudios.put(url, audioPath);
					}
					audioMsg.setPath(audioPath);
					CTChatMessageDbStore.instance().updateAudioLocalPathForConversationAndMsgId(im.getPartnerJId(), im.getMessageId(), audioMsg);
				}
			}

			@Override
			public void onAudioStop() {

			}

			@Override
			public void onAudioFinished() {

			}
		};
		
    	/**
		 * 当audioUrl路径为空，则跳过*/
		if(!TextUtils.isEmpty(url)){
			
	    	File audioFile = null;
	    	if(!TextUtils.isEmpty(audioPath)){
	    		audioFile = new File(audioPath);
	    	}
	    	
			// Downloads only when no local path is set or the file at that path is gone. An
			// existing file means nothing happens, not even callbacks.
			if (audioFile == null || !audioFile.exists()) {
				if(callback != null){
					callback.onDownloadStarted();
				}
				// The same map feeds the start, success, retry and fail monitor events. It is
				// mutated inside the result callback, so later events also carry dLoadSize or
				// failReason.
				final Map<String, String> map = new HashMap<String, String>();
				map.put("audioUrl", url);
				map.put("preLoad", "1");
				map.put("msgId", im.getMessageId());
				map.put("localId", im.getLocalId());
				map.put("bizType", im.getBizType());
				map.put("duration", audioMsg.getDuration()+"");
				map.put("realSize", audioMsg.getSize()+"");
				CtripActionLogUtil.logMonitor("o_im_audio_download", 0.0, map);
				// Start time for the elapsed milliseconds reported as the value of the success,
				// retry and fail events.
				final long current = System.currentTimeMillis();
				CtripFileDownload.downloadFile(url, new IMResultCallBack<CtripFileDownload.DownResultInfo>() {

					@Override
					public void onResult(ErrorCode errorCode, DownResultInfo downResultInfo, Exception e) {
						// downloadCallBack never passes a null info, but localFilePath is null on
						// failure.
						String audioPath = downResultInfo.localFilePath;
						long timeLong = System.currentTimeMillis() - current;
						if(errorCode == ErrorCode.SUCCESS && !TextUtils.isEmpty(audioPath)){
							File audio = new File(audioPath);
							if(audio != null && audio.exists()){
								try {
									map.put("dLoadSize", audio.length() + "");
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
							CtripActionLogUtil.logMonitor("o_im_audio_download_success", timeLong, map);
							if(callback != null){
								callback.onDownloadComplete(true, audioPath);
							}
						}else{
							map.put("audioPath", audioPath);
							map.put("failReason", (e == null ? "" : e.getMessage()+" & "+ e.getCause()));
							// The recursive call passes isRetry false, so one preload tries a
							// download at most twice. The second attempt builds a fresh map and
							// callback and re-checks the local file first.
							if(isRetry){
								CtripActionLogUtil.logMonitor("o_im_audio_download_retry", timeLong, map);
								preLoadAudioFile(im, false, audioMsg);
							}else{
								CtripActionLogUtil.logMonitor("o_im_audio_download_fail", timeLong, map);
								if(callback != null){
									callback.onDownloadComplete(false, downResultInfo.localFilePath);
								}
							}
						}
					}
				});
				
			}
		}
    }
}
