/*
 * RecyclerView adapter over a list of TasksBmob held by reference. onCreateViewHolder inflates a
 * mytask_card, and the holder looks up its five views once. onBindViewHolder reads a task's counts
 * and dates, fills those views, and installs a click listener that passes on values already
 * computed for that row. The listener given to setOnItemClickListener must be set before a row is
 * tapped, because the click calls it directly.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Binds the user's own TasksBmob task chains to mytask_card rows: name, first and last date,
 * stages done and the percentage. A click on a row goes to the one listener.
 */
public class MyTaskAdapter extends RecyclerView.Adapter<MyTaskAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener = null;
    private List<TasksBmob> taskList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cardTaskName;
        public TextView cardTaskTime;
        public TextView cardTaskNum;
        public TextView cardTaskPercent;
        public ProgressBar cardTaskProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            cardTaskName = (TextView) itemView.findViewById(R.id.cardTaskName);
            cardTaskTime = (TextView) itemView.findViewById(R.id.cardTaskTime);
            cardTaskNum = (TextView) itemView.findViewById(R.id.cardTaskNum);
            cardTaskPercent = (TextView) itemView.findViewById(R.id.cardTaskPercent);
            cardTaskProgress = (ProgressBar) itemView.findViewById(R.id.cardTaskProgress);
        }
    }

    public interface OnItemClickListener {
        /**
         * The receiver gets the row's computed stage count and percentage, so it need not
         * recompute them.
         */
        void onItemClick(View view, String taskID, int completeNum, int position, int percent);
    }

    public MyTaskAdapter(List<TasksBmob> list) {
        this.taskList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mytask_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TasksBmob task = taskList.get(position);
        final int completeNum = task.getTaskCompleteNum();
        int allNum = task.getTaskAllNum();
        // The same figure MyTaskDetail shows: 1 of 3 stages gives 33.
        final int percent = completeNum * 100 / allNum;
        List<String> start = task.getStartTime();
        List<String> end = task.getEndTime();
        holder.cardTaskName.setText(task.getTaskName());
        // The range joins the first start time and the last end time, so each task needs at least
        // one entry in both lists. With stages a~b, c~d and e~f, the row shows "a ~ f".
        holder.cardTaskTime.setText(start.get(0) + " ~ " + end.get(end.size() - 1));
        holder.cardTaskNum.setText("完成 " + completeNum + "/" + allNum + " 个阶段");
        holder.cardTaskPercent.setText(percent + "%");
        // The bar gets the same whole-number percentage, so bar and label agree.
        holder.cardTaskProgress.setProgress(percent);
        // Each bind replaces the listener left from the row's previous task, so the captured task,
        // position and percent match what the row shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.itemView, task.getObjectId(),
                        completeNum, position, percent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
