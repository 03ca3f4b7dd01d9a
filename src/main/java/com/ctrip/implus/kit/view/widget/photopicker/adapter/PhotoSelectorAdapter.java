/*
 * Drives a photo grid with two view types: a camera cell for models without a path and a
 * SelectPhotoItemView for each image. Cells are square, their side being the screen width split
 * across the picker's column count. The checked state, click position and pick limit reach each
 * item view during binding. update refills the list passed in, so the caller's list changes in
 * place.
 */
package com.ctrip.implus.kit.view.widget.photopicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ctrip.implus.kit.view.widget.photopicker.view.PhotoPickerActivity;
import com.ctrip.implus.kit.view.widget.photopicker.view.SelectPhotoItemView;

import java.util.List;

/**
 * 图片选择网格: square cells sized from the screen width and the column count; a model without
 * path is the camera cell, which runs the camera listener.
 */
public class PhotoSelectorAdapter extends BaseAdapter {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final List<PhotoModel> models;
    private final int itemWidth;
    private final SelectPhotoItemView.onPhotoItemCheckedListener checkedListener;
    private final SelectPhotoItemView.onItemClickListener itemClickListener;
    private final View.OnClickListener cameraListener;
    private final int limit;

    public PhotoSelectorAdapter(Context context, List<PhotoModel> models, int screenWidth,
                                SelectPhotoItemView.onPhotoItemCheckedListener checkedListener,
                                SelectPhotoItemView.onItemClickListener itemClickListener,
                                View.OnClickListener cameraListener, int limit) {
        this.context = context;
        this.models = models;
        // A column count of zero or less falls back to 3; e.g. 1081px across 3 columns gives 360px
        // cells, and the 1px remainder of the integer division is left unused.
        int columns = PhotoPickerActivity.mColumnNum > 0 ? PhotoPickerActivity.mColumnNum : 3;
        this.itemWidth = screenWidth / columns;
        this.checkedListener = checkedListener;
        this.itemClickListener = itemClickListener;
        this.cameraListener = cameraListener;
        this.limit = limit;
    }

    public void update(List<PhotoModel> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle camera cells and photo cells separately, so
        // convertView normally matches the type asked for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Both null and empty paths mark the camera cell.
        return TextUtils.isEmpty(models.get(position).getOriginalPath()) ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // convertView is reused only when it is already a TextView; size, text, colour and
            // listener are reapplied every time.
            TextView camera = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            camera.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            camera.setGravity(Gravity.CENTER);
            camera.setText("\uD83D\uDCF7");
            camera.setTextSize(28);
            camera.setBackgroundColor(0xff444444);
            camera.setOnClickListener(cameraListener);
            return camera;
        }
        SelectPhotoItemView item;
        if (convertView instanceof SelectPhotoItemView) {
            item = (SelectPhotoItemView) convertView;
        } else {
            // Layout params are set only when the view is created; a reused item keeps its earlier
            // size, which holds because itemWidth is fixed for the adapter.
            item = new SelectPhotoItemView(context, checkedListener, limit);
            item.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        }
        PhotoModel model = models.get(position);
        item.setImageDrawable(model);
        // Selection must be rebound each time because a reused view may still show another photo's
        // state.
        item.setSelected(model.isChecked());
        // Passing the position lets the listener identify which model was tapped.
        item.setOnClickListener(itemClickListener, position);
        return item;
    }
}
