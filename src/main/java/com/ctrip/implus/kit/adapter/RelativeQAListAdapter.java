/*
 * Shows AI question suggestions, each with its keyword highlighted through
 * StringUtils.getSpannableString, plus a tip icon that is shown or hidden for the whole list at
 * once. Binding is delegated to ItemViewHolder.onBind, which receives the shared inflater, the
 * item, its position, the click listener and the icon flag on each bind. updateData copies the
 * given list and redraws everything, while setIsShowTipIcon only stores the flag.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关问答列表的adapter
 */

public class RelativeQAListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public interface ItemClickListener {
        void onClick(int position, AIQuestion question);
    }

    private ItemClickListener itemClickListener;
    private List<AIQuestion> mData;
    private LayoutInflater inflater;
    /**
     * Applies to every row alike. It is read during binding, so a change shows only on rows bound
     * after it is set.
     */
    private boolean isShowTipIcon;

    public void setItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
    }

    public RelativeQAListAdapter(Context mContext) {
        // The inflater is created once from the context given here and reused for every row.
        inflater = LayoutInflater.from(mContext);
        mData = new ArrayList<>();
    }


    /**
     * A null argument clears the list rather than being ignored.
     */
    public void updateData(List<AIQuestion> dataSet) {
        mData.clear();
        if (dataSet != null) {
            mData.addAll(dataSet);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter on its own. Call it before updateData, or refresh afterwards,
     * for visible rows to change.
     */
    public void setIsShowTipIcon(boolean isShowTipIcon) {
        this.isShowTipIcon = isShowTipIcon;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.implus_chat_item_relative_qa, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.onBind(inflater, mData.get(i), i, itemClickListener, isShowTipIcon);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    //item ViewHolder
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView qaText;
        private ImageView ivTipIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            qaText = (TextView) itemView.findViewById(R.id.tv_question);
            ivTipIcon = (ImageView) itemView.findViewById(R.id.iv_input_tip_icon);
        }

        /**
         * Each bind replaces the row click listener, capturing this bind's position and question.
         * Both visibility branches are needed because holders are reused.
         */
        public void onBind(LayoutInflater inflater, final AIQuestion question, final int position, final ItemClickListener listener, boolean isShowIcon) {
            qaText.setText(getSpannableString(question));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(position, question);
                    }
                }
            });
            if (isShowIcon) {
                ivTipIcon.setVisibility(View.VISIBLE);
            } else {
                ivTipIcon.setVisibility(View.GONE);
            }
        }

        private SpannableString getSpannableString(AIQuestion question) {
            // A null question gives empty text, so the row shows nothing instead of failing.
            if (question == null) {
                return new SpannableString("");
            }
            // Passes the full question text, its keyword and a fixed color value to
            // StringUtils.getSpannableString.
            return StringUtils.getSpannableString(question.getQuestion(), question.getKeyWord(), 0xFF2C7AFF);
        }
    }

}
