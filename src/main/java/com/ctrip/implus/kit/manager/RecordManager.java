/*
 * Singleton that runs a hold-to-talk voice recording session and its dialog, delegating capture to
 * AudioRecordManager and reporting the outcome through IMPlusAudioRecordCallBack. Callers start
 * with prepareAudio, then use recordingDialog, wantToCancelRecordDialog, cancelRecord or
 * finishRecord. These mostly post messages to mhandler, where the dialog changes, state updates
 * and callbacks happen. AudioRecordManager answers preparation through wellPrepared or
 * failedPrepares. Once prepared, a background thread counts time in 0.1 s steps, drives the volume
 * icon, switches to a ten-second countdown at 50 s and ends the recording at 60 s. That thread and
 * the handler share mReady, isRecording, isCountDown and mTime, which reset clears together.
 */
package com.ctrip.implus.kit.manager;

import android.app.Dialog;
import android.common.lib.logcat.L;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.listener.IMPlusAudioStageCallBack;

/**
 * Description : 录音管理
 */
public class RecordManager implements IMPlusAudioStageCallBack {
    private static RecordManager mInstance = null;
    /**
     * Starts as the application context but is replaced by the context given to each public entry
     * point; dialogs are built from the last one stored.
     */
    private Context mContext;
    /**
     * Elapsed seconds, advanced by 0.1 per 100 ms tick of the polling thread, cleared by reset and
     * passed to onFinished as the duration.
     */
    private float mTime = 0;
    private float maxTime = 60;
    /**
     * With maxTime 60 this is 50, so the countdown shows 10 down to 1, one per second, before the
     * 60 s limit ends the recording.
     */
    private float countDownTime = maxTime - 10;//最后10秒显示倒计时
    /**
     * finishRecord discards recordings shorter than this many seconds, e.g. a release at 0.6 s.
     */
    private float minTime = 1;
    private Dialog mDialog;
    private AudioRecordManager mAudioManager;

    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mCountdownText; //倒计时文本显示
    private TextView mLable;
    private ProgressBar progressBar;    //录音预加载进度格展现
    private IMPlusAudioRecordCallBack callBack;

    /**
     * Set by prepareAudio and cleared by reset; MSG_RECOED_FINISHED is ignored while it is false,
     * so a finish arriving after a cancel, a too-short discard or an earlier finish does not call
     * onFinished again.
     */
    private boolean mReady;// 是否已准备录音
    private boolean isRecording;// 是否正在录音
    private boolean isCountDown;//是否倒计时

    /**
     * Message and state codes all go to one handler switch, so every value must stay distinct.
     */
    private static final int MSG_AUDIO_INIT = 0x110;
    private static final int MSG_AUDIO_PREPARED = 0x111;
    private static final int MSG_VOICE_CHANGE = 0x112;
    private static final int MSG_DIALOG_DIMISS = 0x113;
    private static final int MSG_RECOED_FINISHED = 0x114;
    private static final int MSG_COUNT_DOWN = 0x115;
    private static final int MSG_AUDIO_PREPARED_FAILED = 0x120;     //录音发生异常，dialog消失

    private static final int STATE_WANT_TO_CANCEL = 0x116;
    private static final int STATE_IS_RECORDING = 0x117;
    private static final int STATE_RECORD_TOO_SHORT = 0x118;
    private static final int STATE_TO_CANCEL = 0x119;

