/*
 * Panel action that lets the user pick an office document or PDF and sends it to the current
 * conversation as a file message. After storage permission is granted it opens a document picker.
 * The result is resolved to a file path and checked for a sendable type and a size limit. It is
 * then shown in a confirmation dialog with the file and the receiver. Confirming sends right away,
 * except on a network that is up but not Wi-Fi, where a second dialog about the upload asks again
 * first.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.Manifest;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.dialog.MultiContentDialog;
import com.ctrip.implus.kit.view.widget.morepanel.RequestCode;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.NetworkUtil;

import java.util.List;

public class FileAction extends BaseAction {

    private static final String STOARGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public FileAction() {
        super(R.mipmap.implus_chat_media_file, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file));
    }

    @Override
    public void onClick() {
        PermissionUtils.obtainRequest(ContextHolder.getContext())
                .permission(STOARGE_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> data) {
                        // The toast appears only when storage permission is among the refused
                        // ones.
                        if (data != null && data.contains(STOARGE_PERMISSION)) {
                            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_permission_died));
                        }
                    }
                }).onGranted(new PermissionResult<List<String>>() {
            @Override
            public void onResult(List<String> data) {
                // The picker opens only when storage permission is in the granted list.
                if (data != null && data.contains(STOARGE_PERMISSION)) {
                    chooseFile();
                    resetChatInputBar();
                }
            }
        }).request();

        // Logged on each click, whatever the permission outcome.
        LogTraceUtils.logFileClick();
    }

    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes =
                {"application/msword", // .doc
                        "application/vnd.ms-excel",
                        "application/pdf",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" // .xlsx
                };
        // KitKat and later accept a list of MIME types through EXTRA_MIME_TYPES, so the type stays
        // the wildcard and the extra narrows the choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            // Older versions get the types joined by |, and the trailing | is cut off: two types a
            // and b give a|b| and then a|b.
            String mimetypesStr = "";
            for (String mimeType : mimeTypes) {
                mimetypesStr += mimeType + "|";
            }
            intent.setType(mimetypesStr.substring(0, mimetypesStr.length() - 1));
        }
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Checking for a handler first avoids the ActivityNotFoundException that starting an
        // activity throws when no app can take the intent; the user sees a toast instead.
        List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null && infos.size() > 0) {
            getFragment().startActivityForResult(intent, makeRequestCode(RequestCode.CHOOSE_LOCAL_FILE));
        } else {
            ToastUtils.showShortToast(getActivity(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_no_app));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored; the chosen content URI is turned into a file path for
        // the type check, size check and send.
        if (requestCode == RequestCode.CHOOSE_LOCAL_FILE && data != null) {

            Uri uri = data.getData();
            String path = FileUtil.getPathFromContentUri(getActivity(), uri);

            //type
            String type = FileUtil.getFileType(path);
            if (!FileUtil.canSendFile(type)) {
                ToastUtils.showShortToast(getActivity(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_type_not_support_tip));
            } else {
                handleFile(path);
            }
        }
    }

    /**
     * 处理文件
     */
    private void handleFile(final String path) {

        long fileSize = FileUtil.getFileSize(path);
        // The limit is 30600 * 1024 = 31,334,400 bytes; a file of exactly that size still passes.
        if (fileSize > 30600 * 1024) {
            ToastUtils.showShortToast(getFragment().getContext(),
                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file_size_limit_tip));
            return;
        }
        final Conversation conversation = getConversation();
        final String fileName = FileUtil.getFileNameWithSuffix(path);

            /*
             * 弹窗 响应事件
             */
        MultiContentDialog.MultiContentModel model = new MultiContentDialog.MultiContentModel();
        model.isMultiLayout = true; //文件为多行显示
        model.contentText = fileName;
        model.fileSize = fileSize;
        model.contentType = "[" + SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_file) + "]";
        model.okText = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_send);
        // A missing conversation leaves the dialog with an empty avatar and name and marks it as
        // not a group.
        model.avatar = conversation != null ? conversation.getAvatarUrl() : "";
        model.receiverName = conversation != null ? conversation.getTitle() : "";
        model.isGroupChat = conversation != null && conversation.getType() == ConversationType.GROUP;

        MultiContentDialog.showActionDialog(getActivity(), model, new MultiContentDialog.MultiDialogCallback() {
            @Override
            public void onCanceled() {

            }

            @Override
            public void onProceed() {
                // The second confirmation appears only when a network is available and its class
                // is not Wi-Fi. On Wi-Fi, and also when no network is reported, the file is sent
                // at once.
                if (NetworkUtil.isNetAvailable(getFragment().getContext()) && NetworkUtil.getNetworkClassByType(getFragment().getContext()) != ConnectivityManager.TYPE_WIFI) {
                    MultiContentDialog.showNetConfirmDialog(getActivity(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_uploads_remind), new MultiContentDialog.MultiDialogCallback() {
                        @Override
                        public void onCanceled() {
                        }

                        @Override
                        public void onProceed() {
                            sendFileMessage(fileName, fileSize, path);
                        }
                    });
                } else {
                    sendFileMessage(fileName, fileSize, path);
                }
            }
        });
    }

    /**
     * 发送文件消息
     */
    private void sendFileMessage(String fileName, long fileSize, String filePath) {
        try {
            Conversation conversation = getConversation();
            // The conversation is read again at send time; if it is gone by then, nothing is sent
            // and nothing is shown.
            if (conversation == null) {
                return;
            }
            Message fileMessage = MessageBuilder.creatFileMessage(conversation.getType(), conversation.getPartnerId(), fileName, fileSize, filePath);
            sendMessage(fileMessage);
        } catch (MessageException e) {
            L.exception(e);
        }
    }

}
