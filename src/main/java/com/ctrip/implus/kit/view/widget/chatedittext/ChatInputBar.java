package com.ctrip.implus.kit.view.widget.chatedittext;

import android.Manifest;
import android.app.Activity;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.QuickReplyListAdapter;
import com.ctrip.implus.kit.adapter.RelativeQAListAdapter;
import com.ctrip.implus.kit.listener.IMPlusAudioRecordCallBack;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.fragment.FastReplyGroupFragment;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.FastReplySelectDialog;
import com.ctrip.implus.kit.view.widget.emoji.ClassicEmojiItemInfo;
import com.ctrip.implus.kit.view.widget.emoji.EmoLayout;
import com.ctrip.implus.kit.view.widget.emoji.EmoUtils;
import com.ctrip.implus.kit.view.widget.emoji.EmotionViewPager;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.kit.view.widget.morepanel.ActionsPanel;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.CommonFastReplyRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatInputBar extends ExtAreaHandleLayout implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher, OnChooseCallback, View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener, EmoLayout.OnEmojiEditListener {
    /**
     * 记录@的用户：名字 -> UID
     */
    private ArrayMap<String,String> atUserMap = new ArrayMap<>();

    /**
     * Placeholder for the related-question tip list; it is inflated only on the first
     * showInputTipView call, and later calls only toggle its visibility.
     */
    private ViewStub viewStubInputTip;
    /**
     * 相关问题Container
     */
    private LinearLayout llAIQuestionContainer;
    private RecyclerView rvAIQuestionList;

    private ChatEditText inputView;
    private ImageView ivMedia, ivFastReply;
    private IconFontView ivEmoji;
    private TextView tvActiveCon;
    private IconFontView ifvSendMsg;
    private IconFontView ifvVoice;
    private AudioRecordButton audioRecordButton;
    private InputBarListener textChangeListener;
    /**
     * True while the emoji panel is toggled on, so the next emoji click switches back to the
     * keyboard instead of showing the panel again.
     */
    private boolean isEmojiShow;
    /**
     * Taken from the settings for the conversation's business type in onConChanged and passed to
     * the emoji layout, but only when the emoji panel is inflated for the first time.
     */
    private boolean isSupportYouYou;
    private boolean isReplyShow;
    /**
     * When true, the fast-reply button opens a selection dialog instead of the inline reply panel,
     * is shown regardless of the business-type setting, and changes the header text of the tip
     * list.
     */
    private boolean replyShowInDialog;
    private View view, mediaView, emojiView, replyView;
    private LinearLayout llExtArea;
    private LinearLayout rlContent;
    private OnSendMessageListener onSendMessageListener;
    private OnRestartChatBtnClickListener onRestartChatBtnClickListener;
    private OnExtAreaStatusChangedListener onExtAreaStatusChangedListener;
    private QuickReplyListAdapter replyAdapter;
    private RelativeQAListAdapter relateQAAdapter;
    private BaseFragment baseFragment;
    public ChatInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the bar layout, looks up its child views and routes their click, touch, key and
     * text events to this class. The extra-area container is then handed to the base class, which
     * resizes it when panels or the keyboard open.
     */
    private void initView() {
        view = inflate(getContext(), R.layout.implus_layout_message_input_bar, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rlContent = (LinearLayout)FindViewUtils.findView(view,R.id.chat_group_bottom_rl);
        inputView = (ChatEditText) FindViewUtils.findView(view,R.id.chat_input);
        inputView.setHint(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_input_message));
        ivMedia = (ImageView) FindViewUtils.findView(view,R.id.iv_more);
        ifvSendMsg = (IconFontView) FindViewUtils.findView(view,R.id.ifv_send_message);
        ivEmoji = (IconFontView) FindViewUtils.findView(view,R.id.ifv_emoji);
        tvActiveCon = (TextView) FindViewUtils.findView(view,R.id.tv_active_con);
        ivEmoji.setOnClickListener(this);
        viewStubInputTip = (ViewStub) FindViewUtils.findView(view,R.id.view_stub_input_tip);
        audioRecordButton = (AudioRecordButton)FindViewUtils.findView(view,R.id.recordButton);
        audioRecordButton.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_audio_recording));
        // A finished recording is forwarded as an audio message along with its length in seconds
        // and the file path.
        audioRecordButton.setAudioFinishRecorderListener(new IMPlusAudioRecordCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                onSendAudio(seconds,filePath);
            }
        });
        inputView.setOnFocusChangeListener(this);
        inputView.setOnTouchListener(this);
        ivMedia.setOnClickListener(this);
        inputView.addTextChangedListener(this);
        ifvSendMsg.setOnClickListener(this);
        tvActiveCon.setOnClickListener(this);
        inputView.setOnLongClickListener(this);
        inputView.setOnKeyListener(this);
        llExtArea = (LinearLayout)FindViewUtils.findView(view,R.id.ll_input_bar_ext_area);
        setExtAreaLayoutView(llExtArea);
    }

    /**
     * The fast-reply button is looked up again on every conversation change; with a null
     * conversation or a missing view nothing is changed. Its visibility depends on
     * replyShowInDialog at call time, so setReplyShowInDialog must come first to take effect.
     */
    private void setupFastReplyView(Conversation con){
        ivFastReply = (ImageView) FindViewUtils.findView(view,R.id.iv_fast_reply);
        if(con != null && ivFastReply != null){
            ivFastReply.setOnClickListener(this);
            //弹窗展示快捷回复时直接显示
            if(replyShowInDialog){
                ivFastReply.setVisibility(VISIBLE);
            }else{
                boolean isSupport = IMPlusSettingManager.getInstance().isSupportQuickReply(con.getBizType());
                if(isSupport){
                    ivFastReply.setVisibility(VISIBLE);
                }else{
                    ivFastReply.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Shows the voice button only when the settings report voice messages as supported for the
     * conversation's business type; otherwise it is set to GONE.
     */
    private void setupVoiceView(Conversation con){
        ifvVoice = (IconFontView)FindViewUtils.findView(view,R.id.ifv_voice);
        if(con != null && ifvVoice != null){
            ifvVoice.setOnClickListener(this);
            boolean isSupport = IMPlusSettingManager.getInstance().isSupportVoiceMessage(con.getBizType());
            if(isSupport){
                ifvVoice.setVisibility(VISIBLE);
            }else{
                ifvVoice.setVisibility(GONE);
            }
        }
    }

    /**
     * Called when the displayed conversation changes; a null conversation leaves every button as
     * it was.
     */
    public void onConChanged(Conversation conversation){
        if(conversation != null){
            //语音按钮
            setupVoiceView(conversation);
            setupFastReplyView(conversation);
            isSupportYouYou = IMPlusSettingManager.getInstance().isSupportShowYouYou(conversation.getBizType());
            if(conversation.getStatus()== ConversationStatus.OPEN){
            }
        }
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public void setOnRestartChatBtnClickListener(OnRestartChatBtnClickListener listener) {
        onRestartChatBtnClickListener = listener;
    }

    private List<BaseAction> actions = new ArrayList<>();

    /**
     * Replaces the action list and gives each action its position, the container and a back
     * reference to this bar. The position is what onActivityResult recovers from a request code to
     * route results back to the matching action.
     */
    public void setMorePanelActions(List<BaseAction> actions,Container container){
        this.actions.clear();
        this.actions.addAll(actions);
        for (int i = 0; i < this.actions.size(); i++) {
            this.actions.get(i).setIndex(i);
            this.actions.get(i).setContainer(container);
            this.actions.get(i).setChatInputBar(this);
        }
    }

    /**
     * Appends one action at the next index, e.g. with three actions already set it gets index 3,
     * then tells the shared ActionsPanel to refresh with the full list.
     */
    public void addExtendPanelAction(BaseAction action, Container container){
        actions.add(action);
        int index = actions.size() - 1;
        actions.get(index).setIndex(index);
        actions.get(index).setContainer(container);
        actions.get(index).setChatInputBar(this);
        ActionsPanel.getInstance().notifyUpdate(actions);
    }

    public void setOnExtAreaStatusChangedListener(OnExtAreaStatusChangedListener listener) {
        onExtAreaStatusChangedListener = listener;
    }

    /**
     * Returns the bar to its resting state: no focus, no tips, keyboard closed, every panel
     * hidden, both toggle flags cleared and the emoji icon reset. The area listener is then told
     * the extra area is closed.
     */
    public void resetPosition(){
        inputView.clearFocus();
        hideInputTipView();
        hideKeyboard();
        hideEmojiView();
        hideMediaView();
        hideExtArea(150);
        isEmojiShow = false;
        isReplyShow = false;
        ivEmoji.setText("\ue9de");
        if(onExtAreaStatusChangedListener != null){
            onExtAreaStatusChangedListener.onAreaStatusChanged(false);
        }
    }

    /**
     * Reverses setInputBarDisable: the input comes back with the normal hint, the restart text is
     * hidden and every button that was turned off is enabled again.
     */
    public void setInputBarEnable(){
        if(inputView !=null){
            inputView.setEnabled(true);
            inputView.setHint(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_input_message));
            if(inputView.getVisibility() == GONE){
                inputView.setVisibility(VISIBLE);
            }
        }
        if(tvActiveCon !=null && tvActiveCon.getVisibility()==VISIBLE){
            tvActiveCon.setVisibility(GONE);
        }
        if(ivMedia!=null && !ivMedia.isEnabled()){
            ivMedia.setEnabled(true);
        }
        if(ivEmoji!=null && !ivEmoji.isEnabled()){
            ivEmoji.setEnabled(true);
        }
        if(ifvVoice!=null && !ifvVoice.isEnabled()){
            ifvVoice.setEnabled(true);
        }
        if(ivFastReply!=null && !ivFastReply.isEnabled()){
            ivFastReply.setEnabled(true);
        }
    }

    /**
     * With canActive true the text field is replaced by the restart text view, whose click reaches
     * OnRestartChatBtnClickListener; otherwise the disabled field stays visible with the finished
     * hint.
     */
    public void setInputBarDisable(boolean canActive){
        if(inputView !=null){
            inputView.clearFocus();
            inputView.setEnabled(false);
            inputView.setHint(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_con_is_finish));
            if(canActive){
                inputView.setVisibility(GONE);
                tvActiveCon.setVisibility(VISIBLE);
            }else{
                inputView.setVisibility(VISIBLE);
                tvActiveCon.setVisibility(GONE);
            }
        }
        if(ivMedia!=null){
            ivMedia.setEnabled(false);
        }
        if(ivEmoji!=null){
            ivEmoji.setEnabled(false);
        }
        if(ifvVoice!=null){
            ifvVoice.setEnabled(false);
        }
        if(ivFastReply!=null){
            ivFastReply.setEnabled(false);
        }

    }

    /**
     * 设置聊天bar条是否显示
     */
    public void setInputBarVisible(int visible){
        rlContent.setVisibility(visible);
    }


    public void setInputBarTextChangeListener (InputBarListener listener) {
        textChangeListener = listener;
    }

    /**
     * A single suggestion whose text equals the current input is not shown, since it would only
     * repeat what was typed; a null or empty list hides the tips.
     */
    public void updateQuestionList(List<AIQuestion> data){
        if(data!= null && data.size() > 0){
            //屏蔽 自己展出的问题
            if(data.size()==1 && StringUtils.isEquals(data.get(0).getQuestion(),inputView.getText().toString())){
                hideInputTipView();
            }else{
                // The tip view must be shown before updateData, because the first showInputTipView
                // call is what creates relateQAAdapter.
                showInputTipView();
                relateQAAdapter.updateData(data);
            }
        }else{
            hideInputTipView();
        }
    }

    /**
     * A non-empty list opens the extra area with only the reply panel, whose first display creates
     * replyAdapter before the data is set. An empty or null list closes the area and shows a "no
     * quick reply" toast.
     */
    public void updateQuickReplyList(List<String> data){
        if(data!= null && data.size() > 0){
            showExtArea();
            hideEmojiView();
            hideMediaView();
            showReplyView();
            replyAdapter.updateDataList(data);
        }else{
            hideExtArea();
            hideReplyView();
            ToastUtils.showShortToast(mContext, SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_no_quick_reply));
        }
    }
    /**
     * 监听Android 返回事件
     * 优先处理 ExtArea 的返回判定, 处理返回事件。
     *
     * @return 是否已处理返回事件
     */
    public boolean interceptBackPress() {
        // 扩展区域处于展开状态时先收起
        if (mExtAreaState != EXT_AREA_STATE_NONE) {
            // Collapsing uses the full reset, so the keyboard, tips and every panel close together
            // and the back press is consumed.
            resetPosition();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * The keyboard is always closed first, so the keyboard case closes and then reopens it; the
     * reply case only forwards the click to the text-change listener, which is expected to answer
     * through updateQuickReplyList.
     */
    public void doExtAreaTypeAction(int type){
        hideKeyboard();
        switch(type){
            case ACTION_TYPE_KEYBOARD: //键盘
                showExtArea();
                showKeyboard();
                break;
            case ACTION_TYPE_EMOJI: //表情
                showExtArea();
                hideMediaView();
                hideReplyView();
                showEmojiView();
                break;
            case ACTION_TYPE_MEDIA: //更多面板
                showExtArea();
                hideEmojiView();
                hideReplyView();
                showMediaView();
                break;
            case ACTION_TYPE_REPLY: //快捷回复
                if(textChangeListener!=null){
                    textChangeListener.onQuickReplyClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ifv_voice){
            // The voice toggle runs only once RECORD_AUDIO is granted; on denial a toast is shown
            // if that permission is among the denied ones.
            PermissionUtils.obtainRequest(mContext).
                    permission(Manifest.permission.RECORD_AUDIO).
                    onDenied(new PermissionResult<List<String>>() {
                        @Override
                        public void onResult(List<String> result) {
                            if(result != null){
                                if(result.contains(Manifest.permission.RECORD_AUDIO)){
                                    ToastUtils.showShortToast(mContext,SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_permission_died));
                                }
                            }
                        }
                    }).
                    onGranted(new PermissionResult<List<String>>() {
                        @Override
                        public void onResult(List<String> result) {
                            //有权限才会回调
                            if(result != null){
                                if(result.contains(Manifest.permission.RECORD_AUDIO)){
                                    // Flips between the record button and the text field based on
                                    // which one is visible at that moment.
                                    if(audioRecordButton.getVisibility() == VISIBLE){
                                        haneleAudioRecordView(false);
                                    }else{
                                        haneleAudioRecordView(true);
                                    }
                                }
                            }
                        }
                    }).
                    request();
            LogTraceUtils.logVoiceClick();
        }else if(id == R.id.iv_more){
            // Leaving voice mode first puts the text field back before the more-actions panel
            // opens.
            haneleAudioRecordView(false);
            doExtAreaTypeAction(ACTION_TYPE_MEDIA);
            LogTraceUtils.logExtendClick();
        }else if(id == R.id.ifv_emoji){
            haneleAudioRecordView(false);
            doExtAreaTypeAction(ACTION_TYPE_EMOJI);
        }else if(id == R.id.ifv_send_message){
            clickOnSendText();
            LogTraceUtils.logSendClick();
        }else if(id == R.id.tv_active_con){
            if(onRestartChatBtnClickListener!=null){
                onRestartChatBtnClickListener.onRestartChatBtnClick();
            }
        }else if(id == R.id.iv_fast_reply){
            handleReplyView();
        }
    }

    /**
     * Showing record mode first calls resetPosition, so any open panel and the keyboard are closed
     * before the text field is swapped for the record button. Each branch does nothing if the
     * record button is already in the requested state.
     */
    private void haneleAudioRecordView(boolean needShow){
        if(needShow){
            if(audioRecordButton.getVisibility() == GONE){
                resetPosition();
                inputView.setVisibility(GONE);
                audioRecordButton.setVisibility(VISIBLE);
                ifvVoice.setText("\ue9d8");
            }
        }else{
            if(audioRecordButton.getVisibility() == VISIBLE) {
                audioRecordButton.setVisibility(GONE);
                inputView.setVisibility(VISIBLE);
                ifvVoice.setText("\ue021");
            }
        }
    }

    private void handleReplyView(){
        if(replyShowInDialog){
            showFastReplyInDialog();
        }else{
            haneleAudioRecordView(false);
            doExtAreaTypeAction(ACTION_TYPE_REPLY);
        }
    }


    /**
     * Returning false lets the edit text still handle the touch itself, for example to place the
     * cursor; only the finger lift brings up the keyboard through the extra-area logic.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.chat_input) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                inputView.requestFocus();
                doExtAreaTypeAction(ACTION_TYPE_KEYBOARD);
            }
        }
        return false;
    }

    /**
     * The text is trimmed before it is handed to the listener, and it goes through onSendAt
     * whenever any mention is recorded. The input and mentions are cleared only when a listener is
     * set, so without one the typed text stays.
     */
    private void clickOnSendText(){
        String text = inputView.getText().toString().trim();
        if (onSendMessageListener != null) {
            if(atUserMap.isEmpty()){
                onSendMessageListener.onSendText(text);
            }else{
                onSendMessageListener.onSendAt(text,atUserMap.values());
            }
            inputView.setText("");
            atUserMap.clear();
        }
    }

    private void onSendAudio(float seconds, String filePath) {
        if (onSendMessageListener != null) {
            onSendMessageListener.onSendAudio(seconds,filePath);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty text shows the send button and hides the more button; an empty text does the
        // opposite.
        boolean hasWord = StringUtils.isNotEmpty(s.toString());
        ifvSendMsg.setVisibility(hasWord?View.VISIBLE:View.GONE);
        ivMedia.setVisibility(!hasWord?View.VISIBLE:View.GONE);
        int len = s.toString().length();
        if(textChangeListener!=null){
            textChangeListener.onTextChange(s.toString());
        }
        // The limit tip appears at 1000 characters or more, and it appears again on every later
        // change while the length stays at or above that.
        if (len >= 1000) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_input_msg_limit_tip));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onChooseSuccess() {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DEL){
            final String currentText = inputView.getText().toString();
            String currentName = currentText.substring(currentText.lastIndexOf("@")+1,currentText.length());
            final String currentUID = atUserMap.get(currentName);
            if(StringUtils.isNotEmpty(currentUID)){
                inputView.post(new Runnable() {
                    @Override
                    public void run() {
                        //判断是否包含@，有则删除到@处
                        if (currentText.lastIndexOf("@") > 0) {
                            inputView.setText(currentText.substring(0, currentText.lastIndexOf("@")));
                            inputView.setSelection(currentText.substring(0, currentText.lastIndexOf("@")).length());
                        } else {
                            inputView.setText("");
                        }
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void onChooseCancel() {
    }

    @Override
    public boolean onLongClick(View v) {
        if(v == inputView){

        }
        return false;
    }

    /**
     * The request code is unpacked as follows: shifting left by 16 and then arithmetically right
     * by 24 leaves bits 8 to 15, and that value minus one is the action index. The low 8 bits go
     * to the action. Example: 0x0305 gives 3, so action 2 receives request code 5. A zero in bits
     * 8 to 15 means no action; if bit 15 is set the value comes out negative and is ignored, as is
     * any index past the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final int FRAGMENT_BITS = 16;
            final int FRAGMENT_MASK = 0xFF;
            int fragmentId = requestCode << FRAGMENT_BITS >> (FRAGMENT_BITS + 8);
            if (fragmentId == 0 || --fragmentId < 0 || fragmentId >= actions.size()) {
                return;
            }
            BaseAction action = actions.get(fragmentId);
            if(action != null){
                action.onActivityResult(requestCode & FRAGMENT_MASK, resultCode, data);
            }
        }
    }

    private void hideKeyboard(){
        closeSoftKeyboard(inputView);
    }

    private void showKeyboard(){
        openSoftKeyboard(inputView);
    }

    /**
     * When the keyboard appears, the emoji and more-actions panels are hidden and both toggle
     * flags cleared, so the next emoji click opens the panel instead of switching back to the
     * keyboard.
     */
    @Override
    protected void onSoftKeyboardPop(int keyboardHeight) {
        super.onSoftKeyboardPop(keyboardHeight);
        hideEmojiView();
        hideMediaView();
        //键盘弹出时重置表情、快捷回复的展示状态
        isEmojiShow = false;
        isReplyShow = false;
        ivEmoji.setText("\ue9de");
    }

    /**
     * Last height reported to the listener; notifications go out only when the height actually
     * changes, any positive height counting as open and zero as closed.
     */
    private int extAreaHeight = 0;
    @Override
    protected void extAreaHeightChanged(int currentHeight) {
        super.extAreaHeightChanged(currentHeight);
        if(extAreaHeight != currentHeight){
            extAreaHeight = currentHeight;
            if(onExtAreaStatusChangedListener!=null){
                if(currentHeight>0){
                    onExtAreaStatusChangedListener.onAreaStatusChanged(true);
                }else{
                    onExtAreaStatusChangedListener.onAreaStatusChanged(false);
                }
            }
        }
    }

    /**
     * 更多面板（额外的动作），首次展示时加载
     */
    private void showMediaView(){
        // Inflated once and added to the extra area, where ActionsPanel is set up with the action
        // list as it stands at that moment; later additions reach it through addExtendPanelAction.
        if(mediaView == null){
            mediaView = inflate(getContext(), R.layout.implus_layout_media_area, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llExtArea.addView(mediaView,params);
            ActionsPanel.getInstance().init(mediaView,actions);
        }
        if(mediaView.getVisibility() == GONE){
            mediaView.setVisibility(VISIBLE);
        }
    }

    private void hideMediaView(){
        if(mediaView!=null){
            if(mediaView.getVisibility() == VISIBLE){
                mediaView.setVisibility(GONE);
            }
        }
    }

    /**
     * emoji 表情展出栏目
     */
    private void showEmojiView(){
        // Acts as a toggle: a second call while the panel is on reopens the keyboard and restores
        // the icon instead of showing the panel.
        if(isEmojiShow){
            isEmojiShow = false;
            showKeyboard();
            ivEmoji.setText("\ue9de");
            LogTraceUtils.logKeyboardClick();
        }else{
            isEmojiShow = true;
            if(emojiView == null){
                long start = System.currentTimeMillis();
                L.d("start showEmojiView");
                emojiView = inflate(getContext(), R.layout.implus_layout_emoji_area, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llExtArea.addView(emojiView,params);
                RecyclerView indicatorRV = (RecyclerView)FindViewUtils.findView(emojiView,R.id.chat_emoji_category_indicator);
                EmotionViewPager viewPager = (EmotionViewPager)FindViewUtils.findView(emojiView,R.id.chat_emoji_pan);
                EmoLayout emoLayout = (EmoLayout)FindViewUtils.findView(emojiView,R.id.chat_emoji_layout);
                emoLayout.setOnEmojiEditListener(this);
                //初始化Emoji列表
                if(baseFragment!=null){
                    emoLayout.initView(baseFragment.getChildFragmentManager(),indicatorRV,viewPager,isSupportYouYou);
                }
                long end = System.currentTimeMillis();
                L.d("end showEmojiView, use time = "+(end-start));
            }
            if(emojiView.getVisibility() == GONE){
                emojiView.setVisibility(VISIBLE);
            }
            ivEmoji.setText("\ue9d8");
            LogTraceUtils.logEmojiClick();
        }
    }

    private void hideEmojiView(){
        isEmojiShow = false;
        ivEmoji.setText("\ue9de");
        if(emojiView!=null){
            if(emojiView.getVisibility() == VISIBLE){
                emojiView.setVisibility(GONE);
            }
        }
    }

    /**
     * 快捷回复列表
     */
    private void showReplyView(){
        // When the flag is already set, this call only clears it and leaves the reply view's
        // visibility as it is; hideReplyView is what actually hides the view.
        if(isReplyShow){
            isReplyShow = false;
        }else{
            isReplyShow = true;
            if(replyView == null){
                replyView = inflate(getContext(), R.layout.implus_layout_reply_area, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                llExtArea.addView(replyView,params);
                RecyclerView recyclerView = (RecyclerView) FindViewUtils.findView(replyView,R.id.rv_reply);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                replyAdapter = new QuickReplyListAdapter();
                replyAdapter.setItemClickListener(new QuickReplyListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String content) {
                        // Picking a quick reply sends it at once and collapses the bar.
                        onSendMessageListener.onSendText(content);
                        resetPosition();
                    }
                });
                recyclerView.setAdapter(replyAdapter);
            }
            if(replyView.getVisibility() == GONE){
                replyView.setVisibility(VISIBLE);
            }
        }
    }

    private void hideReplyView(){
        isReplyShow = false;
        if(replyView!=null){
            if(replyView.getVisibility() == VISIBLE){
                replyView.setVisibility(GONE);
            }
        }
    }

    private void showInputTipView(){
        if(llAIQuestionContainer == null){
            // ViewStub.inflate replaces the stub and the returned layout is already visible, so
            // only later calls need to set visibility.
            llAIQuestionContainer = (LinearLayout) viewStubInputTip.inflate();
            if(replyShowInDialog){
                TextView tvInputTip = (TextView) FindViewUtils.findView(llAIQuestionContainer,R.id.tv_input_tip);
                tvInputTip.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_about_quick_reply));
            }
            rvAIQuestionList = (RecyclerView)FindViewUtils.findView(llAIQuestionContainer,R.id.rv_input_tip);
            RecyclerViewDecoration decoration = new RecyclerViewDecoration();
            decoration.setSize(1);
            decoration.setPadding(DensityUtils.dp2px(getContext(),15));
            decoration.setColor(0xffdddddd);
            rvAIQuestionList.addItemDecoration(decoration);
            relateQAAdapter = new RelativeQAListAdapter(getContext());
            rvAIQuestionList.setLayoutManager(new LinearLayoutManager(getContext()));
            relateQAAdapter.setItemClickListener(new RelativeQAListAdapter.ItemClickListener() {
                @Override
                public void onClick(int position, AIQuestion qa) {
                    inputView.setText(qa.getQuestion());
                    inputView.setSelection(qa.getQuestion().length());
                    hideInputTipView();
                }
            });
            rvAIQuestionList.setAdapter(relateQAAdapter);
        }else{
            if(llAIQuestionContainer.getVisibility()!=VISIBLE){
                llAIQuestionContainer.setVisibility(VISIBLE);
            }
        }
    }

    private void hideInputTipView(){
        if(llAIQuestionContainer!= null){
            if(llAIQuestionContainer.getVisibility() == VISIBLE){
                llAIQuestionContainer.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onEmojiInput(ClassicEmojiItemInfo emojiItemInfo) {
        // The emoji text is inserted at the cursor; with no cursor (index -1) or the cursor at the
        // end it is appended, e.g. with index 3 in "hello" it becomes "hel" + emoji + "lo".
        String result = emojiItemInfo.getValue();
        if (inputView != null && StringUtils.isNotEmpty(result)) {
            int index = inputView.getSelectionStart();
            Editable editable = inputView.getEditableText();
            if (index < 0 || index >= editable.length()) {
                editable.append(result);
            } else {
                editable.insert(index, result);
            }
        }
    }

    @Override
    public void onDeleteClicked() {
        if (inputView != null) {
            EmoUtils.backspace(inputView);
        }
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Null or empty text is ignored, so this cannot be used to clear the input; the cursor is
     * placed after the new text.
     */
    public void setInputText(String text){
        if(!TextUtils.isEmpty(text) && inputView!=null){
            inputView.setText(text);
            inputView.setSelection(text.length());
        }

    }
    /**
     * Returns the raw, untrimmed text, or null when the input view does not exist.
     */
    public String getInputText(){
        return inputView == null ? null : inputView.getText().toString();
    }

    public void setReplyShowInDialog(boolean showInDialog) {
        this.replyShowInDialog = showInDialog;
    }

    private void showFastReplyInDialog() {
        // Fast-reply groups come from the agent service; on failure, or if no list is returned,
        // only a load-failed toast is shown.
        IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyGroup(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(StatusCode code, final List<FastReplyGroup> result, String message) {
                if(code == StatusCode.SUCCESS && result != null){
                    //快捷回复分组
                    List<FastReplyContent> commonFastRely = CommonFastReplyRecord.getInstance().queryFastReplyWithLimit(10);
                    if(commonFastRely!=null && commonFastRely.size()>0){
                        FastReplyGroup fastReplyGroup = new FastReplyGroup();
                        fastReplyGroup.setName(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_common));//常用
                        fastReplyGroup.setCustomerScripts(commonFastRely);
                        result.add(0,fastReplyGroup);
                    }
                    final FastReplySelectDialog dialog = new FastReplySelectDialog(getContext());
                    dialog.updateGroupDataList(result);
                    dialog.setChildItemClickListener(new FastReplySelectDialog.OnChildItemClickListener() {
                        @Override
                        public void onChildItemClick(final FastReplyContent replyContent) {
                            if(replyContent !=null){
                                // The chosen reply is inserted at the cursor, or appended the same
                                // way as emoji input, and the dialog closes before the choice is
                                // stored.
                                int index = inputView.getSelectionStart();
                                Editable editable = inputView.getEditableText();
                                if (index < 0 || index >= editable.length()) {
                                    editable.append(replyContent.getContent());
                                } else {
                                    editable.insert(index, replyContent.getContent());
                                }
                                dialog.dismiss();
                                // Storing the chosen reply and logging the click run on a
                                // background thread, so the stored record, which also feeds the
                                // "common" group, is written off the UI thread.
                                ThreadUtils.runOnBackgroundThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonFastReplyRecord.getInstance().insertFastReply(replyContent);
                                        LogTraceUtils.logFastReplyClick(replyContent);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSettingClick() {
                            if(baseFragment!=null){
                                // Opening the settings fragment is delayed by 300 on the UI thread
                                // while the dialog is dismissed right away; nothing happens when
                                // no base fragment has been set.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        baseFragment.addFragment(FastReplyGroupFragment.newInstance());
                                    }
                                },300);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }else{
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_load_failed));
                }
            }
        });
    }
}
