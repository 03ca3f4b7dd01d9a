/*
 * Adapter for one page of the actions panel: each cell shows an action's icon and title, and a tap
 * on the cell calls that action's onClick. It keeps its own copy of the list, so the page slice it
 * is given can change without affecting it.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionsRecyclerAdapter extends RecyclerView.Adapter<ActionsRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<BaseAction> mBaseActions;

    public ActionsRecyclerAdapter(Context context) {
        mContext = context;
        mBaseActions = new ArrayList<>();
    }

    /**
     * Replaces the whole list; a null argument just empties it. Every cell is rebound afterwards.
     */
    public void updateDataList(List<BaseAction> actionList) {
        mBaseActions.clear();
        if (actionList != null) {
            mBaseActions.addAll(actionList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.implus_recycle_item_more_panel_action, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BaseAction info = mBaseActions.get(position);

        holder.imageView.setImageResource(info.getIconResId());
        holder.textview.setText(info.getTitle());
        // Setting the listener on each bind replaces the one left from the action a recycled cell
        // showed before.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.onClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBaseActions.size();
    }

    /**
     * Looks up the text and icon views once per cell so binds reuse them; the whole cell is the
     * click target.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textview;
        public ImageView imageView;
        public View contentView;
        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            textview = (TextView) FindViewUtils.findView(itemView, R.id.tv_extend);
            imageView = (ImageView) FindViewUtils.findView(itemView, R.id.iv_extend);
        }
    }
}
