/*
 * Lists score tags as selectable chips and keeps the set the user has picked. The selection lives
 * in selectedInfos and is matched by tag id, not by object identity. Binding reads it to set each
 * chip's selected state, and a tap toggles both the view state and the list without a full
 * refresh. updateData replaces the tags and always clears the selection.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatScoreTagsAdapter extends RecyclerView.Adapter<ChatScoreTagsAdapter.ScoreTagViewHolder> {
    private LayoutInflater inflater;
    private List<ScoreTagNode> infos;
    /**
     * Holds at most one entry per id, because addSelectedData skips ids already present.
     */
    private List<ScoreTagNode> selectedInfos;
    private OnRecyclerViewItemClickListener scoreClickListener;

    public ChatScoreTagsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        infos = new ArrayList<>();
        selectedInfos = new ArrayList<>();
    }

    public void setScoreClickListener(OnRecyclerViewItemClickListener listener) {
        this.scoreClickListener = listener;
    }

    public void updateData(List<ScoreTagNode> currentInfos) {
        // The selection is dropped so that tags from an earlier set cannot stay selected.
        selectedInfos.clear();
        infos.clear();
        infos.addAll(currentInfos);
        notifyDataSetChanged();
    }

    @Override
    public ScoreTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = inflater.inflate(R.layout.implus_recycle_item_score_tag, viewGroup, false);
        return new ScoreTagViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ScoreTagViewHolder viewHolder, int position) {
        final ScoreTagNode info = infos.get(position);
        if (info != null) {
            viewHolder.tvTag.setText(info.getCategoryDesc());
            boolean isSelectedStatus = false;
            // Holders are recycled, so the selected flag must be rebuilt from the list rather than
            // left over from the previous tag.
            if (CollectionUtils.isNotEmpty(selectedInfos)) {
                for (ScoreTagNode temp : selectedInfos) {
                    if (temp != null && temp.getId() == info.getId()) {
                        isSelectedStatus = true;
                    }
                }
            }
            if (isSelectedStatus) {
                viewHolder.tvTag.setSelected(true);
            } else {
                viewHolder.tvTag.setSelected(false);
            }
            viewHolder.tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view state decides which way to toggle; it matches the list because
                    // binding set it from the list.
                    if (viewHolder.tvTag.isSelected()) {
                        viewHolder.tvTag.setSelected(false);
                        removeSelectedData(info);
                    } else {
                        viewHolder.tvTag.setSelected(true);
                        addSelectedData(info);
                    }
                }
            });
        }
    }

    public void addSelectedData(ScoreTagNode info) {
        if (info != null) {
            boolean needAdd = true;
            for (ScoreTagNode temp : selectedInfos) {
                // An id already present is not added again, even if it belongs to a different
                // object.
                if (temp != null && temp.getId() == info.getId()) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                selectedInfos.add(info);
            }
        }
    }

    public void removeSelectedData(ScoreTagNode info) {
        if (info != null) {
            for (ScoreTagNode temp : selectedInfos) {
                if (temp != null && temp.getId() == info.getId()) {
                    // Stopping right after the removal avoids stepping the iterator over a changed
                    // list, which would throw ConcurrentModificationException.
                    selectedInfos.remove(temp);
                    break;
                }
            }
        }
    }

    public List<ScoreTagNode> getSelectedInfos() {
        // Returns the live list, so later taps and updateData change what the caller holds.
        return selectedInfos;
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class ScoreTagViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTag;

        public ScoreTagViewHolder(View itemView) {
            super(itemView);
            tvTag = (TextView) FindViewUtils.findView(itemView, R.id.tv_tag);
        }
    }

    public interface ScoreClickListener {
        void onClick(int position);
    }
}
