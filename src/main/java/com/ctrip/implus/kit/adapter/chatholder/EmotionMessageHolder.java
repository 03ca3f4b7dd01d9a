/*
 * Renders a sticker message. setData resets the image to a placeholder, then reads the sticker
 * name, type and description from the content's JSON "ext" object. It shows the gif either from a
 * local file or from its URL. Long-press offers forwarding only, and taps go to the base class's
 * click handling through this holder.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.permission.PermissionUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.ctrip.implus.kit.view.widget.emoji.GifEmotionItemInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionMessageHolder extends BaseMessageHolder<CustomMessage> {
    private IMGifImageView emotionImageView;
    /**
     * Holds the message last bound by setData.
     */
    private Message message;

    private static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    public EmotionMessageHolder(Context context, boolean mine) {
        super(context, mine);
        emotionImageView = FindViewUtils.findView(itemView, R.id.chat_emoji_img);
        emotionImageView.setOnClickListener(this);
        emotionImageView.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(final Message message, CustomMessage messageContent, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, messageContent, conversation, chatMembers);
        this.message = message;

        // The placeholder is set first so that a recycled view never keeps the previous sticker.
        // It stays in place when ext is missing, when name or type is empty, or when the JSON
        // fails to parse and the exception is only printed.
        try {
            Drawable drawable = emotionImageView.getContext().getResources().getDrawable(R.drawable.implus_image_default);
            emotionImageView.setImageDrawable(drawable);
            JSONObject jsonObject = new JSONObject(messageContent.getContent());
            JSONObject extObject = jsonObject.optJSONObject("ext");
            if (extObject == null) {
                return;
            }
            String name = extObject.optString("emotionName");
            String type = extObject.optString("emotionType");
            String des=extObject.optString("emotionDes");
            // Name and type must both be non-empty. The description may be empty, since optString
            // returns an empty string for a missing key.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                GifEmotionItemInfo gifInfo = new GifEmotionItemInfo(name, des, type);

                // use the local gif only when it exists and storage may be read
                boolean hasStoragePermission = PermissionUtils.obtainChecker(mContext).hasPermission(STORAGE_PERMISSION);
                if (FileUtil.isFileExist(gifInfo.getGifPath()) && hasStoragePermission) {
                    emotionImageView.showImage(gifInfo.getGifPath());
                } else
                    IMImageLoaderUtil.displayGifImage(gifInfo.getGifUrl(), emotionImageView);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This override only defers to the base class; the constructor registers this holder as the
     * image's click listener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_emoji_right : R.layout.implus_recycle_item_chat_emoji_left;
    }
}
