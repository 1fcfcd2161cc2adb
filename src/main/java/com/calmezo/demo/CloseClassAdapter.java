/*
 * Shows each AboutClass in the given list as a row with its subject name, and passes taps to a
 * single listener set from outside. At tap time each row looks its item up again, so the listener
 * gets the row's current position, name and color.
 */
package com.calmezo.demo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

//列出所有在用的科目
public class CloseClassAdapter extends RecyclerView.Adapter<CloseClassAdapter.ViewHolder> {
    private ArrayList<AboutClass> aboutClassArrayList;

    /**
     * One listener serves every row; it is set through setOnItemClickListener.
     */
    private OnItemClickListener onItemClickListener = null;//声明监听器

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView closeClass;

        public ViewHolder(View itemView) {
            super(itemView);
            closeClass = (TextView)itemView.findViewById(R.id.closeClass);
        }
    }

    public CloseClassAdapter(ArrayList<AboutClass> a) {
        // Keeps a reference to the caller's list; rows change only when the adapter is rebound or
        // notified.
        aboutClassArrayList = a;
    }

    @Override
    public CloseClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.close_all_class, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        AboutClass a = aboutClassArrayList.get(position);
        holder.closeClass.setText(a.getClassName());
        holder.closeClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current layout position rather than the position it was bound
                // with, which can be stale after items move.
                int pos = holder.getLayoutPosition();
                AboutClass a = aboutClassArrayList.get(pos);
                String className = a.getClassName();
                int classColor = a.getClassColor();
                onItemClickListener.onItemClick(holder.closeClass, pos, className, classColor);//回调onItemClick方法
            }
        });
    }

    @Override
    public int getItemCount() {
        return aboutClassArrayList.size();
    }

    public interface  OnItemClickListener{
        void onItemClick(View view, int position , String className, int classColor);
    }

    //对外的方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
}
