/*
 * Lists resolved activities, typically apps able to open a map, in a one-line list view. Each row
 * shows the label that PackageManager loads from the ResolveInfo, with the loaded icon drawn to
 * its left at a fixed square size. The list is the caller's own and is read directly.
 */
package com.nornetec.android.srm.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.android.srm.utils.QTools;

import java.util.List;

/**
 * One row per map app: its icon and label.
 */
public class MapAppAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ResolveInfo> mList;

    public MapAppAdapter(Context context, List<ResolveInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Label and icon are loaded on every bind rather than cached, so the row always matches
        // the installed package.
        PackageManager pm = mContext.getPackageManager();
        ResolveInfo info = mList.get(position);
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(info.loadLabel(pm));
        Drawable icon = info.loadIcon(pm);
        // The QTools.dip2px result for 32 gives both the width and the height of the icon.
        int size = QTools.dip2px(mContext, 32);
        // setCompoundDrawables draws a drawable at its existing bounds, so the icon needs explicit
        // bounds; a null icon just leaves the text without one.
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
        }
        textView.setCompoundDrawables(icon, null, null, null);
        textView.setCompoundDrawablePadding(QTools.dip2px(mContext, 12));
        return convertView;
    }
}
