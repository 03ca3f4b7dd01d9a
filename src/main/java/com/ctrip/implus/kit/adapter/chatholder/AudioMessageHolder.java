/*
 * Binds a voice message into a chat row and drives its playback. Each setData refreshes the
 * duration label, the unread dot and the bubble width, and builds a new playback-and-download
 * callback. If the message is marked PLAYING, or the shared controller reports it playing,
 * playback is started again with that callback so the animation resumes on the reused row. A tap
 * on the bubble plays or stops the audio through AudioPlayManager, while ChatMessageManager tracks
 * the playing state per controller. The callback updates and saves the play status, switches the
 * icon on the UI thread and posts a finished event.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AudioMessageFinishedEvent;
import com.ctrip.implus.kit.listener.AudioPlayAndLoadCallback;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.Arrays;
import java.util.List;

public class AudioMessageHolder extends BaseMessageHolder<AudioMessage> {

    private TextView tvTime;

    /**
     * The voice icon is drawn as this view's background, which is switched between a static
     * drawable and an animated one.
     */
    private ImageView tvImage;

    private Context context;
    private Message message;
    private AudioMessage messageContent;

    private AudioPlayAndLoadCallback audioPlayCallback;

    private View contentView;

    private View readStatus;
    private ProgressBar pbLoading;
    /**
     * Passed to every ChatMessageManager playing-state query and update, so it must be set before
     * binding or tapping.
     */
    private IAudioController audioController;

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }

    /**
     * Bubble width bounds in pixels, computed in the constructor from 60dp and 210dp.
     */
    private int minContent;
    private int maxContent;

    public AudioMessageHolder(Context context, boolean right) {
        super(context, right);
        this.context = context;

        tvTime = FindViewUtils.findView(itemView, R.id.recorder_time);

        tvImage = FindViewUtils.findView(itemView, R.id.id_recorder_anim);
        pbLoading = FindViewUtils.findView(itemView, R.id.loading_status);
        contentView = itemView.findViewById(R.id.recorder_length);
        readStatus = itemView.findViewById(R.id.read_status);
        // The holder itself handles the tap, and onClick branches on this view. A long press opens
        // the operation window built by the base class.
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(onPopWindowLongClickListener);

        minContent = DensityUtils.dp2px(itemView.getContext(), 60);
        maxContent = DensityUtils.dp2px(itemView.getContext(), 210);

    }

    @Override
    public void setData(Message baseMessage, AudioMessage baseMessageContent, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(baseMessage, baseMessageContent, conversation, chatMembers);

        messageContent = baseMessageContent;
        message = baseMessage;
        // Resets to the static icon on every bind, because a reused row may still show the
        // animated drawable from the last message.
        tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);

        // The callback is rebuilt on every bind. Playback and download callbacks act on the
        // message captured here, so a callback arriving after the holder is rebound still names
        // the message that was played.
        final Message boundMessage = baseMessage;
        final AudioMessage boundContent = baseMessageContent;
        // The play status as of binding, before this playback changes it. The finished event
        // carries this value rather than the PLAY status set at finish.
        final MessagePlayStatus boundStatus = baseMessage.getPlayStatus();
        audioPlayCallback = new AudioPlayAndLoadCallback() {
            @Override
            public void onAudioStarted() {

                // The player may call back off the main thread, so only the view changes are
                // posted to the UI thread.
                boundMessage.setPlayStatus(MessagePlayStatus.PLAYING);

                ChatMessageManager.instance().updateAudioStatus(audioController ,boundContent, true);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvImage.setBackgroundResource(right ? R.drawable.implus_chat_play_self : R.drawable.implus_chat_play_other);
                        // The cast holds only while the play drawables are animation lists.
                        AnimationDrawable animation = (AnimationDrawable) tvImage.getBackground();
                        animation.start();
                    }
                });
            }

            @Override
            public void onAudioStop() {
                // Only a message still marked PLAYING is reset and saved; onAudioFinished resets
                // without this check.
                if (boundMessage.getPlayStatus() == MessagePlayStatus.PLAYING) {
                    boundMessage.setPlayStatus(MessagePlayStatus.PLAY);
                    ChatMessageManager.instance().updateAudioPlayStatus(boundMessage);

                    ChatMessageManager.instance().updateAudioStatus(audioController,boundContent, false);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);
                        }
                    });
                }
            }

            @Override
            public void onAudioFinished() {

                boundMessage.setPlayStatus(MessagePlayStatus.PLAY);
                ChatMessageManager.instance().updateAudioPlayStatus(boundMessage);
                ChatMessageManager.instance().updateAudioStatus(audioController,boundContent, false);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvImage.setBackgroundResource(right ? R.drawable.implus_voice_anim_self : R.drawable.implus_voice_anim_other);
                        // Posted after the icon reset, on the UI thread.
                        EventBusManager.post(new AudioMessageFinishedEvent(boundMessage, boundStatus));
                    }
                });

            }

            @Override
            public void onDownloadStarted() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDownloadComplete(final boolean success, final String filePath) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbLoading.setVisibility(View.GONE);
                        // On failure or an empty path, only the spinner is hidden and the content
                        // path stays as it was.
                        if(success && !TextUtils.isEmpty(filePath)){
                            boundContent.setPath(filePath);
                            // Saves the downloaded path so that later plays get it from
                            // getCachePath.
                            ChatMessageManager.instance().updateMessageContent(boundMessage);
                        }
                    }
                });
            }
        };

        // Duration followed by a double-quote mark as a seconds sign, e.g. 12 shows as 12".
        tvTime.setText(messageContent.getDuration() + "\"");

        //处理未读的逻辑
        if (readStatus != null) {
            // The dot shows only for UNPLAY messages; a tap hides it.
            readStatus.setVisibility(baseMessage.getPlayStatus() == MessagePlayStatus.UNPLAY ? View.VISIBLE : View.GONE);
        }

        if ((baseMessage.getPlayStatus() == MessagePlayStatus.PLAYING || ChatMessageManager.instance().isAudioPlaying(audioController, messageContent))) {

            // Playback restarts only when a URL or a local path is present.
            if (!TextUtils.isEmpty(messageContent.getUrl()) || !TextUtils.isEmpty(messageContent.getPath())) {
                AudioPlayManager.instance().playAudioAnyway(itemView.getContext(), baseMessage, getCachePath(), true, audioPlayCallback);
            }

        }

        ViewGroup.LayoutParams lParams = contentView.getLayoutParams();
        // Width is 20dp per second of duration, clamped to the bounds. At a density of 2, 20dp is
        // 40px, the minimum is 120px and the maximum 420px: 2s gives 80, raised to 120; 5s gives
        // 200, kept; 15s gives 600, capped at 420. The params object is changed in place.
        lParams.width = DensityUtils.dp2px(itemView.getContext(), 20) * messageContent.getDuration();

        if (lParams.width < minContent) {
            lParams.width = minContent;
        }

        if (lParams.width > maxContent) {
            lParams.width = maxContent;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {

            if (readStatus != null) {
                readStatus.setVisibility(View.GONE);
            }

            // With neither a URL nor a path, a tap only hides the unread dot.
            if (!TextUtils.isEmpty(messageContent.getUrl()) || !TextUtils.isEmpty(messageContent.getPath())) {
                if (ChatMessageManager.instance().isAudioPlaying(audioController, messageContent)) {
                    //stop
                    AudioPlayManager.instance().stopAnyway(itemView.getContext());
                    // Clears this content's playing state under the controller as soon as playback
                    // is stopped.
                    ChatMessageManager.instance().updateAudioStatus(audioController ,messageContent, false);
                } else {
                    AudioPlayManager.instance().playAudioAnyway(itemView.getContext(), message, getCachePath(), true, audioPlayCallback);
                }
            }
        } else {
            // Other views, such as the send-status icon, fall through to the base resend handling.
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {

        // The menu offers the mode that is not active: when "play_speaker" is true, or unset, it
        // offers EARPIECE, otherwise SPEAKER.
        return SharedPreferencesUtils.get(context,"play_speaker",true)
                ? Arrays.asList(ChatMessageManager.PopActions.EARPIECE)
                : Arrays.asList(ChatMessageManager.PopActions.SPEAKER);
    }

    @Override
    protected int contentResId() {

        // Called from the base constructor; it can read right because the base sets that field
        // just before inflating.
        return right ? R.layout.implus_recycle_item_chat_audio_right : R.layout.implus_recycle_item_chat_audio_left;
    }

    private String getCachePath() {

        // Returns only the local path, which stays empty until a path is set, for example after a
        // successful download.
        String path = messageContent.getPath();

        return path;
    }

}
