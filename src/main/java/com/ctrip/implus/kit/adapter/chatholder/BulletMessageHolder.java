/*
 * Shows a voice-message bubble whose custom content is JSON. Its ext object carries the audio url,
 * a duration, a size, transcript text and a cached local file path. setData parses that JSON and
 * builds a player callback. It then reattaches to a clip the shared player is already playing or
 * has paused, sizes the bubble from the transcript or the duration, and sets the icon, seek bar
 * and time label. The playback state is kept as a status number string in the message's extend
 * field, which onClick, the callback, MsgHandler and MsgTimeThread all read and write. The timer
 * thread sends one tick a second to the handler, which advances pastTime and the bar.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.listener.SpeechPlayAndLoadCallback;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.SpeechPlayManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the seek bar events, only the end of a drag is acted on.
 */
public class BulletMessageHolder extends BaseMessageHolder
        <CustomMessage> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Timer tick length in seconds. When no more than this is left, the timer sleeps out the
     * remainder, sends a last tick and stops.
     */
    private final int PLAY_INTERVAL = 1;
    //1: 语音默认状态
    private final int SPEECH_STATUS_DEFAULT = 38;
    //2: 语音正在播放
    private final int SPEECH_STATUS_PLAYING = 39;
    //3: 语音暂停播放
    private final int SPEECH_STATUS_PAUSE = 40;
    //4: 播放结束
    private final int SPEECH_STATUS_END = 41;
    //1: 语音默认状态
    private final int HANDLER_SPEECH_DEFAULT = 22;
    //2: 语音正在播放
    private final int HANDLER_SPEECH_PLAYING = 23;
    //3: 语音暂停播放
    private final int HANDLER_SPEECH_PAUSE = 24;
    //4: 播放结束
    private final int HANDLER_SPEECH_END = 25;
    /**
     * A raw pixel threshold, not converted by density, compared with the measured transcript
     * width.
     */
    private final int TEXT_MAX_WIDTH = 474;

    TextView translateText;
    ImageView playImage;
    SeekBar speechBar;
    TextView timeText;
    View speechView;
    /**
     * Read from ext "duration" (default 0). It is the seek bar maximum and the timer's end, and
     * the timer adds one per second, so it counts whole seconds.
     */
    int duration = 0;
    /**
     * Elapsed seconds shown on the label and bar. Handler ticks advance it, and it is set from the
     * player position on reattach and from the bar after a drag.
     */
    int pastTime;
    long speechSize = 0;
    String speechContent = "";
    String speechUrl = "";
    IAudioController audioController;
    /**
     * Recreated on every bind. The callback reads this field when it runs, so it posts to the
     * newest handler.
     */
    MsgHandler handler;
    /**
     * Only the latest timer is referenced. Pause, drag and reset interrupt it before a new one
     * replaces it.
     */
    MsgTimeThread timeThread;
    ProgressBar speechLoadingView;
    Message message;
    private CustomMessage messageContent;

    SpeechPlayAndLoadCallback audioPlayCallback;
    private MessagePlayStatus lastPlayStatus;

    /**
     * The transcript width in px plus 2dp, or 0 without text. setProgressBarDisplay reuses it to
     * size the bar.
     */
    float curTextWidth = 0;
    private JSONObject contentJson = null;
    private JSONObject extJson = null;

    /**
     * Bubble width limits in px. gapWidth is the bubble width with neither text nor bar, so bar
     * widths are clamped between min - gap and max - gap.
     */
    private int minContent;
    private int maxContent;
    private int gapWidth;

    public BulletMessageHolder(Context context, boolean right) {
        super(context, right);
        pastTime = 0;
        speechView = itemView.findViewById(R.id.content);
        translateText = (TextView) itemView.findViewById(R.id.chat_bullet_msg_content);
        playImage = (ImageView) itemView.findViewById(R.id.iv_play);
        speechBar = (SeekBar) itemView.findViewById(R.id.seekbar_bullet);

        Drawable thumbDrawable = getNewDrawable(R.drawable.implus_chat_bg_bullet_seek_dot_new,
                DensityUtils.dp2px(speechView.getContext(), 12),
                DensityUtils.dp2px(speechView.getContext(), 12));
        speechBar.setThumb(thumbDrawable);


        timeText = (TextView) itemView.findViewById(R.id.chat_bullet_msg_time);

        // 115dp, 253dp and 87dp. With no transcript the bar therefore ranges from 28dp to 166dp.
        minContent = DensityUtils.dp2px(itemView.getContext(), 115);
        maxContent = DensityUtils.dp2px(itemView.getContext(), 253);
        gapWidth = DensityUtils.dp2px(itemView.getContext(), 87);
    }

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;

    }


    @Override
    public void setData(Message inMessage, CustomMessage inMessageContent, Conversation
            conversation, List<GroupMember> chatMembers) {
        super.setData(inMessage, inMessageContent, conversation, chatMembers);
        messageContent = inMessageContent;
        message = inMessage;
        speechView.setOnLongClickListener(onPopWindowLongClickListener);
        playImage.setOnClickListener(this);
        speechBar.setOnSeekBarChangeListener(this);
        // The new handler uses the looper of the thread calling setData. Messages still queued on
        // an older handler act on this holder's current fields.
        handler = new MsgHandler();

        //解析语音数据
        try {

            // getJSONObject throws when ext is missing, and that is caught below. For absent keys
            // the opt calls give "" or 0.
            contentJson = new JSONObject(messageContent.getContent());
            extJson = contentJson.getJSONObject("ext");
            speechUrl = extJson.optString("url");
            duration = extJson.optInt("duration", 0);
            speechSize = extJson.optLong("size");
            speechContent = extJson.optString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Player callback for this bubble. It is registered either on a new play or when
        // reattaching to a clip already in progress. It acts on the message bound here, so a
        // callback arriving after the holder is rebound still names the message that was played.
        final Message boundMessage = inMessage;
        final CustomMessage boundContent = inMessageContent;
        audioPlayCallback = new SpeechPlayAndLoadCallback() {

            @Override
            public void onAudioStarted() {
                // Marks the message as playing, zeroes elapsed time, and on the UI thread switches
                // to the pause icon with a visible bar at 0. It then starts a timer running from 0
                // to duration.
                boundMessage.setPlayStatus(MessagePlayStatus.PLAYING);
                pastTime = 0;
                boundMessage.setExtend(String.valueOf(SPEECH_STATUS_PLAYING));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playImage.setImageResource(R.drawable.implus_ic_pause);
                        setProgressBarDisplay(true);
                        speechBar.setProgress(0);
                        timeText.setText(getPrefixTime(pastTime));
                    }
                });


                startTimeThread(handler, pastTime, duration);

                ChatMessageManager.instance().updateAudioStatus(audioController, boundContent,
                        true);
            }

            @Override
            public void onAudioResume() {
                // A PLAYING message received while paused makes the handler set the status to
                // playing and restart the timer from pastTime.
                handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
            }

            @Override
            public void onAudioPause() {
                handler.sendEmptyMessage(HANDLER_SPEECH_PAUSE);

            }

            @Override
            public void onAudioStop() {
                // END resets the bubble whatever the stored play status is. Below, that status is
                // rolled back only if playback was active.
                handler.sendEmptyMessage(HANDLER_SPEECH_END);
                if (boundMessage.getPlayStatus() == MessagePlayStatus.PLAYING) {
                    //播放中被停止
                    boundMessage.setPlayStatus(MessagePlayStatus.PLAY);
                    ChatMessageManager.instance().updateAudioPlayStatus(boundMessage);
                }


            }

            @Override
            public void onAudioFinished() {
                handler.sendEmptyMessage(HANDLER_SPEECH_END);
                // A finished clip is always returned to PLAY and persisted, unlike a stop.
                boundMessage.setPlayStatus(MessagePlayStatus.PLAY);
                ChatMessageManager.instance().updateAudioPlayStatus(boundMessage);
            }

            @Override
            public void onDownloadStarted() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
            }

            @Override
            public void onDownloadComplete(final boolean success, final String filePath) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the downloaded file as ext.localFilePath of the content bound
                        // with this callback and saves it, so a later getCachePath can pass the
                        // cached file to the player.
                        if (success && !TextUtils.isEmpty(filePath)) {
                            putSpeechPath(boundContent, filePath);
                            ChatMessageManager.instance().updateMessageContent(boundMessage);
                        }
                    }
                });
            }
        };

        boolean hasLoaded = false;

        // Reattach only when the message says playing and the shared player really is playing, or
        // when it says paused. The player's current position then becomes pastTime.
        if ((StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PLAYING)) &&
                IMPlusPlayerManager.getInstance(speechView.getContext().getApplicationContext())
                        .isPlaying())
                || StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_PAUSE))) {
            pastTime = IMPlusPlayerManager.getInstance(mContext.getApplicationContext())
                    .getCurrentPlayPosition();
            // A position at or beyond duration means the stored status is stale, so the bubble
            // falls back to its default.
            if (pastTime < duration) {
                //已缓存，附着播放器播放进度
                hasLoaded = true;
                // Hands the speech manager this bind's callback, so later start, pause and end
                // events update this view.
                SpeechPlayManager.instance().updateIMSpeechCallback(mContext
                        .getApplicationContext(), getCachePath(), audioPlayCallback);
            } else {
                //已缓存 status数据不准确 进行重置
                hasLoaded = false;
            }
        }
        // Without a live clip, the bubble starts from zero in the default status.
        if (!hasLoaded) {
            pastTime = 0;
            message.setExtend(String.valueOf(SPEECH_STATUS_DEFAULT));
        }
        lastPlayStatus = message.getPlayStatus();

        // Without a transcript the bubble is only gapWidth wide. The bar widens it later in
        // setProgressBarDisplay.
        if (TextUtils.isEmpty(speechContent)) {
            translateText.setText("");
            translateText.setVisibility(View.GONE);
            ViewGroup.LayoutParams lParams = speechView.getLayoutParams();
            lParams.width = gapWidth;
            curTextWidth = 0;
        } else {
            //测量文字宽度 另加2dp余量
            curTextWidth = measureTextWidth(speechContent,
                    DensityUtils.dp2px(speechView.getContext().getApplicationContext(), 14)) +
                    DensityUtils.dp2px(speechView.getContext().getApplicationContext(), 2);
            ViewGroup.LayoutParams lParams = speechView.getLayoutParams();
            // A text plus padding narrower than minContent gets 2 * minContent - gapWidth, e.g. 2
            // * 115 - 87 = 143dp. A wider one keeps its own width, e.g. 180dp stays 180dp.
            if (curTextWidth > TEXT_MAX_WIDTH) {
                lParams.width = maxContent;
            } else {
                // 因填充padding值 会比实际文字尺寸稍大一些
                int speechViewPadding = speechView.getPaddingLeft() + speechView.getPaddingRight();
                int w = (int) curTextWidth + speechViewPadding - gapWidth;
                if (w < minContent - gapWidth) {
                    lParams.width = minContent * 2 - gapWidth;
                } else {
                    lParams.width = (int) curTextWidth + speechViewPadding;
                }
            }
            translateText.setText(speechContent);
            translateText.setVisibility(View.VISIBLE);
        }

        // The bar maximum equals duration, so its progress uses the same seconds as pastTime.
        speechBar.setMax(duration);

        // Restores the view for the stored status. For playing, the handler either counts one tick
        // or, when there is no uninterrupted timer, starts one from pastTime.
        if (StringUtils.isEquals(message.getExtend(),
                String.valueOf(SPEECH_STATUS_PLAYING))) {
            setProgressBarDisplay(true);
            handler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
            timeText.setText(getPrefixTime(pastTime));
            speechBar.setProgress(pastTime);
        } else if (StringUtils.isEquals(message.getExtend(),
                String.valueOf(SPEECH_STATUS_PAUSE))) {
            setProgressBarDisplay(true);
            handler.sendEmptyMessage(HANDLER_SPEECH_PAUSE);
            timeText.setText(getPrefixTime(pastTime));
            speechBar.setProgress(pastTime);
        } else {
            playImage.setImageResource(R.drawable.implus_ic_play);
            speechBar.setVisibility(View.GONE);
            speechBar.setProgress(0);
            timeText.setText(getPrefixTime(duration));
        }
    }


    /**
     * This does not stop an earlier timer; callers that need one timer interrupt the old one
     * first. The thread must be initialised before start, as here.
     */
    private void startTimeThread(Handler uihandler, int time, int totalTime) {
        timeThread = new MsgTimeThread();
        timeThread.initThread(uihandler, time, totalTime);
        timeThread.start();
    }

    /**
     * Showing the bar sizes it before making it visible. Hiding it shrinks a transcript-less
     * bubble back to gapWidth.
     */
    private void setProgressBarDisplay(boolean isShow) {
        if (isShow) {
            if (TextUtils.isEmpty(speechContent)) {
                LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) speechBar
                        .getLayoutParams();
                // 30dp per second, clamped. For example, 4s gives 120dp and a 207dp bubble. 10s
                // gives 300dp, clamped to 166dp, for a 253dp bubble. 0s rises to 28dp, for a 115dp
                // bubble.
                barParams.width = DensityUtils.dp2px(itemView.getContext(), 30) * duration;

                if (barParams.width < minContent - gapWidth) {
                    barParams.width = minContent - gapWidth;
                }


                if (barParams.width > maxContent - gapWidth) {
                    barParams.width = maxContent - gapWidth;

                }
                ViewGroup.LayoutParams lParams = speechView.getLayoutParams();
                lParams.width = barParams.width + gapWidth;
            } else {
                // With a transcript, the bubble keeps the width set in setData and the bar fills
                // it minus gapWidth, at least min - gap.
                LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) speechBar
                        .getLayoutParams();
                if (curTextWidth > TEXT_MAX_WIDTH) {
                    barParams.width = maxContent - gapWidth;

                } else {
                    // 因填充padding值 会比实际文字尺寸稍大一些
                    int speechViewPadding = speechView.getPaddingLeft() + speechView
                            .getPaddingRight();
                    int w = (int) curTextWidth + speechViewPadding - gapWidth;
                    if (w < minContent - gapWidth) {
                        barParams.width = minContent - gapWidth;
                    } else {
                        barParams.width = w;
                    }
                }
            }
            speechBar.setVisibility(View.VISIBLE);

        } else {
            if (TextUtils.isEmpty(speechContent)) {
                ViewGroup.LayoutParams lParams = speechView.getLayoutParams();
                lParams.width = gapWidth;
            }
            speechBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onDragSeekBar(seekBar);
    }

    /**
     * Moves only the timer and label to the dragged second. The player is sought in onClick, from
     * this bar position, when resuming from pause. While paused, the new timer exits at once
     * because the status is not playing.
     */
    private void onDragSeekBar(SeekBar seekBar) {
        pastTime = seekBar.getProgress();
        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
        }
        startTimeThread(handler, pastTime, duration);
        timeText.setText(getPrefixTime(pastTime));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play) {

            // Default or missing status: any other clip on the shared player is stopped first,
            // then this message starts with its cached path and callback.
            if (StringUtils.isEquals(message.getExtend(), String.valueOf(SPEECH_STATUS_DEFAULT))
                    || StringUtils.isEmpty(message.getExtend())) {
                //初次播放 播放状态重置
                if (IMPlusPlayerManager.getInstance(mContext.getApplicationContext())
                        .isPlaying()) {
                    //其他气泡正在占用播放器  停止播放
                    SpeechPlayManager.instance().stopAnyway(mContext.getApplicationContext());
                }
                SpeechPlayManager.instance().playSpeechAnyway(mContext.getApplicationContext(),
                        message, getCachePath(), true, audioPlayCallback);
            } else if (StringUtils.isEquals(message.getExtend(),
                    String.valueOf(SPEECH_STATUS_PLAYING))) {
                //此时是播放状态  已点击暂停按钮 因此做暂停
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).pause();
            } else if (StringUtils.isEquals(message.getExtend(),
                    String.valueOf(SPEECH_STATUS_PAUSE))) {
                //当前暂停状态 已点击继续 故继续播放并跳到进度条位置
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).resume();
                // The bar counts seconds, so its progress is scaled by 1000 for the player.
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).seekToProgress
                        (speechBar.getProgress() * 1000);

            } else {
                //其他状态 停止播放
                IMPlusPlayerManager.getInstance(mContext.getApplicationContext()).stop();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // An empty list: this bubble offers no pop actions of its own.
        return Arrays.asList(new ChatMessageManager.PopActions[]{});
    }

    @Override
    protected int contentResId() {
        // Chooses the right- or left-aligned layout from the side passed to the constructor.
        return this.right ? R.layout.implus_recycle_item_chat_bullet_right : R.layout
                .implus_recycle_item_chat_bullet_left;
    }

    /**
     * Counts seconds from countTime to totalTime on its own thread and reports each second to
     * uiHandler. It runs only while the message status stays playing.
     */
    class MsgTimeThread extends Thread {
        public Handler uiHandler;
        public int countTime = 0;
        public int totalTime = 0;
        /** The seek bar is a view, so the timer disables it on the UI thread. */
        private final Runnable disableSeekBar = new Runnable() {
            @Override
            public void run() {
                setSeekBarClickable(false);
            }
        };

        /**
         * Must be called before start. time is the starting second and totalTime the end.
         */
        public void initThread(Handler handler, int time, int totalTime) {
            this.uiHandler = handler;
            this.countTime = time;
            this.totalTime = totalTime;
        }

        /**
         * For example, 0 to 3 gives ticks after the 1s and 2s sleeps. With 1s left it sleeps once
         * more, sends a last tick, disables the bar and stops, so the handler reaches 3. The clip
         * end itself arrives through the player callback.
         */
        public void run() {
            try {
                while (StringUtils.isEquals(message.getExtend(), String.valueOf
                        (SPEECH_STATUS_PLAYING)) && uiHandler != null) {
                    // Starting at or past the end, as after a drag to the end, disables the bar
                    // and ends playback at once.
                    if ((totalTime - countTime) <= 0) {

                        //播放结束
                        uiHandler.post(disableSeekBar);
                        uiHandler.sendEmptyMessage(HANDLER_SPEECH_END);
                        break;
                    } else if ((totalTime - countTime) <= PLAY_INTERVAL) {
                        //剩余（0,1]秒
                        sleep((totalTime - countTime) * 1000);
                        // The status is rechecked after the sleep so a pause during it sends no
                        // tick.
                        if (StringUtils.isEquals(message.getExtend(),
                                String.valueOf(SPEECH_STATUS_PLAYING))) {
                            uiHandler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
                            uiHandler.post(disableSeekBar);
                        }
                        break;
                    } else {
                        //剩余[2,+∞)秒
                        sleep(1000);
                        // Counted before the tick is sent, in step with the handler's pastTime
                        // increment.
                        countTime++;
                        if (StringUtils.isEquals(message.getExtend(),
                                String.valueOf(SPEECH_STATUS_PLAYING))) {
                            uiHandler.sendEmptyMessage(HANDLER_SPEECH_PLAYING);
                        }
                    }
                }
            } catch (Exception e) {
                // An interrupt from pause, drag or reset arrives here during sleep and ends the
                // thread.
                e.printStackTrace();
            }
        }

    }


    /**
     * Applies status changes and ticks to the currently bound message and views. It reads the
     * message's extend field to tell a tick from a resume.
     */
    class MsgHandler extends android.os.Handler {

        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == HANDLER_SPEECH_PLAYING) {
                if (StringUtils.isEquals(message.getExtend(),
                        String.valueOf(SPEECH_STATUS_PLAYING))) {
                    // If the timer is missing or interrupted, the tick instead restarts counting
                    // from pastTime.
                    if (timeThread != null && !timeThread.isInterrupted()) {
                        pastTime++;
                        // Keeps the label and bar from going past duration.
                        if (pastTime <= duration) {
                            timeText.setText(getPrefixTime(pastTime));
                            speechBar.setProgress(pastTime);
                        }
                    } else {
                        //计时线程不可用 更新播放状态 重新计时
                        playImage.setImageResource(R.drawable.implus_ic_pause);
                        startTimeThread(handler, pastTime, duration);
                    }
                } else {
                    // Not yet playing means this is a resume: the status is switched and a timer
                    // is started from the paused second.
                    message.setExtend(String.valueOf(SPEECH_STATUS_PLAYING));
                    playImage.setImageResource(R.drawable.implus_ic_pause);
                    startTimeThread(handler, pastTime, duration);
                }

            } else if (msg.what == HANDLER_SPEECH_PAUSE) {
                // Stopping the timer freezes pastTime and the bar where they are, ready for
                // resume.
                if (timeThread != null && timeThread.isAlive()) {
                    timeThread.interrupt();
                }

                message.setExtend(String.valueOf(SPEECH_STATUS_PAUSE));
                playImage.setImageResource(R.drawable.implus_ic_play);

            } else if (msg.what == HANDLER_SPEECH_END) {
                // The status is set to end, and then resetAudioStatus at once turns it to default.
                if (!StringUtils.isEquals(message.getExtend(),
                        String.valueOf(SPEECH_STATUS_END))) {
                    message.setExtend(String.valueOf(SPEECH_STATUS_END));
                    resetAudioStatus();
                }
            }
        }
    }

    /**
     * Reads the path from the content bound last, giving "" when nothing is cached.
     */
    private String getCachePath() {
        String path = getSpeechPath(messageContent);
        return path;
    }

    /**
     * Parses the content again and writes the path into ext, then stores the updated JSON string
     * back on the message.
     */
    private void putSpeechPath(CustomMessage speechMessage, String speechPath) {
        try {
            JSONObject contentObject = new JSONObject(speechMessage.getContent());
            JSONObject extObject = contentObject.optJSONObject("ext");
            extObject.put("localFilePath", speechPath);
            speechMessage.setContent(contentObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives "" when the content is not valid JSON or has no localFilePath.
     */
    private String getSpeechPath(CustomMessage speechMessage) {
        String speechPath = "";
        try {
            JSONObject contentJson = new JSONObject(speechMessage.getContent());
            JSONObject extJson = contentJson.optJSONObject("ext");
            speechPath = extJson.optString("localFilePath", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return speechPath;
    }


    /**
     * Returns the bubble to its idle state: bar re-enabled and at 0, play icon, label at full
     * duration, timer interrupted and bar hidden.
     */
    private void resetAudioStatus() {
        setSeekBarClickable(true);

        message.setExtend(String.valueOf(SPEECH_STATUS_DEFAULT));
        playImage.setImageResource(R.drawable.implus_ic_play);
        pastTime = 0;
        speechBar.setProgress(0);
        timeText.setText(getPrefixTime(duration));

        if (timeThread != null && timeThread.isAlive()) {
            timeThread.interrupt();
        }
        setProgressBarDisplay(false);
    }

    /**
     * All four flags change together. The timer disables the bar at a clip's end and reset enables
     * it again.
     */
    private void setSeekBarClickable(boolean isEnanble) {
        if (isEnanble) {
            speechBar.setClickable(true);
            speechBar.setEnabled(true);
            speechBar.setSelected(true);
            speechBar.setFocusable(true);
        } else {
            speechBar.setClickable(false);
            speechBar.setEnabled(false);
            speechBar.setSelected(false);
            speechBar.setFocusable(false);
        }
    }


    /**
     * Seconds after "0:", padded to two digits below 10: 7 gives "0:07" and 12 gives "0:12".
     */
    private String getPrefixTime(int time) {
        return "0:" + (time > 9 ? time : "0" + time);
    }


    /**
     * Width in px of the string with a default Paint at the given size. It returns 0 for empty
     * text or a non-positive size.
     */
    private float measureTextWidth(String str, int textSize) {
        if (StringUtils.isEmpty(str) || textSize <= 0) {
            return 0;
        }
        Paint p2 = new Paint();
        p2.setTextSize(textSize);
        return p2.measureText(str);
    }

    /**
     * 重置drawable尺寸
     */
    public BitmapDrawable getNewDrawable(int restId, int dstWidth, int dstHeight) {
        // Decodes the resource and rescales it to the given size run through dp2px. The drawable
        // is built without Resources, so it sizes the bitmap at 160 dpi, which divides by the
        // density again: a caller's pixel size is shown at that size.
        Bitmap srcBitmap = BitmapFactory.decodeResource(mContext.getResources(), restId);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, DensityUtils.dp2px(mContext,
                dstWidth), DensityUtils.dp2px
                (mContext, dstHeight), true);
        BitmapDrawable drawable = new BitmapDrawable(null, scaleBitmap);
        return drawable;
    }

}
