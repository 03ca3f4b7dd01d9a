/*
 * Shows an image message sized to a thumbnail box and loads it from the best local or remote
 * source. setData stores the message, picks a display path with getImagePath, sizes the view with
 * setImageSize and only then starts loading; when no path is found, nothing is resized or loaded.
 * A tap posts an ImageMessageClickEvent with the message and the image view, and long-press offers
 * forwarding only.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ImageMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.view.widget.OverlayImageView;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageMessageHolder extends BaseMessageHolder<ImageMessage> {
    private OverlayImageView ivImage;
    private Message message;

    public ImageMessageHolder(Context context, boolean mine) {
        super(context, mine);
        ivImage = FindViewUtils.findView(itemView, R.id.chat_message_image);
        ivImage.setOnLongClickListener(onPopWindowLongClickListener);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view itself goes into the event, together with the message last
                // bound.
                ImageMessageClickEvent event = new ImageMessageClickEvent(message, ivImage);
                EventBusManager.postOnUiThread(event);
            }
        });
    }

    @Override
    public void setData(Message message, ImageMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, content, conversation, chatMembers);
        // This must be set before setImageSize runs, because setImageSize reads the thumbnail size
        // from this.message.
        this.message = message;
        String displayPath = getImagePath(content.getImagePath(), content.getImageUrl(), content.getThumbPath(), content.getThumbUrl(), message.getMessageFromId());

        if (StringUtils.isNotEmpty(displayPath)) {
            setImageSize(displayPath);
            IMImageLoaderUtil.displayImage(displayPath, ivImage, R.drawable.implus_image_default);
        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_image_right : R.layout.implus_recycle_item_chat_image_left;
    }

    // prefers the sender's local file, then the disk cache, then the local thumbnail, else the thumbnail url
    private String getImagePath(String imagePath, String imageUrl, String thumbPath, String thumbUrl, String senderUID) {
        final String currentUid = IMPlusAccountManager.getInstance().getUid();
        String displayPath = thumbUrl;

        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(senderUID) && (senderUID.equalsIgnoreCase(currentUid))) {
            File file = new File(imagePath);
            if (file.exists()) {
                displayPath = imagePath;
                return displayPath;
            }
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            File file = IMImageLoaderUtil.getDiskCache(imageUrl);
            if (file != null && file.exists()) {
                displayPath = file.getAbsolutePath();
                return displayPath;
            }
        }

        if (!TextUtils.isEmpty(senderUID) && senderUID.equalsIgnoreCase(currentUid) && !TextUtils.isEmpty(thumbPath)) {
            File file = new File(thumbPath);
            if (file.exists()) {
                displayPath = thumbPath;
                return displayPath;
            }
        }
        return displayPath;
    }

    private void setImageSize(String path) {
        // decodeBound reads width and height from the file at path. When it returns null, or when
        // path is a URL, the thumbnail width and height stored in the message are used instead.
        // Either pair is then scaled by getThumbnailDisplaySize.
        int[] wh = ImageUtil.decodeBound(new File(path));

        if (wh == null || path.startsWith("http") || path.startsWith("https")) {
            ImageMessage messageContent = (ImageMessage) message.getContent();
            wh = new int[]{messageContent.getThumbWidth(), messageContent.getThumbHeight()};
        }

        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(wh[0], wh[1]);
        setLayoutParams(imageSize.width, imageSize.height);
    }

    private void setLayoutParams(int width, int height) {
        // Changes the existing params and sets them back, so the view picks up the new width and
        // height.
        ViewGroup.LayoutParams maskParams = ivImage.getLayoutParams();
        maskParams.width = width;
        maskParams.height = height;
        ivImage.setLayoutParams(maskParams);
    }
}