    /**
     * The instance registers itself to receive the audio manager's preparation results; a null
     * context leaves mAudioManager unset.
     */
    private RecordManager(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mAudioManager = AudioRecordManager.getInstance(mContext);
            mAudioManager.setOnAudioStageListener(this);
        }
    }

    /**
     * 单例模式获取音频管理实例
     */
    public static RecordManager getInstance(Context context) {
        // Only the first call constructs the instance, so the context passed on later calls is
        // ignored here.
        if (mInstance == null) {
            synchronized (RecordManager.class) {
                if (mInstance == null) {
                    mInstance = new RecordManager(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void wellPrepared() {
        // Both preparation callbacks only post messages, so the dialog and flag changes run on the
        // handler's thread whatever thread the audio manager calls from.
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);


    }

    @Override
    public void failedPrepares() {
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED_FAILED);

    }

    /**
     * 准备 audio
     */
    public void prepareAudio(Context context, IMPlusAudioRecordCallBack callBack) {
        mContext = context;
        mReady = true;
        // The loading dialog is requested before preparation starts; preparation answers later
        // with MSG_AUDIO_PREPARED or MSG_AUDIO_PREPARED_FAILED.
        mhandler.sendEmptyMessage(MSG_AUDIO_INIT);
        mAudioManager.prepareAudio();
        this.callBack = callBack;

    }

    public void setAudioErrorListener(AudioRecordManager.OnAudioErrorListener mErrorListener) {
        mAudioManager.setAudioErrorListener(mErrorListener);
    }

    /**
     * 录音时
     */
    public void recordingDialog(Context context) {
        mContext = context;
        // The recording view is requested only after preparation succeeded; during the countdown
        // the handler keeps the countdown view instead.
        if (isRecording) {
            mhandler.sendEmptyMessage(STATE_IS_RECORDING);
        }
    }

    /**
     * 想要取消录音
     */
    public void wantToCancelRecordDialog(Context context) {
        mContext = context;
        mhandler.sendEmptyMessage(STATE_WANT_TO_CANCEL);
    }

    /**
     * 取消录音
     */
    public void cancelRecord(Context context) {
        mContext = context;
        mhandler.sendEmptyMessage(STATE_TO_CANCEL);
    }


    /**
     * 录音结束
     * 先判断短录音再判断state;
     */
    public void finishRecord(Context context) {

        mContext = context;

        // 录音时间太短了，直接取消发送，给予提示
        if (isRecording && mTime < minTime) {
            // Below minTime the audio is cancelled and state cleared right away. The posted
            // STATE_RECORD_TOO_SHORT shows the too-short view, and the dialog is dismissed one
            // second later. Otherwise the normal finish runs on the handler.
            isRecording = false;
            mhandler.sendEmptyMessage(STATE_RECORD_TOO_SHORT);
            mAudioManager.cancel();
            reset();
            mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
        } else {

            mhandler.sendEmptyMessage(MSG_RECOED_FINISHED);
        }
    }

    /**
     * Synchronized on the instance, like the tick in mGetVoiceLevelRunnable, so a reset cannot
     * interleave with an increment of mTime.
     */
    private synchronized void reset() {
        isRecording = false;
        mReady = false;
        isCountDown = false;
        mTime = 0;
    }

    /**
     * 主线程(UI线程)
     * 用于更新界面和返回录音是否成功
     */
    private Handler mhandler = new Handler() {
        // The handler is made with the no-argument constructor while the singleton is built, so it
        // runs on the Looper of the thread that first called getInstance, which must have one.
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MSG_AUDIO_INIT:        //准备中
                    showRecordingDialogInit();
                    break;
                case MSG_AUDIO_PREPARED:    //准备好
                    showRecordingDialog();
                    // isRecording is the loop condition of the thread started next, which runs
                    // until a reset or a finish clears it.
                    isRecording = true;

                            /*音量变化提示*/
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    // Drops any prepared message still queued, which would otherwise start another
                    // polling thread.
                    this.removeMessages(MSG_AUDIO_PREPARED);
                    // Volume is requested on a scale up to 7, matching the seven icons in
                    // updateVoiceLevel.
                    updateVoiceLevel(mAudioManager.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DIMISS:
                    dimissDialog();
                    break;
                case MSG_RECOED_FINISHED:
                    if (!mReady) {
                        break;
                    }
                    this.removeMessages(MSG_AUDIO_PREPARED); //录音结束，去除message中录音准备中的状态
                    dimissDialog();
                    isRecording = false;
                    mAudioManager.release();

                    // callBack
                    if (callBack != null) {
                        // onFinished gets mTime before reset zeroes it, with the path of the
                        // recording just released.
                        callBack.onFinished(mTime, mAudioManager.getCurrentFilePath());
                    }
                    reset();
                    break;

                case STATE_IS_RECORDING:
                    if (isCountDown) {
                        countDownDialog();
                    } else {
                        recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    wantToCancel();
                    break;
                case STATE_RECORD_TOO_SHORT:    //录音时间太短,不予发送
                    isRecording = false;
                    tooShort();
                    mAudioManager.cancel();
                    reset();
                    // The too-short view stays for 1000 ms before MSG_DIALOG_DIMISS closes the
                    // dialog.
                    mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);
                    break;
                case STATE_TO_CANCEL:
                    // A user cancel discards the audio and calls no callback.
                    mAudioManager.cancel();
                    dimissDialog();
                    isRecording = false;
                    reset();
                    break;
                case MSG_AUDIO_PREPARED_FAILED:     //录音预备异常
                    dimissDialog();
                    isRecording = false;
                    mAudioManager.release();
                    if (callBack != null) {
                        // A preparation failure is reported as onFinished with 0 seconds and a
                        // null path.
                        callBack.onFinished(0, null);
                    }
                    reset();
                    break;

                case MSG_COUNT_DOWN:
                    countDownDialog();
                    break;
                default:
                    break;
            }
        }
    };

    //获取音量大小的线程
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass sleeps 100 ms, then adds 0.1 s under the instance lock, leaving if reset
            // cleared isRecording meanwhile. Below countDownTime it asks for a volume update. Up
            // to maxTime it asks for the countdown view until isCountDown is set, and at maxTime
            // it posts the finish and stops. As a float summed in 0.1 steps, the thresholds fall
            // near tick 500 and 600.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    synchronized (RecordManager.this) {
                        if (!isRecording) {
                            break;
                        }
                        mTime += 0.1f;
                    }
                    if (mTime < countDownTime) {
                        mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                    } else if (mTime < maxTime) {
                        if (!isCountDown) {
                            mhandler.sendEmptyMessage(MSG_COUNT_DOWN);
                        }
                    } else {
                        mhandler.sendEmptyMessage(MSG_RECOED_FINISHED);
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt only skips that tick; the loop goes on while isRecording holds.
                    e.printStackTrace();
                }
            }

        }
    };


    public void showRecordingDialogInit() {
        // Any earlier dialog is closed and a fresh one built, showing only the progress bar and
        // loading text until preparation succeeds.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;

        mDialog = new Dialog(mContext, R.style.IMPlusRecordDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.implus_dialog_record, null);
        mDialog.setContentView(view);

        mIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        mVoice = (ImageView) mDialog.findViewById(R.id.dialog_voice);
        mCountdownText = (TextView) mDialog.findViewById(R.id.countdown_dialogtext);
        mLable = (TextView) mDialog.findViewById(R.id.recorder_dialogtext);
        progressBar = (ProgressBar) mDialog.findViewById(R.id.chat_progressBar);


        mVoice.setVisibility(View.GONE);
        mCountdownText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mLable.setText(SharkI18NManager.getInstance().getI18NString(mContext, R.string.key_implus_loading));
        mLable.setBackground(null);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 显示Dialog
     */
    public void showRecordingDialog() {
        if (mDialog == null) {
            // If the dialog was dismissed and nulled meanwhile, the views are rebuilt without the
            // loading state.
            initDialog();
        }
        mVoice.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mCountdownText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mIcon.setImageResource(R.mipmap.implus_icon_recorder);
        mLable.setText(SharkI18NManager.getInstance().getI18NString(mContext, R.string.key_implus_audio_record_cancel));
        mLable.setBackground(null);

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void initDialog() {
        mDialog = new Dialog(mContext, R.style.IMPlusRecordDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.implus_dialog_record, null);
        mDialog.setContentView(view);

        mIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        mVoice = (ImageView) mDialog.findViewById(R.id.dialog_voice);
        mCountdownText = (TextView) mDialog.findViewById(R.id.countdown_dialogtext);
        mLable = (TextView) mDialog.findViewById(R.id.recorder_dialogtext);
        progressBar = (ProgressBar) mDialog.findViewById(R.id.chat_progressBar);
    }

    /**
     * 录音中。。。
     */
    public void recording() {
        //增加判断防错
        if (mDialog != null && mDialog.isShowing()) {
            mCountdownText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            // Restores the normal recorder icon and label, e.g. after the want-to-cancel view
            // changed them.
            mIcon.setImageResource(R.mipmap.implus_icon_recorder);
            mLable.setText(R.string.key_implus_audio_record_cancel);
            mLable.setBackground(null);
        }
    }

    /**
     * 取消---
     */
    public void wantToCancel() {
        //增加判断防错
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mCountdownText.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.mipmap.implus_icon_record_cancel);
            mLable.setText(R.string.key_implus_audio_record_cancel2);
            // The cancel icon and a highlighted label background mark this state; the other views
            // set the background back to null.
            mLable.setBackgroundResource(R.drawable.implus_shape_cancle_send);
        }
    }

    /**
     * 取消过短录音---
     */
    public void tooShort() {
        //增加判断防错
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mCountdownText.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.mipmap.implus_icon_record_to_short);
            mLable.setText(R.string.key_implus_audio_record_short);
            mLable.setBackground(null);
        }
    }

    /**
     * 倒计时状态...
     */
    public void countDownDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.GONE);
            mVoice.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mCountdownText.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
            // The text chain starts only on the first countdown view, even if the polling thread
            // posts several MSG_COUNT_DOWN before isCountDown becomes true.
            if (!isCountDown) {
                isCountDown = true;
                updateCountDownText(10);
            }

            mLable.setText(R.string.key_implus_audio_record_countdown);
            mLable.setBackground(null);
        }
    }

    /**
     * 关闭方法
     */
    public void dimissDialog() {
        // mDialog is nulled only when it was showing; showRecordingDialog relies on that null to
        // rebuild the views.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 更新音量显示
     */
    public void updateVoiceLevel(int level) {
        L.d("audio updateVoiceLevel---" + level);
        if (mDialog != null && mDialog.isShowing()) {

            // 更换音量图
            switch (level) {
                case 1:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v1);
                    break;
                case 2:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v2);
                    break;
                case 3:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v3);
                    break;
                case 4:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v4);
                    break;
                case 5:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v5);
                    break;
                case 6:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v6);
                    break;
                case 7:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v7);
                    break;
                // Levels outside 1 to 7 fall back to the lowest icon.
                default:
                    mVoice.setImageResource(R.mipmap.implus_icon_record_v1);
                    break;
            }
        }
    }

    /**
     * 更新倒计时显示
     *
     * @param countDown 剩余秒数
     */
    private void updateCountDownText(final int countDown) {

        L.d("audio countDown--11-" + countDown);
        // Shows the number and reposts itself one second later with one less, so 10 counts down to
        // 1 and stops at 0.
        if (countDown > 0 && mCountdownText != null) {
            mCountdownText.setText(countDown + "");
            mCountdownText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d("audio countDown--22-" + countDown);
                    updateCountDownText(countDown - 1);
                }
            }, 1000);
        }

    }
}
