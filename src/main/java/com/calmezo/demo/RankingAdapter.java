/*
 * Fills a RecyclerView with one ranking row per TaskPoint: onCreateViewHolder inflates a row and
 * keeps its four text views in a ViewHolder, and onBindViewHolder fills them from the list entry
 * at the same position.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Binds TaskPoint rows, already sorted by points, to ranking_item rows: place, name, motto
 * ("blood") and points.
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {
    /**
     * The constructor stores this reference as given, without copying it. The list order is the
     * ranking order, and its size is the row count.
     */
    private List<TaskPoint> pointList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rankNum;
        public TextView rankName;
        public TextView rankBlood;
        public TextView rankPoint;

        public ViewHolder(View itemView) {
            super(itemView);
            rankNum = (TextView) itemView.findViewById(R.id.rankNum);
            rankName = (TextView) itemView.findViewById(R.id.rankName);
            rankBlood = (TextView) itemView.findViewById(R.id.rankBlood);
            rankPoint = (TextView) itemView.findViewById(R.id.rankPoint);
        }
    }

    public RankingAdapter(List<TaskPoint> list) {
        this.pointList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskPoint taskPoint = pointList.get(position);
        // The place comes from the row index, not from the data: index 0 shows 1 and index 4 shows
        // 5, so the list must already be in ranking order.
        holder.rankNum.setText(String.valueOf(position + 1));
        // The first three places stand out.
        holder.rankNum.setTextColor(position < 3 ? 0xFFD35400 : 0xFF757575);
        holder.rankName.setText(taskPoint.getUserName());
        holder.rankBlood.setText(taskPoint.getUserBlood());
        // String concatenation turns the Integer points into text before the fixed suffix, so 120
        // shows as 120 followed by that suffix.
        holder.rankPoint.setText(taskPoint.getUserPoint() + "执行力");
    }

    @Override
    public int getItemCount() {
        return pointList.size();
    }
}
