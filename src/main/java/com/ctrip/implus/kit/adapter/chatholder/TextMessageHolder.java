/*
 * Binds a text chat message into a left or right bubble, with an optional translation panel below
 * it. The panel is driven by a TranslateMsgModel that fastjson parses from the message's ext JSON.
 * setData renders the text, then uses the model's status to pick a panel state: translating,
 * failed with or without a clickable retry, or a result with thumbs-up and thumbs-down feedback.
 * The bound message is kept in a field so the retry link and feedback buttons act on it later.
 * Feedback rewrites the message content with the updated model and posts an
 * ActionTranslateMessageEvent. The panel visibility set while binding also decides whether the
 * long-press menu offers translation.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.TranslateMsgModel;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageHolder extends BaseMessageHolder<TextMessage> {
    /**
     * Widest the text bubble may grow, in pixels. It is static, so it is computed once and shared
     * by every holder, and zero means not yet computed.
     */
    private static int maxWidth = 0;
    private Context context;
    protected TextView messageText;
    private String bizType;
    /**
     * Message from the latest setData call. The retry span, the feedback buttons and
     * processFeedBackClick read it when clicked, not when bound.
     */
    private Message message;

    public TextMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        this.context = context;
        messageText = FindViewUtils.findView(itemView, R.id.chat_text);
        // Long-pressing the text opens the inherited pop-up menu, whose entries come from
        // getPopActions.
        messageText.setOnLongClickListener(onPopWindowLongClickListener);
        translateContainer = FindViewUtils.findView(itemView, R.id.ll_translate);
        translateLoading = FindViewUtils.findView(itemView, R.id.translate_progressBar);
        translateFailed = FindViewUtils.findView(itemView, R.id.iv_failed_warn);
        translateTip = FindViewUtils.findView(itemView, R.id.tv_translate_tip);
        translateTipContainer = FindViewUtils.findView(itemView, R.id.ll_translate_tip);
        translateResult = FindViewUtils.findView(itemView, R.id.tv_translate_result);
        translateResultContainer = FindViewUtils.findView(itemView, R.id.rl_translate_result);
        ivGood = FindViewUtils.findView(itemView, R.id.iv_good);
        ivBad = FindViewUtils.findView(itemView, R.id.iv_bad);
        sourceView = FindViewUtils.findView(itemView, R.id.tv_source);
        // Example: a 1080px-wide screen at density 3 gives 1080 - 330 = 750px. A non-positive
        // result leaves the text without a max width.
        if (maxWidth == 0) {
            maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(context, 110);
        }
        if (maxWidth > 0) {
            messageText.setMaxWidth(maxWidth);
        }
    }

    @Override
    public void setData(Message message, TextMessage textMessage, Conversation conversation, List<GroupMember> groupMembers) {
        super.setData(message, textMessage, conversation, groupMembers);
        if (conversation != null) {
            bizType = conversation.getBizType();
        }
        this.message = message;
        URLUtils.changeHttpOrTelURLView(messageText, textMessage.getText(), right);
        //消息翻译功能初始化入口
        String ext = textMessage.getExt();
        // An empty ext, or one fastjson turns into null, hides the whole panel. Otherwise the
        // parsed model's status selects which view is shown.
        if (!TextUtils.isEmpty(ext)) {
            final TranslateMsgModel translateMsgModel = JSON.parseObject(ext, TranslateMsgModel.class);
            if (translateMsgModel != null) {
                translateContainer.setVisibility(View.VISIBLE);
                // Any status other than the four checked shows the container but leaves its
                // sub-views as an earlier bind left them.
                if (translateMsgModel.getTranslateStatus() == TranslateMsgModel.TRANSLATING) {
                    showTranslatingView();
                } else if (translateMsgModel.getTranslateStatus() == TranslateMsgModel.TRANSLATE_FAILED) {
                    // Passing a SpannableString here, rather than the plain String used for the
                    // no-result case, is what makes showTranslateFailedView attach the clickable
                    // retry span.
                    SpannableString spannableString = new SpannableString(SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_click_retry));
                    showTranslateFailedView(spannableString);
                } else if (translateMsgModel.getTranslateStatus() == TranslateMsgModel.TRANSLATE_NO_RESULT) {
                    showTranslateFailedView(SharkI18NManager.getInstance().getI18NString(context,R.string.key_implus_translate_no_result));
                } else if (translateMsgModel.getTranslateStatus() == TranslateMsgModel.TRANSLATE_SUCCESS) {
                    showTranslateSuccessView(translateMsgModel);
                }
            } else {
                translateContainer.setVisibility(View.GONE);
            }
        } else {
            translateContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Translate is offered only while the panel is hidden and the conversation's bizType
        // supports it. A message that is already translating, failed or translated gets just copy
        // and forward. This relies on setData having run first to set both visibility and bizType.
        if (translateContainer != null && translateContainer.getVisibility() == View.GONE && IMPlusSettingManager.getInstance().isSupportTranslate(bizType)) {
            return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD, ChatMessageManager.PopActions.TRANSLATE);
        } else {
            return Arrays.asList(ChatMessageManager.PopActions.COPY, ChatMessageManager.PopActions.FORWARD);
        }
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_text_right : R.layout.implus_recycle_item_chat_text_left;
    }

    /**
     * 消息翻译展示部分
     */
    private LinearLayout translateContainer; //整个消息翻译区域
    private ProgressBar translateLoading;    //翻译loading区域
    private IconFontView translateFailed; //翻译失败区域
    private TextView translateTip;           //翻译提示区域（翻译中，翻译出错等相关提醒区域）
    private LinearLayout translateTipContainer;//卡片区域
    private TextView translateResult;        //翻译结果
    private RelativeLayout translateResultContainer;//翻译结果
    private ImageView ivGood;//赞
    private ImageView ivBad;//踩
    private TextView sourceView;
    /**
     * Loading state: shows the tip row with the spinner and the translating text, and hides the
     * result.
     */
    private void showTranslatingView() {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.VISIBLE);
        translateFailed.setVisibility(View.GONE);
        translateTip.setText(SharkI18NManager.getInstance().getI18NString(context,R.string.key_implus_translating));
        translateResultContainer.setVisibility(View.GONE);
    }

    /**
     * The runtime type of tip chooses the layout. A SpannableString becomes a clickable retry link
     * after the localized failed label, while any other CharSequence is shown alone with no link.
     */
    private void showTranslateFailedView(CharSequence tip) {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.GONE);
        translateFailed.setVisibility(View.VISIBLE);
        if (tip instanceof SpannableString) {
            // The span covers characters 0 to 3 of the retry text, gives them a fixed color and no
            // underline. LinkMovementMethod, set below, is needed for taps on the span to reach
            // onClick.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#2C7AFF"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Requests translation again for the message bound at click time. It posts
                    // with false, whereas processFeedBackClick posts with true.
                    EventBusManager.postOnUiThread(new ActionTranslateMessageEvent(message, false));
                }
            };
            ((SpannableString) tip).setSpan(clickableSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            translateTip.setText(SharkI18NManager.getInstance().getI18NString(context,R.string.key_implus_translate_failed));
            translateTip.append("   ");
            translateTip.append(tip);
            translateTip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            translateTip.setText(tip);
        }
        translateResultContainer.setVisibility(View.GONE);
    }

    private void showTranslateSuccessView(final TranslateMsgModel translateMsgModel) {
        translateTipContainer.setVisibility(View.GONE);
        translateResultContainer.setVisibility(View.VISIBLE);
        sourceView.setText(translateMsgModel.getSource());
        // Sizes the panel from the text bubble, with 180dp as the lower bound.
        adjustResultContainerWidth(180);
        // Both icons are reset to normal first because the holder is reused. If feedback was
        // already given, the chosen icon is then selected and both buttons are made unclickable.
        ivGood.setImageResource(R.drawable.implus_icon_good_normal);
        ivBad.setImageResource(R.drawable.implus_icon_bad_normal);
        if (translateMsgModel.isFeedBack()) {
            ivGood.setClickable(false);
            ivBad.setClickable(false);
            // When feedback was given, isGood false means the thumbs-down was chosen.
            if (translateMsgModel.isGood()) {
                ivGood.setImageResource(R.drawable.implus_icon_good_selected);
            } else {
                ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
            }
        } else {
            ivGood.setClickable(true);
            ivBad.setClickable(true);
            ivGood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking the captured model stops a second tap on either button from sending
                    // feedback again. The flag is set before anything else happens.
                    if (!translateMsgModel.isFeedBack()) {
                        translateMsgModel.setFeedBack(true);
                        ivGood.setImageResource(R.drawable.implus_icon_good_selected);
                        processFeedBackClick(true);
                        LogTraceUtils.logTranslateGoodClick(message, translateMsgModel.getTranslateResult(), translateMsgModel.getSource());
                    }
                }
            });
            ivBad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!translateMsgModel.isFeedBack()) {
                        translateMsgModel.setFeedBack(true);
                        processFeedBackClick(false);
                        ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
                        LogTraceUtils.logTranslateBadClick(message, translateMsgModel.getTranslateResult(), translateMsgModel.getSource());
                    }
                }
            });
        }
        translateResult.setText(translateMsgModel.getTranslateResult());
    }

    /**
     * measure(0,0) measures the text with unspecified specs, giving its natural width, and the
     * panel width is clamped between minWidth dp and maxWidth. Example at density 3 with maxWidth
     * 750: 180dp is 540px, so a 300px text gives 540, a 600px text gives 600 and a 900px text
     * gives 750.
     */
    private void adjustResultContainerWidth(float minWidth){
        messageText.measure(0,0);
        if(messageText.getMeasuredWidth()<DensityUtils.dp2px(context,minWidth)){
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(context,minWidth),LinearLayout.LayoutParams.WRAP_CONTENT));
        }else if(messageText.getMeasuredWidth()>maxWidth){
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(maxWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        }else {
            translateContainer.setLayoutParams(new LinearLayout.LayoutParams(messageText.getMeasuredWidth(),LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 翻译反馈处理逻辑
     */
    private void processFeedBackClick(boolean isGood) {
        ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(context,R.string.key_implus_translate_feedback_thanks));
        // Re-parses ext from the stored message instead of reusing the clicked model, then sets
        // feedBack and good. It rebuilds the content JSON from the original text plus the updated
        // ext, so the choice is kept in the message itself.
        TextMessage textMessage = (TextMessage) message.getContent();
        String ext = textMessage.getExt();
        // With an empty ext, only the thanks toast is shown: nothing is rewritten and no event is
        // posted.
        if (!TextUtils.isEmpty(ext)) {
            TranslateMsgModel translateMsgModel = JSON.parseObject(ext, TranslateMsgModel.class);
            translateMsgModel.setFeedBack(true);
            translateMsgModel.setGood(isGood);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", textMessage.getText());
                jsonObject.put("ext", JSON.toJSON(translateMsgModel));
                textMessage.setContent(jsonObject.toString());
                message.setContent(textMessage);
            } catch (JSONException e) {
                // On a JSON failure the content stays unchanged, but the event below is still
                // posted.
                e.printStackTrace();
            }
            //处理刷新视图UI
            EventBusManager.postOnUiThread(new ActionTranslateMessageEvent(message, true));
        }
    }

}
