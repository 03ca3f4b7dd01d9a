/*
 * Renders a five-icon rating card inside a chat notice and turns a tap on any icon into a rating
 * event. The constructor looks up the title and the five score icons once. setData fills in the
 * localized title and rebinds every icon to the message now shown. onItemClick wraps that message
 * and the chosen score in a CommentMessageClickEvent and hands it to
 * EventBusManager.postOnUiThread. The holder keeps no rating state of its own.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.CommentMessageClickEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * 提交服务评分
 */
public class CommentMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {
    /**
     * Its text comes from a localized string resource, not from the message content.
     */
    private TextView tvTitle;
    /**
     * Score icons in order: very bad posts 1, bad 2, general 3, good 4 and very good 5.
     */
    private ImageView ivScoreVeryBad;
    private ImageView ivScoreBad;
    private ImageView ivScoreGeneral;
    private ImageView ivScoreGood;
    private ImageView ivScoreVeryGood;

    public CommentMessageHolder(Context context) {
        super(context);
        tvTitle = FindViewUtils.findView(itemView, R.id.tv_comment_title);
        ivScoreVeryBad = FindViewUtils.findView(itemView, R.id.score_very_bad_img);
        ivScoreBad = FindViewUtils.findView(itemView, R.id.score_bad_img);
        ivScoreGeneral = FindViewUtils.findView(itemView, R.id.score_general_img);
        ivScoreGood = FindViewUtils.findView(itemView, R.id.score_good_img);
        ivScoreVeryGood = FindViewUtils.findView(itemView, R.id.score_very_good_img);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_comment;
    }

    /**
     * Listeners are rebuilt on each bind because each one captures this call's message parameter,
     * so a recycled holder reports the rating against the message it now shows. Content,
     * conversation and members are not read, and the base setData is not called.
     */
    @Override
    public void setData(final Message message, CustomSystemMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        String title = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_review_my_service);
        tvTitle.setText(title);

        ivScoreVeryBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(message, 1);
            }
        });

        ivScoreBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(message, 2);
            }
        });

        ivScoreGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(message, 3);
            }
        });

        ivScoreGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(message, 4);
            }
        });

        ivScoreVeryGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(message, 5);
            }
        });
    }

    /**
     * The score is passed through unchanged, so its 1 to 5 range is set only by the five listeners
     * above.
     */
    private void onItemClick(Message message, int score) {
        CommentMessageClickEvent event = new CommentMessageClickEvent(message, score);
        EventBusManager.postOnUiThread(event);
    }
}
