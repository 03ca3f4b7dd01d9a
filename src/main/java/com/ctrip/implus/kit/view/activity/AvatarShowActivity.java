/*
 * Shows the user's avatar inside a circular mask and lets them pick a replacement. When the mask
 * view reports a completed draw, the avatar URL from the intent is looked up in the Fresco disk
 * cache, and the cached file is fitted to the mask circle. The replace menu opens a one-photo
 * picker. The chosen image is prepared for upload, shown, and its path returned to the caller as
 * the activity result. Both paths go through adjustImage, which reads the mask's radius and
 * centre, so the avatar is fitted only after the mask has drawn.
 */
package com.ctrip.implus.kit.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.CtripStatusBarUtil;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.CircleMaskView;
import com.ctrip.implus.kit.view.widget.photopicker.PhotoPicker;
import com.ctrip.implus.lib.utils.CompatUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;

public class AvatarShowActivity extends Activity implements View.OnClickListener,CircleMaskView.DrawCompleteListener{

    /**
     * Result extra holding the local path of the prepared upload image; it is set only together
     * with RESULT_OK.
     */
    public static final String EXTRA_RESULT_AVATAR_PATH = "avatar";
    /**
     * Input extra with the avatar URL, used as the Fresco cache key. If it is empty or missing, no
     * cached avatar is loaded.
     */
    public static final String EXTRA_AVATAR_URL = "avatar_url";
    private final static int IMAGE_REQUEST_PERSONAL_CODE = 1002;

    private ImageView ivAvatar;
    private ImageView.ScaleType defaultScaleType;
    private CircleMaskView maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if(CompatUtils.isLollipopCompatible()){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.implus_white));
            CtripStatusBarUtil.setStatusBarLightMode(this, true);
        }
        setContentView(R.layout.implus_activity_avatar_browser);
        TextView mTitleView = FindViewUtils.findView(this, R.id.tv_title);
        mTitleView.setText(SharkI18NManager.getInstance().getI18NString(this,R.string.key_implus_my_info));
        mTitleView.setVisibility(View.VISIBLE);
        LinearLayout llMenuContent = FindViewUtils.findView(this, R.id.ll_menu_content);
        llMenuContent.setVisibility(View.VISIBLE);
        // The menu layout is inflated into ll_menu_content and its text view is then found from
        // the activity, so tv_menu_right must exist in that layout.
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        layoutInflater.inflate(R.layout.implus_menu_right_text, llMenuContent);
        TextView change = FindViewUtils.findView(this, R.id.tv_menu_right);
        change.setText(SharkI18NManager.getInstance().getI18NString(this,R.string.key_implus_replace));
        change.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        ivAvatar = FindViewUtils.findView(this, R.id.avatar_image);
        // Kept so portrait or square images can return to the layout's scale type after a
        // landscape image switched it to MATRIX.
        defaultScaleType = ivAvatar.getScaleType();
        maskView = FindViewUtils.findView(this, R.id.mask_view);
        // The cached avatar is fitted only after this callback fires, when the mask geometry that
        // adjustImage reads is available.
        maskView.addDrawCompleteListener(this);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.iv_back) {
            onBackPressed();
        } else if (resId == R.id.tv_menu_right) {
            ToastUtils.showShortToast(this,
                    SharkI18NManager.getInstance().getI18NString(this,R.string.key_implus_update_avatar));
            // A photo count of 1 means the result list holds one path; only the first is used.
            PhotoPicker.builder().form(this).setPhotoCount(1).start(IMAGE_REQUEST_PERSONAL_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_REQUEST_PERSONAL_CODE && resultCode == Activity.RESULT_OK) {
            // An empty selection leaves the current result and image untouched.
            ArrayList<String> mSelected = (ArrayList<String>) PhotoPicker.obtainPathResult(data);
            if (mSelected.size() > 0) {
                handleChoseImage(mSelected.get(0));
            }
        }
    }

    @Override
    public void onDrawComplete() {
        if (getIntent() != null) {
            String avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
            if (TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            // Only the disk cache is consulted and nothing is downloaded here, so an avatar that
            // is not yet cached leaves the view as it is.
            final FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(avatarUrl));
            if (resource == null) {
                return;
            }
            File downloadImageFile = resource.getFile();
            if (downloadImageFile == null) {
                return;
            }
            adjustImage(downloadImageFile.getAbsolutePath());
        }
        // The listener is dropped after a completed pass. The early returns above leave it
        // registered, so a later draw completion tries again.
        maskView.removeDrawCompleteListener(this);
    }

    /**
     * Prepares the picked image with createUploadImage; an empty path from it sets
     * RESULT_CANCELED. The activity stays open either way, so the caller receives the result only
     * when the user leaves.
     */
    private void handleChoseImage(String imagePath) {
        String s = ImageUtil.createUploadImage(imagePath);
        if (s.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            adjustImage(s);
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_AVATAR_PATH, s);
            setResult(RESULT_OK, data);
        }
    }

    /**
     * Fits the image to the mask circle. Only the bounds are decoded first, so the size is known
     * without loading pixels.
     */
    private void adjustImage(String imagePath) {
        int radius = (int) maskView.getRadius();
        int midX = (int) maskView.getCircleCenterPX();
        int midY = (int) maskView.getCircleCenterPY();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // A landscape image is scaled so its height equals the circle diameter, then centred on
        // the circle. With radius 150 and an 800x600 image, scale = 300/600 = 0.5, giving 400x300
        // with mid (200, 150). A circle centre of (540, 400) then gives the translation (340,
        // 250).
        if (imageWidth > imageHeight) {
            float scale = (radius * 2.0f) / imageHeight;
            float imageMidX = imageWidth * scale / 2.0f;
            float imageMidY = imageHeight * scale / 2.0f;

            ivAvatar.setScaleType(ImageView.ScaleType.MATRIX);
            final Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The translation is applied after the scale, so the offsets are plain view pixels;
            // with the order swapped, the offsets would be scaled too.
            matrix.postTranslate(midX - imageMidX, midY - imageMidY);

            // The same options object is reused with bounds-only turned off, so this decodes the
            // full bitmap at its original size.
            options.inJustDecodeBounds = false;
            final Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath, options);
            ivAvatar.setImageMatrix(matrix);
            ivAvatar.setImageBitmap(bitmap1);
        } else {
            ivAvatar.setScaleType(defaultScaleType);
            IMImageLoaderUtil.displayImage(imagePath, ivAvatar, R.mipmap.implus_common_default_agent_avatar);
        }
    }

}
