/*
 * Feeds a list view from a list of HotelMemberInfo, one two-line row per entry. The first line
 * shows the name, followed by the nickname in parentheses when one is set, and the second line
 * shows the login account. The adapter reads the caller's list directly, not a copy.
 */
package com.nornetec.android.srm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nornetec.android.srm.model.HotelMemberInfo;

import java.util.List;

/**
 * One row per hotel account: name (nickname), and the login account below.
 */
public class HotelMemberAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HotelMemberInfo> mList;

    public HotelMemberAdapter(Context context, List<HotelMemberInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HotelMemberInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the member if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the platform's two-line layout only when the list view offers no recycled row;
        // a recycled row simply has both texts overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HotelMemberInfo info = mList.get(position);
        // Example: name "Harbor" with nickname "HQ" gives "Harbor (HQ)"; a null or empty nickname
        // gives just "Harbor".
        String title = TextUtils.isEmpty(info.nickName) ? info.name : info.name + " (" + info.nickName + ")";
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.loginAccount);
        return convertView;
    }
}
