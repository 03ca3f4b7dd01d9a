/*
 * Vertical RecyclerView that adds pull-to-refresh through a header item at position 0 and
 * load-more through the view at the last visible position. Drag moves change the header's top
 * margin with damping; releasing with the margin above 0 starts a refresh and calls the listener,
 * otherwise the header animates back to hidden at a margin of minus its real height. When
 * scrolling stops at the last item and loading more is allowed, it marks loading and calls
 * onLoadMore. stopRefresh, loadMoreComplete and setHasMoreData reset the flags that otherwise
 * block further triggers, and the enable flags are copied to a CustomRecyclerViewAdapter when one
 * is attached.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.animation.ValueAnimator;
import android.common.lib.logcat.L;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ctrip.implus.kit.utils.DensityUtils;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Header taken from position 0 during a drag, or by resetHeaderHeightIfNeed; null until one of
     * them finds it.
     */
    private RecyclerViewHeader mHeaderView;
    /**
     * The view at the last visible position when load-more fired; later state changes go to that
     * same view.
     */
    private View mFooterView;

    private OnRecyclerViewRefreshListener onRecyclerViewRefreshListener;
    /**
     * True while the dragged header's margin is above 0; read on release to decide whether to
     * refresh.
     */
    private boolean isNeedRefresh;

    /**
     * Pull distance of 150 dp in pixels; the damping thresholds are fractions of it.
     */
    private int maxPullHeight;
    /**
     * Optional height cap in pixels; 0 or less means no cap.
     */
    private int maxHeight;
    private LinearLayoutManager mLayoutManager;
    /**
     * -1 means no gesture is in progress; the first event of a gesture sets the baseline.
     */
    private float lastY = -1;
    /**
     * True from the onLoadMore call until loadMoreComplete or setHasMoreData.
     */
    private boolean isLoadingData;
    /**
     * True from startRefresh until stopRefresh or setPullRefreshEnable.
     */
    private boolean isRefreshData;
    private boolean isEnablePullRefresh;
    private boolean isEnableLoadingMore;
    private boolean hasMoreData;

    public CustomRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        mLayoutManager.offsetChildrenVertical(2 * height);

        setLayoutManager(mLayoutManager);

        maxPullHeight = DensityUtils.dp2px(context, 150);
    }


    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Load-more needs the scroll to stop, a listener, no load in progress, loading more
        // enabled and more data available.
        if ((state == RecyclerView.SCROLL_STATE_IDLE && onRecyclerViewRefreshListener != null)
                && (!isLoadingData) && isEnableLoadingMore && hasMoreData) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // The last item must be visible and there must be more items than children on screen,
            // so a list that fits entirely never triggers; 30 items with 10 children and last
            // visible 29 does.
            if ((layoutManager.getChildCount() > 0 && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) &&
                    (layoutManager.getItemCount() > layoutManager.getChildCount()) && (!isRefreshData)) {
                mFooterView = mLayoutManager.findViewByPosition(mLayoutManager.findLastVisibleItemPosition());
                // The flag is set before the callback so a later idle scroll during the load does
                // not fire it again.
                isLoadingData = true;
                if(mFooterView != null){
                    if(mFooterView instanceof RecyclerViewFooter) {
                        ((RecyclerViewFooter) mFooterView).setState(2);
                    }
                    else{
                        mFooterView.setVisibility(View.VISIBLE);
                    }
                }
                onRecyclerViewRefreshListener.onLoadMore();
            }
        }
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A positive cap replaces the height spec with AT_MOST maxHeight, so the list wraps its
        // content up to that height; the width spec passes through unchanged.
        super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST) : heightSpec);
    }

    public boolean isPullRefreshing(){
        return isRefreshData;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.d("enter onTouchEvent method; event = " + event.getAction());

        // Sets a baseline when the DOWN event never reached this view.
        if (lastY == -1) {
            lastY = event.getY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive for a downward finger move; lastY advances on each move, so each delta
                // covers one event.
                final float deltaY = event.getY() - lastY;
                lastY = event.getY();
                // The header is dragged only when pull refresh is enabled and a header is laid out
                // at position 0, which means the list is at its top.
                if (isEnablePullRefresh &&
                        (mLayoutManager.findViewByPosition(0) instanceof RecyclerViewHeader)) {
                    updateHeaderHeight(deltaY);
                } else {
                    // Away from the top, a header that is not refreshing is kept fully hidden.
                    if (mHeaderView != null && !isRefreshData) {
                        mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                L.d("onTouchEvent; ACTION_UP OR ACTION_CANCEL");
                lastY = -1;
                // On release, a running refresh settles the header at margin 0; a pull past the
                // threshold starts the refresh and settles it; anything else hides the header.
                if (isRefreshData) {
                    setHeaderViewToRealHeight();
                } else if (isNeedRefresh) {
                    startRefresh();
                    setHeaderViewToRealHeight();
                }
                else{
                    resetHeaderHeightIfNeed();
                }
                break;
        }
        // Always passes the event on so normal scrolling and flinging still work.
        return super.onTouchEvent(event);
    }

    private void updateHeaderHeight(float delta) {
        L.d("enter updateHeaderHeight method; delta = " + delta);
        mHeaderView = (RecyclerViewHeader) mLayoutManager.findViewByPosition(0);

        // With maxPullHeight 450 px the thresholds are 150 and 75: at margin 200 a 20 px pull adds
        // 10, at 100 it adds 11; a margin of exactly 0 is not damped.
        if (delta > 0) {
            // the further the header is pulled, the more the movement is damped
            int topMargin = mHeaderView.getTopMargin();
            if (topMargin > maxPullHeight * 0.33333f) {
                delta *= 0.5f;
            } else if (topMargin > maxPullHeight * 0.16667f) {
                delta *= 0.55f;
            } else if (topMargin > 0) {
                delta *= 0.6f;
            } else if(topMargin < 0){
                delta *= 0.6f;
            }
            int newTopMargin = mHeaderView.getTopMargin() + (int) delta;
            mHeaderView.setTopMargin(newTopMargin);
        } else if(!isRefreshData || mHeaderView.getTopMargin() > 0) {
            scrollBy(0, (int) (delta));
            mHeaderView.setTopMargin(mHeaderView.getTopMargin() + (int) delta);
        }

        // A margin above 0 means the header is pulled past its full height, which arms the
        // refresh.
        if (mHeaderView.getTopMargin() > 0 && !isRefreshData) {
            isNeedRefresh = true;
            mHeaderView.setState(1);
        } else if(!isRefreshData){
            isNeedRefresh = false;
            mHeaderView.setState(0);
        }
    }

    /**
     * If any part of the header shows (margin plus real height above 0), it is hidden at once when
     * it is not the first visible item, or animated over 200 ms when it is.
     */
    private void resetHeaderHeightIfNeed(){
        if(mHeaderView == null) {
            View view = mLayoutManager.findViewByPosition(0);
            if (view == null || !(view instanceof RecyclerViewHeader)) {
                return;
            }

            mHeaderView = (RecyclerViewHeader) view;
        }
        // Real height 120 with margin -40 gives 80, so the margin animates from -40 to -120.
        if(mHeaderView.getTopMargin() + mHeaderView.getRealHeight() > 0) {
            if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
                mHeaderView.setTopMargin(-mHeaderView.getRealHeight());
            } else {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderView.getTopMargin(), -mHeaderView.getRealHeight());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animValue = (int) animation.getAnimatedValue();
                        mHeaderView.setTopMargin(animValue);
                    }
                });
                valueAnimator.setDuration(200);
                valueAnimator.start();

            }
        }
    }

    /**
     * Always clears the refreshing flag; the adapter is updated only when its flag differs.
     */
    public void setPullRefreshEnable(boolean enable) {
        isRefreshData = false;
        isEnablePullRefresh = enable;

        if(mHeaderView != null){
            if(!isEnablePullRefresh){
                mHeaderView.setOnClickListener(null);
            }
            else{
                mHeaderView.setState(0);
                mHeaderView.setVisibility(View.VISIBLE);
            }
        }

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof CustomRecyclerViewAdapter
                && ((CustomRecyclerViewAdapter) adapter).isPullRefreshEnable() != isEnablePullRefresh) {
            ((CustomRecyclerViewAdapter) adapter).setPullRefreshEnable(isEnablePullRefresh);
        }
    }

    /**
     * Does nothing unless a refresh is running.
     */
    public void stopRefresh() {
        if (isRefreshData) {
            isRefreshData = false;
            isNeedRefresh = false;

            if(mHeaderView != null) {
                mHeaderView.setState(0);
                resetHeaderHeightIfNeed();
            }
        }
    }


    private void startRefresh() {
        L.d("enter startRefresh method");
        // Flags are set before the callback, so the listener sees the refreshing state.
        isRefreshData = true;
        isNeedRefresh = false;
        mHeaderView.setState(2);
        if (onRecyclerViewRefreshListener != null) {
            onRecyclerViewRefreshListener.onPullRefresh();
        }
    }

    private void setHeaderViewToRealHeight(){
        // Only a margin above 0 animates to 0; a margin at or below 0 is left as it is.
        if(mHeaderView.getTopMargin() > 0){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeaderView.getTopMargin(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animValue = (int) animation.getAnimatedValue();
                    mHeaderView.setTopMargin(animValue);
                }
            });
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }

    public void setLoadingMoreEnabled(boolean enabled){
        isEnableLoadingMore = enabled;

        // Disabling resets the footer's state only when the footer is a RecyclerViewFooter.
        if(!enabled){
            if(mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(0);
            }
        }

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof CustomRecyclerViewAdapter
                && ((CustomRecyclerViewAdapter) adapter).getPullLoadMoreEnable() != isEnableLoadingMore) {
            ((CustomRecyclerViewAdapter) adapter).setPullLoadMoreEnable(isEnableLoadingMore);
        }
    }

    public boolean isLoadMoreing(){
        return isLoadingData;
    }

    public void setOnRecyclerViewRefreshListener(OnRecyclerViewRefreshListener listener) {
        onRecyclerViewRefreshListener = listener;
    }

    public void loadMoreComplete() {
        // Clearing the flag lets the next idle scroll at the end trigger load-more again.
        isLoadingData = false;
        if(mFooterView != null) {
            if(mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(0);
            }
            else{
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        // Also ends any load in progress; the adapter's load-more flag is set to hasMoreData, so
        // false turns load-more off there.
        isLoadingData = false;
        this.hasMoreData = hasMoreData;
        if(mFooterView != null) {
            if(mFooterView instanceof RecyclerViewFooter) {
                ((RecyclerViewFooter) mFooterView).setState(this.hasMoreData ? 0 : 4);
            }
            else{
                mFooterView.setVisibility(View.GONE);
            }
        }

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof CustomRecyclerViewAdapter
                && ((CustomRecyclerViewAdapter) adapter).getPullLoadMoreEnable() != hasMoreData) {
            ((CustomRecyclerViewAdapter) adapter).setPullLoadMoreEnable(hasMoreData);
        }
    }
}
