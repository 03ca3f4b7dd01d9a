/*
 * Records voice clips with MediaRecorder and reports the recording state to a listener.
 * prepareAudio picks a new file path, releases any previous recorder, then configures and starts a
 * new one and tells the IMPlusAudioStageCallBack whether it succeeded. getVoiceLevel samples the
 * amplitude while recording. release stops the recorder, and cancel also deletes the current file.
 * The methods share mRecorder, mCurrentFilePathString and isPrepared, reading and resetting them.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;
import android.media.MediaRecorder;

import com.ctrip.implus.kit.listener.IMPlusAudioStageCallBack;

import java.io.File;
import java.util.UUID;

/**
 * A singleton that records mono AMR-NB voice clips into "IMPlus/audio" under the external cache
 * directory, or under the internal cache directory when external storage is unavailable.
 */
public class AudioRecordManager {
    private MediaRecorder mRecorder;
    private String mDirString;
    private String mCurrentFilePathString;
    /**
     * Set to true only after start() succeeds. While it is false, getVoiceLevel returns 1 without
     * touching the recorder.
     */
    private boolean isPrepared;

    private static AudioRecordManager mInstance;
    public IMPlusAudioStageCallBack mListener;

    private OnAudioErrorListener mErrorListener;

    /**
     * Divisor applied to the raw amplitude in getVoiceLevel before the logarithm is taken.
     */
    private int BASE = 600;

    private Context mContext;

    public interface OnAudioErrorListener {
        void onError();
    }

    public void setAudioErrorListener(OnAudioErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Keeps the application context rather than the one passed in. With a null context, no
     * directory is set.
     */
    private AudioRecordManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            File cacheDir = mContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = mContext.getCacheDir();
            }
            mDirString = cacheDir.getPath() + File.separator + "IMPlus/audio";
        }
    }

    /**
     * Double-checked creation: only the context from the first call is used, and later contexts
     * are ignored.
     */
    public static AudioRecordManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AudioRecordManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecordManager(context);
                }
            }
        }
        return mInstance;
    }

    public void setOnAudioStageListener(IMPlusAudioStageCallBack iStageListener) {
        mListener = iStageListener;
    }

    public void prepareAudio() {
        try {
            isPrepared = false;
            L.d("AudioRecord", "prepared = " + isPrepared);
            // The new path is stored before release(), so after a failed prepare
            // getCurrentFilePath still returns this path.
            String currentPath = generalFilePath();
            mCurrentFilePathString = currentPath;
            release();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder, all before
            // prepare(). Out of order they throw IllegalStateException, which the catch below
            // turns into failedPrepares.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(16000);

            int mMaxDuring = 60 * 1000;     //60s
            // Recording stops on its own after 60 000 ms.
            mRecorder.setMaxDuration(mMaxDuring);
            L.d("Aduio path:" + currentPath);
            mRecorder.setOutputFile(currentPath);
            mRecorder.prepare();
            mRecorder.start();
            isPrepared = true;

            if (mListener != null) {
                mListener.wellPrepared();
            }

            L.d("AudioRecord", "prepared = " + isPrepared);
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (mListener != null) {
                mListener.failedPrepares();
            }
        }
    }

    // 连续采样录音振幅, 检查录音状态
    private void startCheckAudio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int lastAmplitude = -1;
                    int i = 0;
                    while (i < 10) {
                        int amplitude = mRecorder.getMaxAmplitude();
                        if (lastAmplitude == -1) {
                            lastAmplitude = amplitude;
                            continue;
                        }
                        if (lastAmplitude == amplitude) {
                            return;
                        } else {
                            lastAmplitude = amplitude;
                        }
                        i++;
                        Thread.sleep(100);
                    }
                    if (mListener != null) {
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
     * Scales the amplitude logarithmically into the range 1 to maxLevel. Example with maxLevel 7:
     * amplitude 1200 gives value 2, and 7 × log10(2) ≈ 2.1 gives lv 3. Amplitude 6000 gives value
     * 10 and lv 8, which is capped to 7.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                int lv = 0;
                int value = mRecorder.getMaxAmplitude() / BASE;
                if (value > 1) {
                    lv = (int) (maxLevel * Math.log10(value)) + 1;
                }

                if (lv < 3) {
                    // Any level below 3, including the 0 left when value is 1 or less, becomes 1,
                    // 2 or 3 at random, because Math.random()*3 lies in [0, 3).
                    lv = (int) (Math.random() * 3) + 1;
                }

                // The cap also applies to the random fallback, so with maxLevel 2 a random 3
                // becomes 2.
                return lv > maxLevel ? maxLevel : lv;
            } catch (Exception e) {
            }
        }
        return 1;
    }

    /**
     * stop() throws if no audio was captured. That exception is swallowed, and the recorder is
     * still released.
     */
    public void release() {
        try {
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (Exception e) {
                }
                mRecorder.release();
                // Nulling the field turns a second release() into a no-op.
                mRecorder = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * After cancel, getCurrentFilePath returns null. Deleting a file that was never written just
     * returns false.
     */
    public void cancel() {
        release();
        if (mCurrentFilePathString != null) {
            File mFile = new File(mCurrentFilePathString);
            mFile.delete();
            mCurrentFilePathString = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePathString;
    }

    private String generalFilePath() {
        File dirFile = new File(mDirString);
        if (!dirFile.exists()) {
            // Creates any missing parent directories as well.
            dirFile.mkdirs();
        }
        String fileNameString = generalFileName();
        File file = new File(dirFile, fileNameString);
        return file.getAbsolutePath();
    }

    private String generalFileName() {
        // A random UUID name gives each recording its own file.
        return UUID.randomUUID().toString() + ".amr";
    }
}
