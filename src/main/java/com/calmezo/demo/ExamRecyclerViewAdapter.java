/*
 * Binds a list of AboutTrain records to timeline cards, each showing a class name, a time prefixed
 * with "用时 " and connector lines above and below. Tapping a card shakes it, vibrates, and reports
 * the card's current position and its train id to the listener set through setOnItemClickListener.
 */
package com.calmezo.demo;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//训练记录的时间轴
public class ExamRecyclerViewAdapter extends RecyclerView.Adapter<ExamRecyclerViewAdapter.ViewHolder> {
    private ArrayList<AboutTrain> aboutTrainArrayList;
    private Context context;
    /**
     * This listener is called without a null check, so it must be set before any card can be
     * tapped.
     */
    private OnItemClickListener onItemClickListener = null;

    public ExamRecyclerViewAdapter(ArrayList<AboutTrain> aboutTrainArrayList, Context context) {
        this.aboutTrainArrayList = aboutTrainArrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_train_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The first row hides its top link and the last row hides its bottom link, so the line
        // joins the cards without running past the ends; a single row hides both.
        holder.topLink.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.bottomLink.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        AboutTrain a = aboutTrainArrayList.get(position);
        holder.trainClass.setText(a.getTrainClass());
        holder.trainTime.setText("用时 " + a.getTrainTime());
        holder.trainCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.trainCardLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern {50, 200, 50} means wait 50 ms, buzz 200 ms, then wait 50 ms; -1
                // means it does not repeat.
                vibrator.vibrate(new long[]{50, 200, 50}, -1);
                // The position is read at click time instead of being captured at bind time, so it
                // stays correct if rows move after binding.
                int pos = holder.getLayoutPosition();
                onItemClickListener.onTimeLineClick(pos, aboutTrainArrayList.get(pos).getTrainID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return aboutTrainArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView trainClass, trainTime;
        public LinearLayout trainCardLayout;
        public TimeLink bottomLink;
        public TimeLinkTop topLink;

        public ViewHolder(View itemView) {
            super(itemView);
            trainClass = (TextView) itemView.findViewById(R.id.trainClass);
            trainTime = (TextView) itemView.findViewById(R.id.trainTime);
            trainCardLayout = (LinearLayout) itemView.findViewById(R.id.trainCardLayout);
            bottomLink = (TimeLink) itemView.findViewById(R.id.bottomLink);
            topLink = (TimeLinkTop) itemView.findViewById(R.id.topLink);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * examID receives the value of getTrainID from the tapped record.
         */
        void onTimeLineClick(int position, int examID);
    }
}
