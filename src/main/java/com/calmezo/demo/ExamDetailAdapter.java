/*
 * Binds a cursor of exam records to timeline cards, each showing the exam name, a colour-coded
 * point and the date, with top and bottom connector views hidden at the list's ends. The item
 * count is the cursor's row count, and binding moves that single shared cursor to each position,
 * so the cursor has to stay open while the adapter is attached. A card tap shakes the card,
 * vibrates, reads the row's id, name, date and point, and passes them to the listener given to
 * setOnItemClickListener.
 */
package com.calmezo.demo;

import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExamDetailAdapter extends RecyclerView.Adapter<ExamDetailAdapter.ViewHolder> {
    private Cursor cursor;
    private OnItemClickListener onItemClickListener = null;
    private Context context;

    public ExamDetailAdapter(Cursor cursor, Context context) {
        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_detail_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Last row shows only the top link and first row shows only the bottom link; middle rows
        // show both. With one row, position 0 is also the last, so the first branch wins: top link
        // shown, bottom hidden.
        if (position == cursor.getCount() - 1) {
            holder.topLink.setVisibility(View.VISIBLE);
            holder.bottomLink.setVisibility(View.GONE);
        }
        else if (position == 0) {
            holder.topLink.setVisibility(View.GONE);
            holder.bottomLink.setVisibility(View.VISIBLE);
        }
        else {
            holder.topLink.setVisibility(View.VISIBLE);
            holder.bottomLink.setVisibility(View.VISIBLE);
        }
        // All holders share one cursor, so it is moved to this row before any column is read.
        cursor.moveToPosition(position);
        holder.examName.setText(cursor.getString(cursor.getColumnIndex("theExamName")));
        int point = cursor.getInt(cursor.getColumnIndex("examPoint"));

        holder.examPoint.setText(point + "");
        // Colour bands are 90 and up, 80–89, 70–79, 60–69 and below 60; a point of 85, for
        // example, gets 0xFF27AE60.
        if (point >= 90) {
            holder.examPoint.setTextColor(0xFF2980B9);
        }
        else if (point < 90 && point >= 80) {
            holder.examPoint.setTextColor(0xFF27AE60);
        }
        else if (point < 80 && point >= 70) {
            holder.examPoint.setTextColor(0xFF16A085);
        }
        else if (point < 70 && point >= 60) {
            holder.examPoint.setTextColor(0xFFF39C12);
        }
        else {
            holder.examPoint.setTextColor(0xFFC0392B);
        }

        holder.examDate.setText(cursor.getString(cursor.getColumnIndex("examTime")));
        // A new listener is attached on each bind, replacing the one from the holder's previous
        // row.
        holder.examCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                holder.examCardLayout.startAnimation(shake);
                // Waits 50 ms, vibrates 200 ms, then waits 50 ms; -1 plays the pattern once
                // without repeating.
                long[] pattern = {50, 200, 50};
                vibrator.vibrate(pattern, -1);
                // The record fields come from the row at the holder's current layout position,
                // while the listener's position argument is the position captured at bind time.
                int pos = holder.getLayoutPosition();
                cursor.moveToPosition(pos);
                int examID = cursor.getInt(cursor.getColumnIndex("_examId"));
                String examName = cursor.getString(cursor.getColumnIndex("theExamName"));
                String examDate = cursor.getString(cursor.getColumnIndex("examTime"));
                int examPoint = cursor.getInt(cursor.getColumnIndex("examPoint"));
                onItemClickListener.onTimeLineClick(position, examID, examName, examDate, examPoint);
            }
        });
    }
    /**
     * Holds the card's views, found once per inflated layout so rebinding needs no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView examName;
        public TextView examPoint;
        public TextView examDate;
        public LinearLayout examCardLayout;
        public TimeLink bottomLink;
        public TimeLinkTop topLink;

        public ViewHolder (View itemView) {
            super(itemView);
            examName = (TextView) itemView.findViewById(R.id.examName);
            examPoint = (TextView) itemView.findViewById(R.id.examPoint);
            examDate = (TextView) itemView.findViewById(R.id.examDate);
            examCardLayout = (LinearLayout) itemView.findViewById(R.id.examCardLayout);
            bottomLink = (TimeLink) itemView.findViewById(R.id.bottomLink);
            topLink = (TimeLinkTop) itemView.findViewById(R.id.topLink);
        }
    }
    @Override
    public int getItemCount () {
        return cursor.getCount();
    }

    public void setOnItemClickListener (OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    /**
     * Callback through which the activity receives the tapped row's position and record fields.
     */
    public interface OnItemClickListener {
        void onTimeLineClick(int position, int examID, String examName, String examDate, int examPoint);
    }
}
