/*
 * A photo-picker grid cell that shows a thumbnail with a checkbox and keeps the checkbox, the grey
 * tint and the bound PhotoModel's checked flag in step. A tap on the area around the checkbox
 * toggles the selection. That tap is refused once PhotoPickerActivity.selected already holds limit
 * photos. Each change is reported to onPhotoItemCheckedListener unless isCheckAll is raised.
 * setSelected raises isCheckAll so a bulk select or deselect updates the view without reporting
 * each cell. A tap anywhere else on the cell goes to onClick, which passes the stored position to
 * onItemClickListener. setImageDrawable must bind a photo before the checkbox area is tapped,
 * since both check handlers write to it.
 */
package com.ctrip.implus.kit.view.widget.photopicker.view;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.ImageResizeOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoModel;

/**
 * 选择图片条目
 */
public class SelectPhotoItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private ImageView ivPhoto;
    private CheckBox cbPhoto;
    /**
     * Clickable area around the checkbox; its handler, not the checkbox, does the limit check and
     * the toggle.
     */
    private View cb_photo_RL;
    private onPhotoItemCheckedListener listener;

    /**
     * Adapter position handed back through itemClickListener; it is stored together with that
     * listener.
     */
    private int position;
    private onItemClickListener itemClickListener;
    // 一次最多选图的张数
    private int limit;
    // 是否是全选/全反选的选择
    private boolean isCheckAll;

    /**
     * Bound photo, set by setImageDrawable; the check handlers call setChecked on it, so they need
     * it set first.
     */
    private PhotoModel photo;

    /**
     * Only reached through this(context) from the public constructor, so every cell has the
     * listener and limit set.
     */
    private SelectPhotoItemView(Context context) {
        super(context);
    }

    public SelectPhotoItemView(final Context context, onPhotoItemCheckedListener listener, final int limit) {
        this(context);
        LayoutInflater.from(context).inflate(R.layout.implus_recycle_item_photo_select, this, true);
        this.listener = listener;
        this.limit = limit;

        // Taps on the cell outside the checkbox area reach onClick, which forwards the stored
        // position.
        setOnClickListener(this);
        ivPhoto = (ImageView) FindViewUtils.findView(this, R.id.iv_photo_lpsi);

        // 选择图标
        cbPhoto = (CheckBox) FindViewUtils.findView(this, R.id.cb_photo_lpsi);

        cb_photo_RL = findViewById(R.id.cb_photo_RL);
        cb_photo_RL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0)
            {

                //判断选择数量问题
                if(!cbPhoto.isChecked()){ // 选中
                    //限制最多选中limit张
                    if(PhotoPickerActivity.selected.size() >= limit){
                        Toast.makeText(context, String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_add_picture_limit), limit), Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                // Toggles first and reads the state back, so isChecked below holds the state after
                // this tap.
                cbPhoto.setChecked(!cbPhoto.isChecked());
                boolean isChecked = cbPhoto.isChecked();
                // 如果不是用于全选/全反选的状态，正常选择回调
                if (!isCheckAll) {
                    // Passes null as the button because this change comes from the container
                    // click, not from a CompoundButton.
                    listener.onCheckedChanged(photo, null, isChecked);
                }

                if (isChecked) { // 选中
                    setDrawingable();
                    // MULTIPLY with grey darkens the thumbnail to mark it as selected; clearing
                    // the filter restores it.
                    ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else { // 取消选中
                    ivPhoto.clearColorFilter();
                }
                photo.setChecked(isChecked);
            }
        });

    }

    /**
     * Same steps as the container handler, but with no limit check, and the listener gets the real
     * button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 如果不是用于全选/全反选的状态，正常选择回调
        if (!isCheckAll) {
            listener.onCheckedChanged(photo, buttonView, isChecked);
        }

        if (isChecked) { // 选中
            setDrawingable();
            ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else { // 取消选中
            ivPhoto.clearColorFilter();
        }
        photo.setChecked(isChecked);
    }

    /**
     * 设置图片
     *
     * @param photo
     */
    public void setImageDrawable(PhotoModel photo) {

        this.photo = photo;

        // Caches in memory only and decodes as RGB_565 (two bytes per pixel). It resizes to a
        // square one third of the screen width wide, for example 360×360 on a 1080-pixel screen,
        // and uses no fade.
        DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageResizeOptions(new ImageResizeOptions(DensityUtils.getScreenWidth() / 3, DensityUtils.getScreenWidth() / 3))
                .setFadeDuration(0)
                .build();

        ImageLoaderManager.getInstance().displayImage(photo.getOriginalPath(), ivPhoto, displayOption);

    }

    private void setDrawingable() {
        ivPhoto.setDrawingCacheEnabled(true);
        ivPhoto.buildDrawingCache();
    }

    /**
     * 设置选中状态
     *
     * @param selected 是否选中
     */
    @Override
    public void setSelected(boolean selected) {
        // Does nothing until a photo is bound. isCheckAll is true only around setChecked, so a
        // checked-change callback it triggers skips the listener. This method does not write the
        // model's flag itself.
        if (photo != null) {
            isCheckAll = true;
            cbPhoto.setChecked(selected);
            if (selected) { // 选中
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else { // 取消选中
                ivPhoto.clearColorFilter();
            }
            isCheckAll = false;
        }
    }

    /**
     * Receives the photo, the button, which is null for container taps, and the new checked state.
     */
    public interface onPhotoItemCheckedListener {
        public void onCheckedChanged(PhotoModel photo, CompoundButton rv, boolean isChecked);
    }


    /**
     * item点击事件
     *
     */
    public void setOnClickListener(onItemClickListener itemClickListener, int position){
        this.itemClickListener = itemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no item listener has been set.
        if(null != itemClickListener){
            itemClickListener.onItemClick(position);
        }
    }

    public interface onItemClickListener{
        void onItemClick(int position);
    }
}
