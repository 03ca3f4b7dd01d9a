/*
 * Shows a queue notification card. setData copies the title and content strings from the "ext"
 * object of the custom message's JSON into two text views. An exit-queue link posts a
 * DropOutManualEvent through EventBusManager and is enabled only for conversations whose direction
 * is B2O or O2B.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.DropOutManualEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;

import java.util.List;

/**
 * 排队通知消息
 */
//系统
public class QueueMessageHolder extends BaseNoticeMessageHolder<CustomMessage> {
    /**
     * 排队标题
     */
    private TextView tvQueueTitle;
    /**
     * 排队提升内容
     */
    private TextView tvQueueContent;
    /**
     * 退出排队
     */
    private TextView tvExitQueue;

    /**
     * Looks up the three text views in the queue card layout.
     */
    public QueueMessageHolder(Context context) {
        super(context);
        tvQueueTitle = (TextView) FindViewUtils.findView(itemView, R.id.tv_wait_title);
        tvQueueContent = (TextView) FindViewUtils.findView(itemView, R.id.tv_wait_content);
        tvExitQueue = (TextView) FindViewUtils.findView(itemView, R.id.tv_exit_queue);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_queue_card;
    }

    /**
     * 解析排队通知消息
     * <p>
     * {
     * "ext" : {
     * "content" : "排队中前方有10人，预计5分钟后接入，请耐心等待哦~",
     * "title" : "温馨提示"
     * }
     * }
     * 同时控制退出排队显隐
     *
     * @param message     消息
     * @param msg         自定义消息体
     * @param conversation  会话
     */
    @Override
    public void setData(Message message, CustomMessage msg, Conversation conversation, List<GroupMember> members) {
        String msgContent = msg.getContent();
        JSONObject jsonObject = JSON.parseObject(msgContent);
        if (jsonObject != null && jsonObject.containsKey("ext")) {
            JSONObject jsonObjectExt = jsonObject.getJSONObject("ext");
            // Both fields are set only when "ext" has a "content" key, so a title without content
            // is not applied. A missing key leaves whatever text the view already holds.
            if (jsonObjectExt != null && jsonObjectExt.containsKey("content")) {
                if (jsonObjectExt.containsKey("title")) {
                    String title = jsonObjectExt.getString("title");
                    tvQueueTitle.setText(title);
                }
                if (jsonObjectExt.containsKey("content")) {
                    String content = jsonObjectExt.getString("content");
                    tvQueueContent.setText(content);
                }
            }
        }

        // The listener is set again on every bind. The event carries no data about the message or
        // conversation.
        tvExitQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击退出排队
                EventBusManager.post(new DropOutManualEvent());
            }
        });
        // B2O and O2B conversations get an enabled link with darker text. Any other direction
        // disables it and uses lighter text, and a disabled view does not deliver clicks.
        if (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.O2B) {
            tvExitQueue.setEnabled(true);
            tvExitQueue.setTextColor(Color.parseColor("#111111"));
        } else {
            tvExitQueue.setEnabled(false);
            tvExitQueue.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }
}
