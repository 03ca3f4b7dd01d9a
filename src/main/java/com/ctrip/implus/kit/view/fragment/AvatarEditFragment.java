/*
 * Shows the user's current avatar inside a circular mask and lets them pick a replacement photo.
 * The avatar URL travels in the fragment arguments. Once the mask view reports that it has drawn,
 * the file for that URL is looked up in Fresco's main disk cache and placed against the mask's
 * circle. Tapping the toolbar text opens a single-photo picker; the result is converted to an
 * upload image, shown the same way, and announced through an AvatarChangeEvent. Placement needs
 * the mask's radius and centre, so it can only happen after the mask has drawn.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AvatarChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.CircleMaskView;
import com.ctrip.implus.kit.view.widget.photopicker.PhotoPicker;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;

public class AvatarEditFragment extends BaseFragment implements View.OnClickListener, CircleMaskView.DrawCompleteListener {

    private ImageView ivAvatar;
    private CircleMaskView maskView;
    /**
     * Holds the layout's own scale type, captured before adjustImage can switch to MATRIX, so the
     * non-landscape branch can restore it.
     */
    private ImageView.ScaleType defaultScaleType;
    private static final String AVATAR = "avatar";
    /**
     * Request code handed to the picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int IMAGE_REQUEST_PERSONAL_CODE = 1002;

    /**
     * Stores the URL under AVATAR for onDrawComplete to read back; a null or empty URL leaves the
     * layout's image untouched.
     */
    public static AvatarEditFragment newInstance(String avatarUrl) {
        Bundle args = new Bundle();
        args.putString(AVATAR, avatarUrl);
        AvatarEditFragment fragment = new AvatarEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_avatar_edit, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化标题栏
        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_my_info), true);

        // 添加自定义标题栏
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        // Inflates into menuView, which initToolbar has just resolved from the fragment's view, so
        // the toolbar must be initialised first.
        layoutInflater.inflate(R.layout.implus_menu_right_text, menuView);
        TextView tvChange = (TextView) $(getView(), R.id.tv_menu_right);
        tvChange.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_replace));
        tvChange.setOnClickListener(this);

        ivAvatar = (ImageView) $(getView(), R.id.avatar_image);
        defaultScaleType = ivAvatar.getScaleType();
        maskView = (CircleMaskView) $(getView(), R.id.mask_view);
        // Layout waits for this callback because the circle's radius and centre are only known
        // once the mask has drawn.
        maskView.addDrawCompleteListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_menu_right) {
            ToastUtils.showShortToast(getContext(),SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_update_avatar));
            PhotoPicker.builder().form(this).setPhotoCount(1).start(IMAGE_REQUEST_PERSONAL_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == IMAGE_REQUEST_PERSONAL_CODE && resultCode ==  Activity.RESULT_OK) {
            ArrayList<String> mSelected = (ArrayList<String>) PhotoPicker.obtainPathResult(data);

            // Only the first path is used, matching the photo count of 1; an empty selection does
            // nothing.
            if(mSelected.size() > 0){
                handleChoseImage(mSelected.get(0));
            }

        }
    }

    @Override
    public void onDrawComplete() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String avatarUrl = bundle.getString(AVATAR);
            if(TextUtils.isEmpty(avatarUrl)){
                return;
            }
            // Looks the file up in the disk cache keyed by the plain URL, with no download here,
            // so a cache miss leaves the image as it is.
            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(avatarUrl));
            if(resource == null){
                return;
            }
            File downloadImageFile = resource.getFile();
            if(downloadImageFile == null){
                return;
            }
            adjustImage(downloadImageFile.getAbsolutePath());
        }
        // Reached when there are no arguments or after the cached file has been placed; the early
        // returns above skip it, and the listener stays registered.
        maskView.removeDrawCompleteListener(this);
    }

    private void handleChoseImage(String imagePath) {
        String uploadPath = ImageUtil.createUploadImage(imagePath);
        // An empty path means the picked image could not be converted; the current avatar stays.
        if (!TextUtils.isEmpty(uploadPath)) {
            adjustImage(uploadPath);
        }
        // Posted whether or not the conversion succeeded, so listeners can receive an empty path.
        EventBusManager.post(new AvatarChangeEvent(uploadPath));
    }

    private void adjustImage(String imagePath) {

        int radius = (int) maskView.getRadius();
        int circleX = (int) maskView.getCircleCenterPX();
        int circleY = (int) maskView.getCircleCenterPY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int dotW = options.outWidth;
        int dotH = options.outHeight;

        // For a landscape image, the scale makes the height equal the circle's diameter, and the
        // translation puts the scaled centre on the circle centre. Example: radius 150 and a
        // 1200x800 image give r2 = 300/800 = 0.375, which scales it to 450x300. The half sizes are
        // 225 and 150, so with a centre of (540, 400) the image shifts by (315, 250).
        if(dotW > dotH){
            float r2 = radius * 2.0F / dotH;
            float transX = r2 * dotW / 2;
            float transY = r2 * dotH / 2;
            ivAvatar.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            matrix.postScale(r2,r2);
            matrix.postTranslate(circleX - transX, circleY - transY);
            // Reuses the same options with bounds-only turned off, so the full-size bitmap is
            // loaded.
            options.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
            ivAvatar.setImageMatrix(matrix);
            ivAvatar.setImageBitmap(bm);
        }else{
            // Square and portrait images go through the image loader, with the layout's scale type
            // restored to replace any matrix set earlier.
            ivAvatar.setScaleType(defaultScaleType);
            IMImageLoaderUtil.displayImage(imagePath, ivAvatar, R.mipmap.implus_common_default_agent_avatar);
        }
    }

}
