/*
 * Binds each row of a swipeable countdown list to one cursor row. It shows the event name, its
 * stored target time, and a remaining-time display that CountTime writes into the countTime and
 * countUnit views. The row background and the countdown text colour are chosen from
 * CountTime.getLastTime(). As in the note list adapter, the shared cursor is repositioned both in
 * getView and inside each click listener. The set button opens AddNewTime and the delete button
 * opens DeleteTime, each with the row's _timeId as the "timeId" extra, and both then close any
 * swiped-open row.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

public class SwipeTimeCountAdapter extends BaseAdapter {

    private Cursor cursor;
    private SwipeListView mSwipeListView;
    private LayoutInflater inflater;

    public SwipeTimeCountAdapter(Context context, SwipeListView mSwipeListView, Cursor cursor) {
        this.cursor = cursor;
        this.mSwipeListView = mSwipeListView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is the cursor's count; an empty cursor yields no rows.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the database id comes from the _timeId column in the
        // listeners.
        return position;
    }

    /**
     * 视图
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a new row view is inflated; recycled views get their
        // holder back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_time_count, null);
            viewHolder = new ViewHolder();
            viewHolder.countName = (TextView) convertView.findViewById(R.id.countName);
            viewHolder.countTime = (TextView) convertView.findViewById(R.id.countTime);
            viewHolder.countEndTime = (TextView) convertView.findViewById(R.id.countEndTime);
            viewHolder.deleteTime = (ImageButton) convertView.findViewById(R.id.deleteTime);
            viewHolder.setTime = (ImageButton) convertView.findViewById(R.id.setTime);
            viewHolder.countUnit = (TextView) convertView.findViewById(R.id.countUnit);
            viewHolder.id_front = (LinearLayout) convertView.findViewById(R.id.id_front);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        cursor.moveToPosition(position);//根据position缩位置
//        提醒事件名字
        viewHolder.countName.setText("距 " + cursor.getString(cursor.getColumnIndex("name")) + " 还有:");

        // The stored target time is shown as it is and is also handed to CountTime to work out the
        // remaining time.
        String futureTime = cursor.getString(cursor.getColumnIndex("count"));
        viewHolder.countEndTime.setText(futureTime);
//如果tag不相等,才更新UI文字
        if (!Integer.valueOf(position).equals(viewHolder.countTime.getTag())) {
            // The tag records the position last computed into this text view, so a rebind at the
            // same position skips making a new CountTime and recolouring. A recycled view bound at
            // a new position, for example tagged 2 but now bound at 9, fails the equals check and
            // recomputes. A fresh view has a null tag, which never matches.
            viewHolder.countTime.setTag(position);
            // CountTime receives both target text views and the position, and getTime is called
            // before getLastTime is read for the colour choice.
            CountTime countTime = new CountTime(futureTime, viewHolder.countTime, viewHolder.countUnit, position);
            countTime.getTime();
            // Case 0 alone sets a different background. Cases 1 to 5 keep the shared background
            // and each sets its own text colour. Any other value uses the shared background with
            // the same text colour as case 0.
            switch (countTime.getLastTime()) {
                case 0:
                    viewHolder.id_front.setBackgroundColor(0xFFC0392B);
                    viewHolder.countTime.setTextColor(0xFF000000);
                    break;
                case 1:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFFC0392B);
                    break;
                case 2:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFFF39C12);
                    break;
                case 3:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFF16A085);
                    break;
                case 4:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFF27AE60);
                    break;
                case 5:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFF2980B9);
                    break;
                default:
                    viewHolder.id_front.setBackgroundColor(0xFFBDC3C7);
                    viewHolder.countTime.setTextColor(0xFF000000);
                    break;
            }
        }

        // This listener is rebound on every bind so it captures this row's position. On click it
        // moves the cursor back to that row and passes the row's _timeId on for editing.
        viewHolder.setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), AddNewTime.class);
                cursor.moveToPosition(position);
                int thsId = cursor.getInt(cursor.getColumnIndex("_timeId"));
                intent.putExtra("timeId", thsId);
                parent.getContext().startActivity(intent);
                notifyDataSetChanged();
                mSwipeListView.closeOpenedItems();
            }
        });
        // Same position reset as the set button, but the _timeId goes to the delete screen
        // instead.
        viewHolder.deleteTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), DeleteTime.class);
                cursor.moveToPosition(position);
                int thsId = cursor.getInt(cursor.getColumnIndex("_timeId"));
                intent.putExtra("timeId", thsId);
                parent.getContext().startActivity(intent);
                notifyDataSetChanged();
                mSwipeListView.closeOpenedItems();
            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one inflated countdown row so they are found only once per row
     * view.
     */
    class ViewHolder {
        public TextView countName;
        public TextView countEndTime;
        public TextView countTime;
        public LinearLayout id_front;
        public ImageButton deleteTime;
        public ImageButton setTime;
        public TextView countUnit;
    }
}
