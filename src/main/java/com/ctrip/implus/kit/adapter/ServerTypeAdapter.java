/*
 * Lists service-type names as clickable rows. Clicking reports the row's position and its string
 * to the listener. updateServiceTypes replaces the whole list and rebinds every row.
 */
package com.ctrip.implus.kit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeAdapter extends RecyclerView.Adapter<ServerTypeAdapter.ServerTypeItemHolder> {
    private List<String> serviceTypes = new ArrayList<>();
    private OnRecyclerViewItemClickListener<String> listener;

    /**
     * The list must not be null, since ArrayList.addAll throws on null. An empty list clears all
     * rows.
     */
    public void updateServiceTypes(List<String> serviceTypeList) {
        serviceTypes.clear();
        serviceTypes.addAll(serviceTypeList);
        notifyDataSetChanged();
    }

    public void setListener(OnRecyclerViewItemClickListener<String> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ServerTypeItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing parent
        // still supplies its layout params.
        View itemView = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_server_type, parent, false);
        ServerTypeItemHolder holder = new ServerTypeItemHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ServerTypeItemHolder holder, final int position) {
        holder.tvServerType.setText(serviceTypes.get(position));
        // The click reads serviceTypes at the bound position when it fires, so it reports whatever
        // string sits there at that moment.
        holder.itemContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Does nothing when no listener has been set.
                    listener.onItemClick(v, position, serviceTypes.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceTypes.size();
    }

    /**
     * Looks up the row container and its label once, so binds only set the text and the click
     * listener.
     */
    public static class ServerTypeItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private TextView tvServerType;

        public ServerTypeItemHolder(View itemView) {
            super(itemView);
            itemContentView = FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvServerType = FindViewUtils.findView(itemView, R.id.tv_server_type);
        }
    }
}
