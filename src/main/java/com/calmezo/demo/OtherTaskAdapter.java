/*
 * RecyclerView adapter over a list of TaskShared held by reference. Each bind loads the task's
 * image with Glide into the tile, showing a placeholder until the image arrives. It fills the
 * name, stage count and member count, and sets a click listener built from that task's values. The
 * context is used only for Glide. The user id from the constructor is passed unchanged to every
 * click. The listener must be set through setOnItemClickListener before a tile is tapped, because
 * the click calls it directly.
 */
package com.calmezo.demo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Binds the shared TaskShared task chains to other_task_card tiles of the shared task wall: the
 * task's picture, name, stage count and how many joined. A click hands on the picture, the user id
 * this adapter was given, the task's id and member count.
 */
public class OtherTaskAdapter extends RecyclerView.Adapter<OtherTaskAdapter.ViewHolder> {
    private OnItemClickListener onItemClickListener = null;
    private Context context;
    private List<TaskShared> taskList;
    private String userID;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView otherTaskImg;
        public TextView otherTaskName;
        public TextView otherTaskNum;
        public TextView otherTaskPeople;

        public ViewHolder(View itemView) {
            super(itemView);
            otherTaskImg = (ImageView) itemView.findViewById(R.id.otherTaskImg);
            otherTaskName = (TextView) itemView.findViewById(R.id.otherTaskName);
            otherTaskNum = (TextView) itemView.findViewById(R.id.otherTaskNum);
            otherTaskPeople = (TextView) itemView.findViewById(R.id.otherTaskPeople);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String taskImg, String userID, String objectID, int allPeopleNum, int position);
    }

    public OtherTaskAdapter(Context context, List<TaskShared> list, String userID) {
        this.context = context;
        this.taskList = list;
        this.userID = userID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_task_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TaskShared task = taskList.get(position);
        // A task nobody has joined yet may have no count on the server.
        final int allPeopleNum = task.getTaskAllPeople() == null ? 0 : task.getTaskAllPeople();
        // Starting a Glide load into an ImageView replaces any earlier load into it, so a recycled
        // tile does not end up with the previous task's picture.
        Glide.with(context).load(task.getTaskImg()).placeholder(R.mipmap.try_your_best).crossFade().into(holder.otherTaskImg);
        holder.otherTaskName.setText(task.getTaskName());
        // The stage count is the size of the task's detail list, which must not be null. For
        // example, three details give "3个阶段".
        holder.otherTaskNum.setText(task.getTaskDetail().size() + "个阶段");
        holder.otherTaskPeople.setText(allPeopleNum + "人参与");
        // Each bind replaces the listener, so the captured task, count and position match the tile
        // now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(holder.itemView, task.getTaskImg(), userID,
                        task.getObjectId(), allPeopleNum, position);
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
