/*
 * Shows a file message as a card with the file name, a formatted size and a type icon chosen from
 * the extension. Tapping the card posts a FileMessageClickEvent carrying the bound message and the
 * right flag; long-press offers forwarding only. setData has to run before a tap means anything,
 * because the tap reads the message field that setData assigns.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.FileMessageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

/**
 * 多文件类型
 */
public class FileMessageHolder extends BaseMessageHolder<FileMessage> {
    private String localId;
    private TextView mFileName;
    private TextView mFileSize;
    private ImageView mFileTypeImg;
    private ProgressBar mFileUploading;
    /**
     * Set by setData and read by the click listener, so a tap reports the message currently bound
     * rather than one captured at construction.
     */
    private Message message;

    public FileMessageHolder(Context context, boolean mine) {
        super(context, mine);
        itemView.findViewById(R.id.file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right flag is the same one contentResId uses to pick the left or right
                // layout.
                FileMessageClickEvent event = new FileMessageClickEvent(message, right);
                EventBusManager.post(event);
            }
        });
        itemView.findViewById(R.id.file_layout).setOnLongClickListener(onPopWindowLongClickListener);

        mFileName = FindViewUtils.findView(itemView, R.id.file_name);
        mFileSize = FindViewUtils.findView(itemView, R.id.file_size);
        mFileTypeImg = FindViewUtils.findView(itemView, R.id.file_type_img);
        mFileUploading = FindViewUtils.findView(itemView, R.id.file_uploading);
    }

    @Override
    public void setData(Message message, FileMessage fileMessage, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, fileMessage, conversation, chatMembers);
        this.message = message;
        // Records the bound message's local id on each bind.
        localId = message.getLocalId();
        mFileName.setText(fileMessage.getFileName());
        mFileSize.setText(FileUtil.formatFileSize(fileMessage.getFileSize()));
        // The icon depends only on the file name, through FileUtil.getFileType and then
        // generateImg.
        int resID = generateImg(FileUtil.getFileType(fileMessage.getFileName()));
        if (resID != -1) {
            mFileTypeImg.setImageResource(resID);
        }
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_file_right : R.layout.implus_recycle_item_chat_file_left;
    }

    /**
     * Maps an extension to a drawable, ignoring case. For example, "DOCX" gives the word icon,
     * "xls" or "xlsx" the excel icon and "pdf" the pdf icon. Null, empty or any other type gives
     * the default image. The method is static, so it needs no holder instance.
     */
    public static int generateImg(String fileType) {
        int drawableResId;
        if (TextUtils.isEmpty(fileType)) {
            drawableResId = R.drawable.implus_image_default;
        } else {
            String type = fileType.toLowerCase();
            if (TextUtils.equals(type, "doc") || TextUtils.equals(type, "docx")) {
                drawableResId = R.drawable.implus_file_message_word;
            } else if (TextUtils.equals(type, "xls") || TextUtils.equals(type, "xlsx")) {
                drawableResId = R.drawable.implus_file_message_excel;
            } else if (TextUtils.equals(type, "pdf")) {
                drawableResId = R.drawable.implus_file_message_pdf;
            } else {
                drawableResId = R.drawable.implus_image_default;
            }
        }
        return drawableResId;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        return Arrays.asList(ChatMessageManager.PopActions.FORWARD);
    }

}
