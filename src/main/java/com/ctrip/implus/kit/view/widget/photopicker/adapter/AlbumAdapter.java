/*
 * Shows album rows in a ListView. update replaces the contents of the list given to the
 * constructor in place and refreshes. getView builds each row in code once, keeps its child views
 * in a Holder tag and rebinds them on reuse. Each bind sets the name with its count, the tick from
 * the model's check flag, and the cover, loaded through the shared image loader at a fixed 64dp
 * decode size.
 */
package com.ctrip.implus.kit.view.widget.photopicker.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.ImageResizeOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.List;

/**
 * 相册列表: cover, name with image count, and a tick on the chosen album.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    private final List<AlbumModel> albums;

    public AlbumAdapter(Context context, List<AlbumModel> albums) {
        this.context = context;
        this.albums = albums;
    }

    /**
     * Clears and refills the same list object, so the caller's list changes too; null input leaves
     * it empty.
     */
    public void update(List<AlbumModel> models) {
        albums.clear();
        if (models != null) {
            albums.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Row height is the 64dp cover plus padding, e.g. at density 2 a 128px cover and 20px
            // padding give 148px, with 10px above and 10px below.
            int size = DensityUtils.dp2px(context, 64);
            int padding = DensityUtils.dp2px(context, 10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + padding));
            holder = new Holder();
            holder.cover = new ImageView(context);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(holder.cover, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setTextColor(0xff333333);
            holder.name.setTextSize(15);
            holder.name.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 lets the name take all the space left between the cover and
            // the tick.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new TextView(context);
            holder.check.setText("\u2713");
            holder.check.setTextColor(0xff2c7aff);
            holder.check.setTextSize(18);
            row.addView(holder.check);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        AlbumModel album = albums.get(position);
        // An album without a name shows the localized latest-photos label instead, e.g. a nameless
        // album of 12 images reads as that label followed by (12).
        String name = TextUtils.isEmpty(album.getName()) ? SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_latest_photo) : album.getName();
        holder.name.setText(name + "(" + album.getCount() + ")");
        // INVISIBLE rather than GONE keeps the tick's space, so names line up in every row.
        holder.check.setVisibility(album.isCheck() ? View.VISIBLE : View.INVISIBLE);
        // RGB_565 uses half the bytes per pixel of ARGB_8888, and the resize option decodes the
        // image at cover size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageResizeOptions(new ImageResizeOptions(DensityUtils.dp2px(context, 64), DensityUtils.dp2px(context, 64)))
                .build();
        ImageLoaderManager.getInstance().displayImage(album.getRecent(), holder.cover, options);
        return convertView;
    }

    private static class Holder {
        ImageView cover;
        TextView name;
        TextView check;
    }
}
