/*
 * Adapts a list of AboutClass into RecyclerView cards, each a TextView showing the subject name on
 * the subject color. Both listeners are attached on every bind and forward to one optional
 * OnItemClickListener, passing the holder's current position and the subject name. The list is
 * read directly, so the caller must notify the adapter after changing it.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * AllClass的科目卡片：科目名，底色为科目颜色；点击打开，长按删除
 */
public class AllClassAdapter extends RecyclerView.Adapter<AllClassAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String className);

        void onItemLongClick(View view, int position, String className);
    }

    /**
     * Held by reference, and getItemCount and binding read it live.
     */
    private ArrayList<AboutClass> aboutClassArrayList;
    private OnItemClickListener onItemClickListener;

    public AllClassAdapter(ArrayList<AboutClass> aboutClassArrayList) {
        this.aboutClassArrayList = aboutClassArrayList;
    }

    /**
     * Can be set at any time; clicks that happen while it is null are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_class_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AboutClass aboutClass = aboutClassArrayList.get(position);
        holder.className.setText(aboutClass.getClassName());
        holder.className.setBackgroundColor(aboutClass.getClassColor());
        // Listeners are replaced on every bind, so a recycled holder reports the subject it
        // currently shows.
        holder.className.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, holder.getLayoutPosition(), aboutClass.getClassName());
            }
        });
        holder.className.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemLongClick(v, holder.getLayoutPosition(), aboutClass.getClassName());
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return aboutClassArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView className;

        public ViewHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.className);
        }
    }
}
