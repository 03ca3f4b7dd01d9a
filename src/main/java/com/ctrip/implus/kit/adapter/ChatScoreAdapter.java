/*
 * Shows a fixed row of maxScore score icons and reports taps on them when editing is allowed.
 * updateData sets the score and the edit flag together and redraws. Each ScoreViewHolder picks a
 * selected or default icon from its position and the score, and its click handler passes the
 * tapped position to the listener.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

public class ChatScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Checked inside each click handler, so false makes every icon ignore taps while its listener
     * stays attached.
     */
    private boolean canEdit;
    /**
     * Number of filled icons; 0 shows every icon in its default look.
     */
    private int userScore;
    /**
     * Public and not final, so changing it changes the row count.
     */
    public static int maxScore = 5;
    private OnRecyclerViewItemClickListener scoreClickListener;

    public ChatScoreAdapter(Context context, boolean canEdit) {
        inflater = LayoutInflater.from(context);
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    public void setScoreClickListener(OnRecyclerViewItemClickListener listener) {
        this.scoreClickListener = listener;
    }

    /**
     * The related flag becomes the edit flag.
     */
    public void updateData(int scoreNum, boolean related) {
        this.userScore = scoreNum;
        this.canEdit = related;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = inflater.inflate(R.layout.implus_recycle_item_score, viewGroup, false);
        return new ScoreViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ScoreViewHolder holder = (ScoreViewHolder) viewHolder;
        holder.onBind(canEdit, position, userScore, scoreClickListener);
    }

    @Override
    public int getItemCount() {
        return maxScore;
    }

    static class ScoreViewHolder extends RecyclerView.ViewHolder {
        private ImageView score;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            score = (ImageView) itemView.findViewById(R.id.score_item_img);
        }

        public void onBind(final boolean canEdit, final int position, int userScore, final OnRecyclerViewItemClickListener listener) {
            // Filled positions all use the icon of the chosen score, not of their own level: with
            // score 3, positions 0 to 2 show the selected general icon and positions 3 and 4 show
            // the default icons for levels 4 and 5.
            if (position < userScore) {
                score.setImageResource(getScoreIcon(userScore));
            } else {
                score.setImageResource(getDefaultIcon(position + 1));
            }
            score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is 0-based, so tapping the third icon reports 2.
                    if (canEdit && listener != null)
                        listener.onItemClick(score, position, null);
                }
            });
        }

        private int getScoreIcon(int level) {
            // Levels 5 down to 2 map to their own icons; any other value, including 1, gets the
            // very bad icon.
            return level == 5 ? R.drawable.implus_icon_score_very_good_selected
                    : level == 4 ? R.drawable.implus_icon_score_good_selected
                    : level == 3 ? R.drawable.implus_icon_score_general_selected
                    : level == 2 ? R.drawable.implus_icon_score_bad_selected
                    : R.drawable.implus_icon_score_very_bad_selected;
        }

        private int getDefaultIcon(int level) {
            return level == 5 ? R.drawable.implus_icon_score_very_good
                    : level == 4 ? R.drawable.implus_icon_score_good
                    : level == 3 ? R.drawable.implus_icon_score_general
                    : level == 2 ? R.drawable.implus_icon_score_bad
                    : R.drawable.implus_icon_score_very_bad;
        }
    }

    public interface ScoreClickListener {
        void onClick(int position);
    }
}
