/*
 * Process-wide singleton that wires the more-actions ViewPager and its page indicator to an
 * ActionsPagerAdapter. init must run first: it looks up both views in the given layout, builds the
 * adapter and hooks up the page listener. notifyUpdate later swaps in a new action list, and it
 * does nothing until init has stored all three references. release clears them only when the given
 * layout holds the same pager, so a newer screen that called init is left alone.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.emoji.EmoIndicatorView;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.List;

public class ActionsPanel {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ActionsPanel INSTANCE = null;

    private ViewPager viewPager;
    private EmoIndicatorView indicator;
    private ActionsPagerAdapter adapter;

    private ActionsPanel() {
    }

    public static ActionsPanel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionsPanel();
        }

        return INSTANCE;
    }

    public void init(View view, List<BaseAction> actions) {
        this.viewPager = view.findViewById(R.id.vp_panel);
        this.indicator = view.findViewById(R.id.more_panel_indicator);

        adapter = new ActionsPagerAdapter(viewPager, actions);
        // The indicator is shown only when there are at least two pages.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setBaseVP(null, viewPager);
            indicator.initIndicator(adapter.getCount());
        }
        viewPager.setAdapter(adapter);
        initPageListener(indicator, viewPager);
    }

    /**
     * Drops the pager, indicator and adapter when they are the ones inside the given view, so a
     * closed chat screen is not kept alive by this instance.
     */
    public void release(View view) {
        if (view != null && viewPager != null && view.findViewById(R.id.vp_panel) == viewPager) {
            viewPager = null;
            indicator = null;
            adapter = null;
        }
    }

    public void notifyUpdate(List<BaseAction> actions) {
        if (adapter != null && indicator != null && viewPager != null) {
            adapter.updateActions(actions);
            // The indicator is re-initialized because the page count may have changed with the new
            // list.
            if (adapter.getCount() > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setBaseVP(null, viewPager);
                indicator.initIndicator(adapter.getCount());
            } else {
                // One page or none needs no indicator.
                indicator.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 初始化页面监听器
     */
    private void initPageListener(final EmoIndicatorView indicator, final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Page selected before the current one, so the indicator can animate from the old dot
            // to the new one.
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
