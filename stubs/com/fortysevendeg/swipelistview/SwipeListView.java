// Stand-in for the SwipeListView library: a ListView whose rows are a FrameLayout with the back view
// (the row's buttons) under the front view (the row's last child). A sideways swipe slides the front
// view away to open the row and show the buttons; taps and data changes reach the listener.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {
    private BaseSwipeListViewListener listener;
    private ListAdapter adapter;
    private int openPosition = -1;
    private float openOffset;
    private float downX, downY;
    private int downPosition = -1;
    private boolean swiping;
    private final int slop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (listener != null) listener.onListChanged();
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        openPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerDataSetObserver(observer);
    }

    public void closeOpenedItems() {
        openPosition = -1;
        for (int i = 0; i < getChildCount(); i++) front(getChildAt(i)).setTranslationX(0);
    }

    private static View front(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0
                ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : row;
    }

    private View row(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /** Recycled rows show the open state of the position they now hold. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View front = front(getChildAt(i));
            // The front view takes the touches, so a closed row's buttons under it can't be hit.
            front.setClickable(true);
            front.setTranslationX(getFirstVisiblePosition() + i == openPosition ? openOffset : 0);
        }
    }

    /** Taps on a row (other than on its buttons) come here: front view if closed, back view if open. */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (listener == null) return super.performItemClick(view, position, id);
        if (position == openPosition) listener.onClickBackView(position);
        else listener.onClickFrontView(position);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > slop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    cancel(ev);
                }
                if (swiping && row(downPosition) != null) {
                    float start = downPosition == openPosition ? openOffset : 0;
                    front(row(downPosition)).setTranslationX(start + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                View row = downPosition == INVALID_POSITION ? null : row(downPosition);
                if (swiping && row != null) {
                    float x = front(row).getTranslationX();
                    if (Math.abs(x) > row.getWidth() / 3f) {
                        openPosition = downPosition;
                        openOffset = Math.signum(x) * row.getWidth() * 2 / 3f;
                    } else if (downPosition == openPosition) {
                        openPosition = -1;
                    }
                    layoutChildren();
                    swiping = false;
                    return true;
                }
                if (row != null && Math.abs(dx) <= slop
                        && !onButton(row, ev.getX() - row.getLeft(), ev.getY() - row.getTop(), front(row))) {
                    cancel(ev);
                    performItemClick(row, downPosition, getItemIdAtPosition(downPosition));
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Ends the gesture for the rows' own views. */
    private void cancel(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /** Whether (x, y), in v's coordinates, falls on a button: a clickable view other than the front view. */
    private static boolean onButton(View v, float x, float y, View front) {
        if (!(v instanceof ViewGroup)) return false;
        ViewGroup g = (ViewGroup) v;
        for (int i = g.getChildCount() - 1; i >= 0; i--) {
            View c = g.getChildAt(i);
            float cx = x - c.getLeft() - c.getTranslationX(), cy = y - c.getTop() - c.getTranslationY();
            if (c.getVisibility() != VISIBLE || cx < 0 || cy < 0 || cx >= c.getWidth() || cy >= c.getHeight())
                continue;
            return (c != front && c.isClickable()) || onButton(c, cx, cy, front);
        }
        return false;
    }
}
