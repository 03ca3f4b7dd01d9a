/*
 * Draws a row of page dots for an inner ViewPager. initIndicator builds one ImageView per page and
 * shows the first as selected, playByStartPointToNext moves the selected image from one dot to
 * another, and tapping a dot moves the inner pager given to setBaseVP. While a finger is on the
 * strip, touches lock an outer EmotionViewPager and release it on ACTION_UP. initIndicator must
 * run before playByStartPointToNext, which reads the dot list that initIndicator creates.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.ArrayList;

public class EmoIndicatorView extends LinearLayout {
    private Context mContext;
    private ArrayList<ImageView> mImageViews;
    private int pointSize;
    private int marginLeft;
    /**
     * The inner padding (6) and the gap between dots (5) are held in dp and converted to pixels
     * once, in the constructor.
     */
    private int padding = 6; //indicator Padding
    private int marginSize = 5;
    private int pointPadding;
    private ViewPager baseVP;
    private ViewPager innerVP;

    public EmoIndicatorView(Context context) {
        this(context, null);
    }

    public EmoIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EmoIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Each dot is a pointSize square with pointPadding on every side, so the drawable gets
        // pointSize minus twice pointPadding in each direction.
        pointSize = getResources().getDimensionPixelSize(R.dimen.implus_input_emoji_indicator_height);
        marginLeft = DensityUtils.dp2px(context, marginSize);
        pointPadding = DensityUtils.dp2px(context, padding);
    }

    /**
     * 初始化指示器
     *
     * @param count
     */
    public void initIndicator(int count) {
        // Both the list and the child views are replaced, so calling this again with a new count
        // leaves exactly count dots.
        mImageViews = new ArrayList<>();
        removeAllViews();

        for (int i = 0; i < count; i++) {
            final ImageView indicator = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize, pointSize);

            //除了第一页 其他设置leftMargin
            if (i != 0) {
                layoutParams.leftMargin = marginLeft;
            }

            indicator.setPadding(pointPadding, pointPadding, pointPadding, pointPadding);
            indicator.setLayoutParams(layoutParams);
            if (i == 0) {
                //默认是第一页
                indicator.setImageResource(R.drawable.implus_input_emoji_indicator_select);
            } else {
                indicator.setImageResource(R.drawable.implus_input_emoji_indicator_normal);
            }
            mImageViews.add(indicator);
            // Copied into a final local so each listener keeps its own page index rather than the
            // loop variable.
            final int current = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (innerVP != null) {
                        innerVP.setCurrentItem(current);
                    }
                }
            });
            addView(indicator);
        }
    }

    /**
     * 根据position切换图片
     *
     * @param startPosition 开始的位置（一般是0）
     * @param nextPosition  跳转到下一页的位置
     */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        // A negative index or an equal pair resets both indices to 0. The same dot is then set to
        // selected and at once back to normal, so (2, 2), for example, leaves the first dot
        // unselected.
        if (startPosition < 0 || nextPosition < 0 || nextPosition == startPosition) {
            nextPosition = 0;
            startPosition = nextPosition;
        }

        // Both indices must be below the count given to initIndicator, or get throws.
        ImageView ViewStart = mImageViews.get(startPosition);
        ImageView ViewNext = mImageViews.get(nextPosition);

        ViewNext.setImageResource(R.drawable.implus_input_emoji_indicator_select);
        ViewStart.setImageResource(R.drawable.implus_input_emoji_indicator_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The outer pager may scroll only on ACTION_UP. DOWN, MOVE and every other action turn
        // scrolling off, so a swipe across the dots does not also drag the outer pager.
        if (baseVP instanceof EmotionViewPager) {
            ((EmotionViewPager) baseVP).setScrollable((event.getAction() == MotionEvent.ACTION_UP));
        }
        return super.onTouchEvent(event);
    }

    /**
     * innerVP is driven by dot clicks, while baseVP is used only when it is an EmotionViewPager.
     */
    public void setBaseVP(ViewPager baseViewPager, ViewPager innerViewPager) {
        baseVP = baseViewPager;
        innerVP = innerViewPager;
    }
}
