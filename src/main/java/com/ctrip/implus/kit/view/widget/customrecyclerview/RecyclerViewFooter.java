/*
 * Builds a centred, 44 dp tall horizontal row in code, holding a 20 dp progress spinner and a grey
 * 13 sp hint 8 dp to its right. setState switches which of the two is visible and what the hint
 * says. The constructor starts it in the normal state, with both hidden.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

/**
 * Load-more row at the end of a CustomRecyclerView. States: 0 normal (empty), 2 loading, 4 no
 * more data.
 */
public class RecyclerViewFooter extends LinearLayout {

    /**
     * Any other value passed to setState falls through to the normal case.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 4;

    private ProgressBar progressBar;
    private TextView tvHint;

    public RecyclerViewFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 44)));
        int size = DensityUtils.dp2px(context, 20);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(size, size));
        tvHint = new TextView(context);
        tvHint.setTextColor(0xff999999);
        tvHint.setTextSize(13);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DensityUtils.dp2px(context, 8);
        addView(tvHint, lp);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.VISIBLE);
                // The loading text comes from SharkI18NManager by string key and is shown beside
                // the spinner.
                tvHint.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_loading));
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);
                // The no-more state keeps the hint but sets the spinner GONE, so the centred row
                // holds the text alone.
                tvHint.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_data));
                break;
            default:
                // Normal sets both GONE, leaving an empty 44 dp row.
                progressBar.setVisibility(View.GONE);
                tvHint.setVisibility(View.GONE);
                break;
        }
    }
}
