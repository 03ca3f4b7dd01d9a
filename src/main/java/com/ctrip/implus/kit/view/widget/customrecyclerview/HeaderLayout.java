/*
 * A pull-down header for a custom RecyclerView. It inflates a layout holding a tab row (all,
 * starred, search), puts a 70dp loading GIF view in front of it, and hides the 110dp content block
 * with a negative top margin equal to its height. Callers reveal the block by moving the margin
 * with setTopMargin and getTopMargin, bounded by getRealHeight. setState switches the GIF between
 * its refreshing and normal display. Tab clicks restyle the tabs and then forward to an
 * ExtendButtonClickListener, and initTipView sets the localized labels.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class HeaderLayout extends RecyclerViewHeader {

    private TextView tvShowAll;
    private TextView tvShowStar;
    private TextView tvSearch;
    public static final int STATE_NORMAL =0;
    public static final int STATE_REFRESHING=1;
    private int mState = STATE_NORMAL;
    private View mHeaderContentView;
    /**
     * Height in dp, converted to pixels in initView: at density 2, 110dp becomes 220px.
     */
    private static final int HEADER_HEIGHT = 110;
    public static final int STAR_LAYOUT_HEIGHT =40;
    /**
     * Pixel height of the content block, which is also the size of the negative margin that hides
     * it.
     */
    private int realHeight;
    private SimpleDraweeView ivLoading;

    public HeaderLayout(Context context) {
        super(context);
        initView(context);
    }

    public HeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // Inflated with a null parent, so the XML root's layout params are dropped; they are
        // replaced a few lines below.
        LinearLayout mHeaderView = (LinearLayout)LayoutInflater.from(context).inflate(com.ctrip.implus.kit.R.layout.implus_layout_group_con_header, null);
        ivLoading = new SimpleDraweeView(context);
        ivLoading.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 70)));
        // Index 0 puts the loading image above the inflated content.
        mHeaderView.addView(ivLoading,0);
        addView(mHeaderView);
        //初始化时隐藏头部
         mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContentView = mHeaderView.findViewById(com.ctrip.implus.kit.R.id.ll_head);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mHeaderContentView.getLayoutParams();
        layoutParams.height= DensityUtils.dp2px(context, HEADER_HEIGHT);
        realHeight = layoutParams.height;
        // The margin equals minus the block's own height, which pushes the block fully out of view
        // (for example -220px at density 2). Raising the margin toward 0 reveals it.
        layoutParams.topMargin=-layoutParams.height;
        mHeaderContentView.setLayoutParams(layoutParams);
        tvShowAll = (TextView)FindViewUtils.findView(mHeaderContentView ,R.id.tv_show_all);
        tvShowStar = (TextView)FindViewUtils.findView(mHeaderContentView ,R.id.tv_show_star);
        tvSearch = (TextView)FindViewUtils.findView(mHeaderContentView ,R.id.tv_search);

        // Starts the GIF in its non-refreshing mode, matching the initial STATE_NORMAL.
        IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, false);
        initTipView();
    }

    /**
     * The height is a pixel top margin: 0 shows the content block fully and -getRealHeight() hides
     * it.
     */
    public void setTopMargin(int height){
        if (mHeaderContentView!=null){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mHeaderContentView.getLayoutParams();
            lp.topMargin=height;
            mHeaderContentView.setLayoutParams(lp);
        }

    }

    /**
     * Reads the margin last set by initView or setTopMargin; every constructor runs initView, so
     * the view exists.
     */
    public int getTopMargin(){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mHeaderContentView.getLayoutParams();
        return lp.topMargin;
    }

    public int getRealHeight(){
        return realHeight;
    }

    /**
     * The early return means repeated calls with the same state do not reload the GIF.
     * STATE_REFRESHING passes true to the loader, and any other value passes false.
     */
    public void setState(int state){
        if (state==mState)
            return;
        mState = state;
        if(state==STATE_REFRESHING){
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, true);
        }
        else{
            IMImageLoaderUtil.displayGifImage(R.drawable.implus_refresh_loading, ivLoading, false);
        }
    }

    private ExtendButtonClickListener mListener;

    public interface ExtendButtonClickListener{
        void onClickShowAll();
        void onClickShowStar();
        void onClickSearch();
    }

    /**
     * Each call installs new click handlers on all three views. The tab handlers restyle the tabs
     * before notifying, so the selection changes even when no listener is set.
     */
    public void setExtendClickListener(ExtendButtonClickListener listener){
        mListener = listener;
        tvShowAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowAllSelectedStyle();
                if (mListener!=null){
                    mListener.onClickShowAll();
                }
            }
        });
        tvShowStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowStarSelectedStyle();
                if (mListener!=null){
                    mListener.onClickShowStar();
                }
            }
        });
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onClickSearch();
                }
            }
        });
    }

    /**
     * The click handlers stay attached, so the tabs still restyle but no longer forward clicks.
     */
    public void clearExtendClickListener(){
        mListener=null;
    }

    /**
     * Marks "all" as selected and "starred" as unselected, and shows the loading image.
     */
    public void setShowAllSelectedStyle(){
        tvShowAll.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape_selected));
        tvShowAll.setTextColor(Color.WHITE);
        tvShowStar.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape));
        tvShowStar.setTextColor(Color.parseColor("#2C7AFF"));
        // The loading image is visible only while the "all" tab is selected.
        ivLoading.setVisibility(View.VISIBLE);
        initTipView();
    }

    /**
     * Mirror of setShowAllSelectedStyle. INVISIBLE keeps the loading image's 70dp space, so the
     * layout does not shift.
     */
    public void setShowStarSelectedStyle(){
        tvShowStar.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape_selected));
        tvShowStar.setTextColor(Color.WHITE);
        tvShowAll.setBackground(getContext().getResources().getDrawable(R.drawable.implus_head_button_shape));
        tvShowAll.setTextColor(Color.parseColor("#2C7AFF"));
        ivLoading.setVisibility(View.INVISIBLE);
        // The labels are reapplied after each restyle.
        initTipView();
    }

    /**
     * Each label is fetched from SharkI18NManager by its string resource key.
     */
    public void initTipView(){
        tvShowAll.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_all));
        tvShowStar.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_star));
        tvSearch.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_enter_search_content));
    }

}
