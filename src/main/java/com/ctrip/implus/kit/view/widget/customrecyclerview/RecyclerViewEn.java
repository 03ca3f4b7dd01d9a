/*
 * Connects the HeaderLayout header row of a CustomRecyclerViewAdapter to this list. Whenever the
 * adapter or the outer listener is set, bindHeader restyles the header from isStarSelected and
 * installs a wrapping listener. The wrapper records all and star taps in isStarSelected before
 * passing them on, so the stored choice survives a later setAdapter. A header of any other type is
 * left untouched.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * CustomRecyclerView whose pull-down header is a HeaderLayout with show-all, show-star and search
 * buttons. Pull-refresh is on; the header keeps the all/star selection across rebinds.
 */
public class RecyclerViewEn extends CustomRecyclerView {

    /**
     * Outer receiver of header taps; may be null.
     */
    private HeaderLayout.ExtendButtonClickListener extendBtnClickListener;
    private boolean isStarSelected;

    public RecyclerViewEn(Context context) {
        super(context);
    }

    public RecyclerViewEn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Binding comes after super.setAdapter, so getHeaderView reads the new adapter; getHeader
        // there may create the header.
        setPullRefreshEnable(true);
        bindHeader();
    }

    /**
     * The adapter's header row when it is a HeaderLayout, else null.
     */
    public HeaderLayout getHeaderView() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof CustomRecyclerViewAdapter) {
            View header = ((CustomRecyclerViewAdapter) adapter).getHeader();
            if (header instanceof HeaderLayout) {
                return (HeaderLayout) header;
            }
        }
        return null;
    }

    public void setExtendBtnClickListener(HeaderLayout.ExtendButtonClickListener listener) {
        this.extendBtnClickListener = listener;
        bindHeader();
    }

    /**
     * Only stored here; the header shows it at the next bindHeader, from setAdapter or
     * setExtendBtnClickListener.
     */
    public void setIsStarSelected(boolean isStarSelected) {
        this.isStarSelected = isStarSelected;
    }

    private void bindHeader() {
        HeaderLayout header = getHeaderView();
        if (header == null) {
            return;
        }
        if (isStarSelected) {
            header.setShowStarSelectedStyle();
        } else {
            header.setShowAllSelectedStyle();
        }
        // A new wrapper is installed on each bind, so taps update the selection even when the
        // outer listener is null. Search leaves the selection unchanged.
        header.setExtendClickListener(new HeaderLayout.ExtendButtonClickListener() {
            @Override
            public void onClickShowAll() {
                isStarSelected = false;
                if (extendBtnClickListener != null) {
                    extendBtnClickListener.onClickShowAll();
                }
            }

            @Override
            public void onClickShowStar() {
                isStarSelected = true;
                if (extendBtnClickListener != null) {
                    extendBtnClickListener.onClickShowStar();
                }
            }

            @Override
            public void onClickSearch() {
                if (extendBtnClickListener != null) {
                    extendBtnClickListener.onClickSearch();
                }
            }
        });
    }
}
