/*
 * Base fragment for one emoji panel page. onCreateView inflates a layout with an inner
 * EmotionViewPager and a page indicator, then ties the indicator to both the inner pager and the
 * optional outer pager. A page-change listener keeps the indicator animating between pages and
 * turns scrolling of the outer pager back on. Subclasses fill the pager and set totalPages, while
 * the protected fields share data lists, grid constants and the edit listener with them. setBaseVP
 * must be called before onCreateView for the indicator to receive the outer pager.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

import java.util.List;

public class BaseEmoFragment<T> extends Fragment{

    protected View rootView;
    protected EmotionViewPager emotionViewPager;
    protected EmoIndicatorView emotionIndicator;
    protected EmotionPagerAdapter emotionPagerAdapter;
    /**
     * 21 items per page equals 7 columns times 3 rows; subclasses overwrite all three values.
     */
    protected int ITEMS_PAGE_COUNT = 21;
    protected int ITEMS_NUM_ROW = 7;
    protected int ITEMS_PAGE_ROW = 3;
    protected int totalClassicItems;
    protected int totalGifItems;
    protected int totalPages;
    protected EmotionViewPager baseVP;//父VP
    protected List<ClassicEmojiItemInfo> classicEmojiData;
    protected List<GifEmotionItemInfo> gifEmotionData;
    protected EmoLayout.OnEmojiEditListener onEmojiEditListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.implus_fragment_eomji, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    protected void initView(View rootView) {
        emotionViewPager = (EmotionViewPager) rootView.findViewById(R.id.vp_chat_emoji_layout);
        emotionIndicator = (EmoIndicatorView) rootView.findViewById(R.id.chat_emoji_indicator);
        emotionIndicator.setBaseVP(baseVP, emotionViewPager);
    }

    protected void initListener() {
        emotionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Held per listener so the indicator can animate from the previously selected page to
            // the new one.
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                emotionIndicator.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change turns the outer pager's scrolling back on, undoing the
                // lock a long press applies.
                if (baseVP != null) {
                    baseVP.setScrollable(true);
                }
            }
        });
    }

    public void setOnEmojiEditListener(EmoLayout.OnEmojiEditListener onEmojiEditListener) {
        this.onEmojiEditListener = onEmojiEditListener;
    }

    /**
     * true jumps to the first page and false to the last page (totalPages - 1), both without
     * animation.
     */
    public void setCurrentPage(boolean currentPageState) {
        if (currentPageState) {
            emotionViewPager.setCurrentItem(0, false);
        } else {
            emotionViewPager.setCurrentItem(totalPages - 1, false);
        }
    }

    public void setBaseVP(EmotionViewPager vp) {
        this.baseVP = vp;
    }

    public int getDefKeyboardHeight(Context context) {
        // A stored value of 0 means no keyboard height has been saved yet. The code then uses 3/7
        // of the display height; for example, a 2100 px display gives 900.
        int height = SharedPreferencesUtils.get(context, "extra_keyboard_height", 0);
        if (height == 0) {
            height = DensityUtils.getDisplayHeightPixelsNew(context) * 3 / 7;
        }
        return height;
    }
}
