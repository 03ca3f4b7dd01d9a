/*
 * Panel action that takes a photo with the system camera and sends it to the current conversation
 * as an image message. onClick asks for camera and storage permission. Only when both are granted
 * does it name a file in the public Pictures directory and start the camera with that file as
 * output. The file name is kept in a field so onActivityResult can find the photo again, write a
 * smaller copy beside it and send that copy.
 */
package com.ctrip.implus.kit.view.widget.morepanel.actions;

import android.Manifest;
import android.common.lib.logcat.L;
import android.common.lib.permission.PermissionResult;
import android.common.lib.permission.PermissionUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.morepanel.RequestCode;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageException;
import com.ctrip.implus.lib.utils.ContextHolder;

import ctrip.android.imlib.sdk.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraAction extends BaseAction {

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String STOARGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Name of the file the camera writes to; set in showCapturePhotoView and read back in
     * onActivityResult.
     */
    private String captureImgName;

    public CameraAction() {
        super(R.mipmap.implus_chat_media_camera, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_take_photo));
    }

    @Override
    public void onClick() {
        PermissionUtils.obtainRequest(ContextHolder.getContext())
                .permission(CAMERA_PERMISSION, STOARGE_PERMISSION)
                .onDenied(new PermissionResult<List<String>>() {
                    @Override
                    public void onResult(List<String> data) {
                        // A toast is shown if either permission is refused.
                        if (data != null && (data.contains(CAMERA_PERMISSION) || data.contains(STOARGE_PERMISSION))) {
                            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_permission_died));
                        }
                    }
                }).onGranted(new PermissionResult<List<String>>() {
            @Override
            public void onResult(List<String> data) {
                // The camera opens only when both permissions are in the granted list.
                if (data != null && data.contains(CAMERA_PERMISSION) && data.contains(STOARGE_PERMISSION)) {
                    showCapturePhotoView();
                    resetChatInputBar();
                }
            }
        }).request();


        // Logged on each click, whatever the permission outcome.
        LogTraceUtils.logCameraClick();
    }

	private void showCapturePhotoView() {
        String timeStamp= new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Yields names made of JPEG_, an eight-digit date, an underscore, a six-digit time and
        // .jpg, so shots taken in different seconds get different files.
        captureImgName=String.format("JPEG_%s.jpg", timeStamp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures directory when it is missing, so the output file has a parent.
        if(!storageDir.exists()){
			storageDir.mkdirs();
		}
		Uri uri;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			uri= FileProvider.getUriForFile(ContextHolder.getContext(),
					ContextHolder.getContext().getPackageName() + ".fileprovider",
					new File(storageDir,captureImgName));
		}
		else {
			uri = Uri.fromFile(new File(storageDir, captureImgName));
		}
        // EXTRA_OUTPUT tells the camera app to write the full-size photo to this URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        getFragment().startActivityForResult(intent, makeRequestCode(RequestCode.CHOOSE_CAMERA_PIC));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.CHOOSE_CAMERA_PIC) {
            File takeFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), captureImgName);
            String originPath = takeFile.getAbsolutePath();
            // The smaller copy goes in the same directory with a compress_ prefix on the name.
            String compressPath = takeFile.getParent() + File.separator + "compress_" + captureImgName;

            // The returned path replaces the planned one; a null or empty result makes
            // handlePictures send nothing.
            compressPath = ImageUtil.createThumbnail(originPath, compressPath, 800);

            handlePictures(compressPath);
        }
    }

    /**
     * 处理图片
     */
    private void handlePictures(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        sendImageMessage(path, path);
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(String picPath, String thumbPicPath) {
        try {
            Message imageMessage = MessageBuilder.creatImageMessage(getConversation().getType(), getConversation().getPartnerId(), picPath);
            ImageMessage imageMessageContent = (ImageMessage) imageMessage.getContent();
            imageMessageContent.setThumbPath(thumbPicPath);
            sendMessage(imageMessage);
        } catch (MessageException e) {
            L.exception(e);
        }
    }

}
