/*
 * Serves prebuilt emoji category fragments to a ViewPager by index, using the list the caller
 * passed in.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 表情集合ViewPager适配器: one page per emoji category fragment.
 */
public class EmoFragmentVPAdapter extends FragmentPagerAdapter {

    private final List<BaseEmoFragment> fragments;

    public EmoFragmentVPAdapter(FragmentManager fm, List<BaseEmoFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for one.
        return fragments == null ? 0 : fragments.size();
    }
}
