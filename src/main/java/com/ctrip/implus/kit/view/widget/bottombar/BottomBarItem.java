/*
 * A bottom-bar tab item that wraps an inflated implus_tabbar_item layout holding a label, a
 * selection indicator and an unread badge. The constructor reads the IMPlusBottomBarItem styled
 * attributes over the field defaults, validates them, then inflates and styles the child views.
 * setStatus switches the label color and the indicator for selection. setUnreadNum updates the
 * badge through the UI-thread helper and caps large counts at the threshold followed by a plus
 * sign.
 */
package com.ctrip.implus.kit.view.widget.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.Locale;

public class BottomBarItem extends LinearLayout {
    private Context mContext;
    private String mText;
    private View mIndicator;
    private TextView mTextView;
    private TextView mTvUnread;
    private int mTextSize = 12;

    /**
     * These ARGB colors are the defaults used when the matching attribute is absent.
     */
    private int mTextColorNormal = 0xff999999;
    private int mTextColorSelected = 0xff46c01b;
    private boolean mOpenTouchBg = false;
    private Drawable mTouchDrawable;
    private int mUnreadTextSize = 8;

    // 超过此数字显示99+
    private int unreadNumThreshold = 99;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IMPlusBottomBarItem);
        mText = ta.getString(R.styleable.IMPlusBottomBarItem_itemText);
        // The 12sp default is converted to pixels, so mTextSize holds pixels from here on and is
        // applied with COMPLEX_UNIT_PX. mUnreadTextSize is handled the same way.
        mTextSize = ta.getDimensionPixelSize(R.styleable.IMPlusBottomBarItem_itemTextSize, DensityUtils.sp2px(mContext, mTextSize));
        mTextColorNormal = ta.getColor(R.styleable.IMPlusBottomBarItem_textColorNormal, mTextColorNormal);
        mTextColorSelected = ta.getColor(R.styleable.IMPlusBottomBarItem_textColorSelected, mTextColorSelected);
        mOpenTouchBg = ta.getBoolean(R.styleable.IMPlusBottomBarItem_openTouchBg, mOpenTouchBg);
        mTouchDrawable = ta.getDrawable(R.styleable.IMPlusBottomBarItem_touchDrawable);

        mUnreadTextSize = ta.getDimensionPixelSize(R.styleable.IMPlusBottomBarItem_unreadTextSize, DensityUtils.sp2px(mContext, mUnreadTextSize));
        // The threshold defaults to 99 when the attribute is absent.
        unreadNumThreshold = ta.getInteger(R.styleable.IMPlusBottomBarItem_unreadThreshold, 99);
        ta.recycle();
        // Runs before inflation, so a layout that asks for a touch background without a
        // touchDrawable fails with IllegalStateException at construction.
        checkValues();
        init();
    }

    private void checkValues() {
        if (mOpenTouchBg && mTouchDrawable == null) {
            throw new IllegalStateException("Touch effect is turned on, but not specified touchDrawable");
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflated without a parent, then added below as this layout's only child, centered.
        View view = View.inflate(mContext, R.layout.implus_tabbar_item, null);
        mTvUnread = (TextView) view.findViewById(R.id.tv_unred_num);
        mTextView = (TextView) view.findViewById(R.id.tv_text);
        mIndicator = FindViewUtils.findView(view, R.id.v_indicator);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTvUnread.setTextSize(TypedValue.COMPLEX_UNIT_PX, mUnreadTextSize);
        mTextView.setTextColor(mTextColorNormal);
        mTextView.setText(mText);
        if (mOpenTouchBg) {
            // The touch drawable replaces this view's background only when openTouchBg is set.
            setBackground(mTouchDrawable);
        }
        addView(view);
    }

    public TextView getTextView() {
        return mTextView;
    }


    /**
     * Selected shows the indicator and the selected color. Unselected hides the indicator with
     * GONE, so it takes no space.
     */
    public void setStatus(boolean isSelected) {
        mTextView.setTextColor(isSelected ? mTextColorSelected : mTextColorNormal);
        mIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    private void setTvVisiable(TextView tv) {
        // Hides the badge and then shows tv. When called with the badge itself, the net effect is
        // a visible badge, which the branch below may hide again.
        mTvUnread.setVisibility(GONE);
        tv.setVisibility(VISIBLE);
    }

    public int getUnreadNumThreshold() {
        return unreadNumThreshold;
    }

    /**
     * Takes effect on the next setUnreadNum call, and badge text already shown is not refreshed.
     */
    public void setUnreadNumThreshold(int unreadNumThreshold) {
        this.unreadNumThreshold = unreadNumThreshold;
    }

    public void setUnreadNum(final long unreadNum) {
        // View changes go through ThreadUtils.runOnUiThread rather than touching the views
        // directly.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTvVisiable(mTvUnread);
                // With a threshold of 99, a count of 0 or below hides the badge, 5 shows "5", 99
                // shows "99" and 150 shows "99+".
                if (unreadNum <= 0) {
                    mTvUnread.setVisibility(View.GONE);
                } else if (unreadNum <= unreadNumThreshold) {
                    mTvUnread.setText(String.valueOf(unreadNum));
                } else {
                    mTvUnread.setText(String.format(Locale.CHINA, "%d+", unreadNumThreshold));
                }
            }
        });
    }
}
