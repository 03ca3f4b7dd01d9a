/*
 * Backs a list view with the caller's list of HotelInfo. Each row uses the platform's two-line
 * layout, with the hotel name on top and the hotel number below.
 */
package com.nornetec.android.srm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.android.srm.model.HotelInfo;

import java.util.List;

/**
 * One row per hotel: its name, and its number below.
 */
public class HotelResultAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HotelInfo> mList;

    public HotelResultAdapter(Context context, List<HotelInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HotelInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they describe slots rather than hotels and change meaning when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its layout, and both text lines are reset for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HotelInfo info = mList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.hotelName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.hotelNo);
        return convertView;
    }
}
