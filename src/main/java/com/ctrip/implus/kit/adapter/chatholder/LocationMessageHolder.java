/*
 * Shows a location message as a map thumbnail with an address line. setData stores the message,
 * writes the address through displayAddress and loads the thumbnail from its URL when one is set.
 * A tap on the image posts a LocationMessageClickEvent built from the bound message's content, and
 * long-press offers forwarding only.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.LocationMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class LocationMessageHolder extends BaseMessageHolder<LocationMessage> {
    private ImageView ivImage;
    private TextView ivTitle;
    private Message message;

    public LocationMessageHolder(Context context, boolean mine) {
        super(context, mine);
        ivImage = FindViewUtils.findView(itemView, R.id.chat_location_image);
        ivTitle = FindViewUtils.findView(itemView, R.id.chat_location_address);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the message field at tap time, so setData must have run first. The cast
                // expects a LocationMessage, which matches setData's typed content parameter.
                LocationMessageClickEvent event = new LocationMessageClickEvent((LocationMessage) message.getContent());
                EventBusManager.postOnUiThread(event);
            }
        });
        ivImage.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(Message message, LocationMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, content, conversation, chatMembers);
        this.message = message;
        displayAddress(content);

        final String filePath = content.getThumburl();

        // With an empty thumbnail URL, the image view is left as it was.
        if (StringUtils.isNotEmpty(filePath)) {
            IMImageLoaderUtil.displayImage(filePath, ivImage, R.drawable.implus_image_default);
        }
    }

    /**
     * Prefers poiname, then address. For example, an empty poiname with address "Main St" shows
     * "Main St". When both are empty, the line is made INVISIBLE, which hides it but keeps its
     * space in the layout.
     */
    private void displayAddress(LocationMessage messageContent) {
        String address = messageContent.getPoiname();
        if (StringUtils.isEmpty(address)) {
            address = messageContent.getAddress();
        }
        if (StringUtils.isEmpty(address)) {
            ivTitle.setVisibility(View.INVISIBLE);
        } else {
            ivTitle.setVisibility(View.VISIBLE);
            ivTitle.setText(address);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_location_right : R.layout.implus_recycle_item_chat_location_left;
    }
}
