/*
 * Panel action that opens the photo picker and sends each picked image to the current
 * conversation. onClick starts the picker with a request code tagged by the action index.
 * onActivityResult then turns the returned paths into one image message each.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.common.lib.logcat.L;
import android.content.Intent;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.widget.morepanel.RequestCode;
import com.ctrip.implus.kit.view.widget.photopicker.PhotoPicker;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;

import java.util.ArrayList;
import java.util.List;

public class AlbumAction extends BaseAction {

    public AlbumAction() {
        super(R.mipmap.implus_chat_media_pic, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_picture));
    }

    @Override
    public void onClick() {
        PhotoPicker.builder().form(getFragment()).start(makeRequestCode(RequestCode.CHOOSE_LOCAL_PIC));
        resetChatInputBar();

        LogTraceUtils.logImageClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.CHOOSE_LOCAL_PIC) {
            // The picker's result is read as a list of file paths from the returned intent.
            ArrayList<String> mSelected = (ArrayList<String>) PhotoPicker.obtainPathResult(data);
            handlePictures(mSelected);
        }
    }

    /**
     * 处理图片
     */
    private void handlePictures(List<String> paths) {
        // A cancelled or empty pick sends nothing.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            // The picked file path serves as both the image and its thumbnail.
            sendImageMessage(path, path);
        }
    }

    /**
     * 发送图片
     */
    private void sendImageMessage(String picPath, String thumbPicPath) {
        try {
            // getConversation throws a RuntimeException when no container is set; only
            // MessageException is caught here, which is logged and the image is dropped.
            Message imageMessage = MessageBuilder.creatImageMessage(getConversation().getType(), getConversation().getPartnerId(), picPath);
            ImageMessage imageMessageContent = (ImageMessage) imageMessage.getContent();
            imageMessageContent.setThumbPath(thumbPicPath);
            sendMessage(imageMessage);
        } catch (MessageException e) {
            L.exception(e);
        }
    }

}
