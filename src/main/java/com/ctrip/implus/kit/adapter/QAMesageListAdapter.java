/*
 * Shows a plain list of question texts, one title per row, and reports taps on a title to an
 * optional listener. updateMembers replaces the whole backing list that onBindViewHolder and
 * getItemCount read, then triggers a full redraw.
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
import com.ctrip.implus.lib.model.QuestionItemModel;

import java.util.ArrayList;
import java.util.List;

public class QAMesageListAdapter extends RecyclerView.Adapter<QAMesageListAdapter.QAMsgItemHolder> {
    private Context mContext;
    /**
     * The adapter owns this list. Callers' lists are copied into it, so later changes to them do
     * not reach the view until updateMembers is called again.
     */
    private List<QuestionItemModel> members;
    private OnRecyclerViewItemClickListener<QuestionItemModel> itemClickListener;

    public QAMesageListAdapter(Context context) {
        this.mContext = context;
        members = new ArrayList<>();
    }

    /**
     * The list must be non-null, because its contents are added without a check. The old rows are
     * dropped first.
     */
    public void updateMembers(List<QuestionItemModel> list) {
        members.clear();
        members.addAll(list);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener<QuestionItemModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public QAMsgItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.implus_recycle_item_qa_message, parent, false);

        return new QAMsgItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final QAMsgItemHolder holder, final int position) {
        final QuestionItemModel item = members.get(position);
        holder.tvTitle.setText(item.getQuestionStr());
        //处理标题的点击事件
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.tvTitle, position, item);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    static class QAMsgItemHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        QAMsgItemHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) FindViewUtils.findView(itemView, R.id.tv_title);
        }
    }
}
