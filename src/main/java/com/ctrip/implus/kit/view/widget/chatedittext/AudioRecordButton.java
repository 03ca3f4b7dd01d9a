/*
 * Hold-to-talk button that drives voice recording through the shared RecordManager. A long press
 * stops any playback, prepares recording, registers a screen-state receiver and enters the
 * recording state. Later moves switch between recording and want-to-cancel depending on whether
 * the finger has left the button area. Release finishes the recording unless it is in
 * want-to-cancel, which cancels it, and a touch cancel also cancels. A RecordManager error cancels
 * and screen-off finishes. After any of these end events the handler unregisters the receiver and
 * resets to normal. changeState maps each state to a background, a label and a RecordManager
 * dialog.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.AudioRecordManager;
import com.ctrip.implus.kit.manager.RecordManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;

public class AudioRecordButton extends AppCompatButton implements AudioRecordManager.OnAudioErrorListener {

    private static final int STATE_NORMAL = 1;// 正常
    private static final int STATE_RECORDING = 2; // 正在录音
    private static final int STATE_WANT_TO_CANCEL = 4;// 取消录音
    private static final int STATE_FINISHED = 3;// 完成录音

    /**
     * Raw pixels compared against touch coordinates relative to this view, so the real allowance
     * changes with screen density.
     */
    private static final int DISTANCE_Y_CANCEL = 50; // 纵向超出该距离则视为取消

    /**
     * 当前状态
     */
    private int mCurrentState = STATE_NORMAL;

    private Context mContext;
    private IMPlusAudioRecordCallBack mListener;
    /**
     * Set only by the long-click listener and cleared by reset. Until it is set, moves are ignored
     * and release or cancel just resets.
     */
    private boolean isOnLongClick;
    /**
     * Created once per button and reused, so register and unregister always pair with the same
     * object.
     */
    private ScreenBroadcastReceiver mScreenReceiver = null;


    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                isOnLongClick = true;

                // Stops any audio playback before the microphone is prepared.
                AudioPlayManager.instance().stopAnyway(context.getApplicationContext());

                //准备音频
                RecordManager.getInstance(mContext).prepareAudio(mContext, mListener);

                // 注册监听器
                registerListener();

                // 改变录音状态-录音中
                changeState(STATE_RECORDING);

                // Returns false, so the long click is reported to the framework as not consumed.
                return false;
            }
        });

        // Registers this button as the error listener on the RecordManager instance, so onError
        // can cancel and reset it.
        RecordManager.getInstance(mContext).setAudioErrorListener(this);
    }

    public void setAudioFinishRecorderListener(IMPlusAudioRecordCallBack listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            // Nothing happens on down, because long-press detection runs in super.onTouchEvent,
            // which is called for every action.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves before the long press fires are ignored, so dragging does not start or
                // cancel anything.
                if (isOnLongClick) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A short tap never started recording, so it only restores the normal look and
                // lets the button handle the click.
                if (!isOnLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }

                L.d("audio ACTION_UP:" + mCurrentState);

                // Whether the recording is kept depends on the last MOVE: in want-to-cancel it is
                // cancelled, in any other state it is finished.
                if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    RecordManager.getInstance(mContext).cancelRecord(getContext());
                    unregisterListener();
                } else {
                    RecordManager.getInstance(mContext).finishRecord(getContext());
                    //添加也要删除
                    unregisterListener();
                }

                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!isOnLongClick) {
                    reset();
                    return super.onTouchEvent(event);
                }

                RecordManager.getInstance(mContext).cancelRecord(getContext());
                unregisterListener();

                reset();
                break;
        }

        // Passes every event to the base class, which the long-press detection relies on.
        return super.onTouchEvent(event);
    }

    /**
     * 恢复状态及标志位
     */
    public void reset() {

        // Only clears the flag and restores the look, and does not stop RecordManager. Callers end
        // the recording first.
        isOnLongClick = false;

        changeState(STATE_NORMAL);
    }


    private boolean wantToCancel(int x, int y) {
        // Cancel means outside the width horizontally, or more than 50 px above or below the view.
        // For example, with width 300 and height 100, x = 310 cancels, and y = 140 does not,
        // because it is within 100 + 50.
        if (x < 0 || x > getWidth()) { // 判断手指的横向距离
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) { // 判断手指的纵向距离
            return true;
        }
        return false;
    }

    /**
     * 改变当前控件的状态为指定状态，包括界面显示及属性参数
     *
     * @param state
     */
    private void changeState(int state) {
        // Acts only on a real change, so repeated MOVE events in the same state do not re-show the
        // dialog or re-set the text.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.implus_record_button_normal);
                    setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_audio_recording));
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;

                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.implus_record_button_recording);
                    setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_audio_record_end));
                    RecordManager.getInstance(mContext).recordingDialog(mContext);
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;

                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.implus_record_button_recording);
                    setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_audio_recording));
                    RecordManager.getInstance(mContext).wantToCancelRecordDialog(mContext);
                    L.d("chat_record", "state : " + mCurrentState + " text : " + getText());
                    break;
                case STATE_FINISHED:
                    // No background, label or dialog change is tied to this state.
                    break;
            }
        }
    }

    /**
     * 出现错误的时候reset
     */
    @Override
    public void onError() {

        // Error handling follows the same order as a release in cancel mode: cancel, drop the
        // receiver, then reset.
        if (getContext() != null) {
            RecordManager.getInstance(mContext).cancelRecord(getContext());
            unregisterListener();
            reset();
        }
    }

    /**
     * 屏幕广播接受者
     *
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        /**
         * The parameter shadows the outer mContext field, so RecordManager here gets the broadcast
         * context.
         */
        @Override
        public void onReceive(Context mContext, Intent intent) {

            action = intent.getAction();

            // Only screen-off acts, and it finishes the recording rather than cancelling it, so
            // locking the screen keeps what was recorded.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  //开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏

                //完成录制
                RecordManager.getInstance(mContext).finishRecord(mContext);
                unregisterListener();

                reset();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {  //解锁
            }
        }
    }

    public void unregisterListener() {
        try {
            // Unregistering a receiver that is not registered throws. Catching it lets several end
            // paths call this without failing.
            mContext.unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
            L.e("error at unregisterListener AudioRecordButton", e.getMessage());
        }
    }

    private void registerListener() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Registered on every long press; the receiver is removed when the recording ends.
        mContext.registerReceiver(mScreenReceiver, filter);
    }
}
