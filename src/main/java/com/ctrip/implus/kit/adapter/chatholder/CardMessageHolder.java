/*
 * Shows a card message with a title, a description and an image loaded from its URL, with a
 * placeholder until it loads. A click on the card body or the image opens the card's click URL as
 * a web page titled with the card title. Long press uses the base popup listener, and the popup
 * offers forwarding.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

public class CardMessageHolder extends BaseMessageHolder<CardMessage> {

    TextView tvTitle;
    ImageView ivCardImage;
    TextView tvContent;
    View content;

    public CardMessageHolder(Context context, boolean right) {
        super(context, right);
        tvTitle = (TextView) itemView.findViewById(R.id.chat_mix_msg_title);
        ivCardImage = (ImageView) itemView.findViewById(R.id.chat_message_miximage);
        tvContent = (TextView) itemView.findViewById(R.id.chat_mix_msg_desc);
        content = itemView.findViewById(R.id.content);
    }
    /**
     * Kept from setData so that onClick opens the card bound last.
     */
    CardMessage messageContent;
    @Override
    public void setData(Message message, CardMessage messageContent, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, messageContent, conversation, chatMembers);
        tvTitle.setText(messageContent.getTitle());
        tvContent.setText(messageContent.getContent());
        IMImageLoaderUtil.displayImage(messageContent.getImageUrl(), ivCardImage, R.drawable
                .implus_image_default);
        this.messageContent = messageContent;
        content.setOnClickListener(this);
        ivCardImage.setOnClickListener(this);
        //实现长按响应
        content.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void onClick(View v) {
        // The body and the image act alike. Clicks on other views go to the base class.
        if (content == v) {
            URLHandler.getInstance().openH5Url(itemView.getContext(), messageContent
                    .getClickUrl(), messageContent.getTitle());
        } else if (v == ivCardImage) {
            URLHandler.getInstance().openH5Url(itemView.getContext(), messageContent
                    .getClickUrl(), messageContent.getTitle());
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // The only popup action this card offers is forwarding.
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    protected int contentResId() {
        // Picks the right- or left-aligned card layout.
        return this.right ? R.layout.implus_recycle_item_chat_card_right : R.layout.implus_recycle_item_chat_card_left;
    }
}
