/*
 * Shows a prompt notice from a custom message whose content is JSON with an optional "title" and
 * an "ext.content" text, parsed with fastjson. Any parse failure is treated as having no JSON, so
 * the title falls back to the layout's text and the content view is not written.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class PromptMessageHolder extends BaseNoticeMessageHolder<CustomMessage> {

    private TextView tvPromptTitle;
    private TextView tvPromptContent;
    /**
     * Title text from the inflated layout, read once in the constructor so that every bind can
     * restore it before applying the message's own title.
     */
    private CharSequence defaultPromptTitle;

    public PromptMessageHolder(Context contasxt) {
        super(contasxt);
        tvPromptTitle = (TextView) FindViewUtils.findView(itemView, R.id.tv_prompt_title);
        tvPromptContent = (TextView) FindViewUtils.findView(itemView, R.id.tv_prompt_content);
        defaultPromptTitle = tvPromptTitle.getText();
    }


    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_prompt;
    }

    @Override
    public void setData(Message msg, CustomMessage msgContent, Conversation conversation, List<GroupMember> chatMembers) {

        String strMsgContent = msgContent.getContent();

        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(strMsgContent);
        } catch (Exception e) {
            jsonObject = null;
        }
        // An absent or empty title shows the layout's default title text.
        tvPromptTitle.setText(defaultPromptTitle);
        if (jsonObject != null && jsonObject.containsKey("title")) {
            String title = jsonObject.getString("title");
            if (StringUtils.isNotEmpty(title)) {
                tvPromptTitle.setText(title);
            }
        }

        // The content view is written only when "ext" is present as an object with a "content"
        // key; otherwise it keeps whatever text it already had.
        if (jsonObject != null && jsonObject.containsKey("ext")) {
            JSONObject jsonObjectExt = jsonObject.getJSONObject("ext");

            if (jsonObjectExt != null && jsonObjectExt.containsKey("content")) {
                String content = jsonObjectExt.getString("content");
                tvPromptContent.setText(content);
            }

        }


    }

}
