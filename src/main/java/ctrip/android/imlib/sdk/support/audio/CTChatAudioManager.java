/*
 * Records microphone audio into AMR-NB files under an IM folder on external storage, through one
 * lazily created shared instance. prepareAudio releases any earlier recorder, picks a fresh
 * UUID-named .amr path, configures and starts a MediaRecorder, and reports wellPrepared or
 * failedPrepares to the stage listener. While recording, getVoiceLevel turns the recorder's
 * amplitude into a level for display. release stops and frees the recorder, and cancel also
 * deletes the current file. The path stays readable through getCurrentFilePath until cancel clears
 * it.
 */
package ctrip.android.imlib.sdk.support.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import ctrip.android.imlib.sdk.callback.IMAudioStageCallBack;
import ctrip.android.imlib.sdk.utils.LogUtils;

import java.io.File;
import java.util.UUID;

/**
 * @Description 语音录制管理类
 */
public class CTChatAudioManager {

	private static String FOLDER = Environment.getExternalStorageDirectory().getPath() + "/Ctrip/";
	private static String IM_FOLDER = FOLDER + "im";
    /**
     * Divisor applied to the raw max amplitude before the log scale in getVoiceLevel.
     */
    private int BASE = 600;// 分贝级别基准值
    private String mDirString = null;//最终目录

    private MediaRecorder mRecorder;
    private String mCurrentFilePathString;
    private boolean isPrepared;// 初始化

    public IMAudioStageCallBack mListener;

    private static CTChatAudioManager mInstance;
    private OnAudioErrorListener mErrorListener;

    private CTChatAudioManager() {
    	mDirString = IM_FOLDER;
	}
    
    public interface OnAudioErrorListener {
    	void onError();
    }
    
    public void setAudioErrorListener(OnAudioErrorListener listener) {
    	mErrorListener = listener;
    }
    
    public static CTChatAudioManager getInstance() {
        // Created on the first call; the inner check under the class lock stops two threads that
        // both passed the outer check from creating two instances.
        if (mInstance == null) {
            synchronized (CTChatAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new CTChatAudioManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnAudioStageListener(IMAudioStageCallBack listener) {
        mListener = listener;
    }

    /**
     * 准备录制声音
     */
    public void prepareAudio() {
        try {
            // Cleared first so getVoiceLevel returns 1 until start succeeds; release then drops
            // any recorder left from an earlier session.
            isPrepared = false;
            release();
            String path = generalFilePath();
            mCurrentFilePathString = path;
            // MediaRecorder requires this order: source, output format, encoder, then the output
            // file, prepare and start. The result is 8000 Hz mono at 16000 bps, and the recorder
            // stops by itself after 60 seconds.
            mRecorder = new MediaRecorder();
            // 设置声音来源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置文件格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置声音编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //录制声音采用单声道
            mRecorder.setAudioChannels(1);
            //设定录音的采样率
            mRecorder.setAudioSamplingRate(8000);
            //设置录音的编码比特率
            mRecorder.setAudioEncodingBitRate(16000);
            //设定录音的长度最大60秒
            mRecorder.setMaxDuration(60 * 1000);
            // 设置文件路径
            LogUtils.d("Aduio path:"+path);
            mRecorder.setOutputFile(path);

            // 准备完成
            mRecorder.prepare();
            // 开始录制
            mRecorder.start();
            // 准备完成
            isPrepared = true;

            // 回调准备完成
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            // Frees the half-configured recorder. mCurrentFilePathString still holds the new path,
            // so cancel can delete whatever was created.
            e.printStackTrace();
            release();
            if (mListener != null){
            	mListener.failedPrepares();
            }
        }
    }

    /**
     * Reads the amplitude on a background thread; the first reading is only stored. Later readings
     * come every 100 ms, and the method returns silently as soon as one equals the previous value.
     * Only after 10 readings that each differ from the one before does it notify both listeners.
     * Any exception, such as a null recorder, is only printed.
     */
    private void startCheckAudio() {
    	//后台启用线程定时检测是否能正常录音
    	new Thread(new Runnable() {			
			@Override
			public void run() {
				int lastVoc = -1;
				try {
					int i = 0;
					while (i < 10) {
						int voc = mRecorder.getMaxAmplitude();
						if (lastVoc == -1) {
							// 首次取值不计数，立即再取一次
							lastVoc = voc;
						} else {
							if (lastVoc == voc) {
								return;
							}
							i++;
							lastVoc = voc;
							Thread.sleep(100);
						}
					}
					if (mListener != null){
			        	mListener.failedPrepares();
			        }
					if (mErrorListener != null) {
						mErrorListener.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}).start();
		
	}

	/**
     * 随机计算返回音量等级大小，方法：振幅除以基数再求10为底的对数值
     */
    public int getVoiceLevel(int voiceLevels) {

        if (isPrepared) {
			int voc = 0;
			try {
				// Integer division: with voiceLevels 7, a raw 6000 gives 10, then 7*log10(10)+1 =
				// 8, capped to 7. A raw 1200 gives 2 and a level of 3. Below 1200 the quotient is
				// at most 1, so voc stays 0.
				int amplitude = mRecorder.getMaxAmplitude() / BASE;
				if (amplitude > 1) {
					voc = (int) (voiceLevels * Math.log10(amplitude)) + 1;
				}
				if (voc < 3) {
					// Math.random()*3+1 lies in [1,4), so quiet input shows a random level of 1, 2
					// or 3.
					voc = (int) ((Math.random() * 3) + 1);
				}
				if (voc > voiceLevels) {
					voc = voiceLevels;
				}
				return voc;
			} catch(Exception e){

			}
        }
        // Returned when no recording is running or reading the amplitude throws.
        return 1;
    }

    /**
     * 释放录制类资源
     */
    public void release() {
        if (mRecorder != null) {
            try {
                // stop throws if nothing valid was recorded; the exception is swallowed so release
                // and nulling still happen.
                mRecorder.stop();
            } catch (Exception e) {

            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 取消录音
     */
    public void cancel() {
        release();
        // The delete result is not checked; the path is cleared either way.
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            file.delete();
            mCurrentFilePathString = null;
        }
    }
    
    public String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    /**
     * 随机生成文件路径
     */
    private String generalFilePath() {
        File dir = new File(mDirString);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileNameString = generalFileName();
        File file = new File(dir, fileNameString);
        return file.getAbsolutePath();
    }

    /**
     * 根据随机数生成文件名
     */
    private String generalFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }
}
