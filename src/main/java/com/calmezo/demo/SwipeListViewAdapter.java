/*
 * Binds each row of a swipeable note list to one row of a shared cursor. It fills in the content,
 * time and tag text and the reminder indicators, and it marks a note as a favourite when its id
 * appears in the "love" table of the supplied database. getView moves the single cursor to the
 * row's position before reading it, and each button listener moves it there again when clicked,
 * because binding other rows leaves the cursor somewhere else. The alert button opens
 * ChoseNoteAlert with the row's tag and the delete button opens DeleteNote with the row's note id;
 * both then close any swiped-open row.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

public class SwipeListViewAdapter extends BaseAdapter {

    /**
     * Shared by getView and every click listener; its position is mutable state, so each read must
     * come right after a moveToPosition to the wanted row.
     */
    private Cursor cursor;
    private SwipeListView mSwipeListView;
    /**
     * Used only for the per-row favourite lookup in the love table; each cursor it returns is
     * closed within getView.
     */
    private SQLiteDatabase rSQLiteDatabase;
    private LayoutInflater inflater;

    public SwipeListViewAdapter(Context context, SwipeListView mSwipeListView, Cursor cursor, SQLiteDatabase rSQLiteDatabase) {
        this.cursor = cursor;
        this.mSwipeListView = mSwipeListView;
        this.rSQLiteDatabase = rSQLiteDatabase;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the cursor, so an empty cursor gives an empty list.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not a database id; the note id is read from the _noteId
        // column wherever it is needed.
        return position;
    }

    /**
     * 视图
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row view; a recycled view reuses
        // the holder stored in its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.noteLayout = (FrameLayout) convertView.findViewById(R.id.noteLayout);
            viewHolder.cardPhoto = (ImageView) convertView.findViewById(R.id.cardPhoto);
            viewHolder.cardContent = (TextView) convertView.findViewById(R.id.cardContent);
            viewHolder.cardTime = (TextView) convertView.findViewById(R.id.cardTime);
            viewHolder.noteTag = (TextView) convertView.findViewById(R.id.noteTag);
            viewHolder.noteRound = (TextView) convertView.findViewById(R.id.noteRound);
            viewHolder.deleteNote = (ImageButton) convertView.findViewById(R.id.deleteNote);
            viewHolder.alertNote = (ImageButton) convertView.findViewById(R.id.alertNote);
            viewHolder.AlertIcon = (ImageView) convertView.findViewById(R.id.AlertIcon);
            viewHolder.RepeatIcon = (ImageView) convertView.findViewById(R.id.RepeatIcon);
            viewHolder.loveIcon = (ImageView) convertView.findViewById(R.id.loveIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        cursor.moveToPosition(position);//根据position缩位置

        // The url is read now, while the cursor is on this row, because the listener setup below
        // does not run until later and the cursor may have moved by the time the image is loaded
        // at the end.
        String url = cursor.getString(cursor.getColumnIndex("pic"));
        viewHolder.cardContent.setText(cursor.getString(cursor.getColumnIndex("content")));//正文
        viewHolder.cardTime.setText(cursor.getString(cursor.getColumnIndex("time")));//最后修改时间
        viewHolder.noteTag.setText(cursor.getString(cursor.getColumnIndex("tag")));//分类标签

        // roundTime selects one of three states. A value of 1 or more shows the alert and repeat
        // icons plus a label such as "3天/次" for 3. Exactly 0 shows only the alert icon. A negative
        // value hides all three. Every branch sets every view, because a recycled row still
        // carries the previous row's state.
        int roundNum = cursor.getInt(cursor.getColumnIndex("roundTime"));
        if (roundNum >= 1) {
            viewHolder.AlertIcon.setVisibility(View.VISIBLE);
            viewHolder.RepeatIcon.setVisibility(View.VISIBLE);
            viewHolder.noteRound.setVisibility(View.VISIBLE);
            viewHolder.noteRound.setText(roundNum + "天/次");
        } else if (roundNum == 0) {
            viewHolder.AlertIcon.setVisibility(View.VISIBLE);
            viewHolder.RepeatIcon.setVisibility(View.GONE);
            viewHolder.noteRound.setVisibility(View.GONE);
            viewHolder.noteRound.setText("");
        } else {
            viewHolder.AlertIcon.setVisibility(View.GONE);
            viewHolder.RepeatIcon.setVisibility(View.GONE);
            viewHolder.noteRound.setVisibility(View.GONE);
            viewHolder.noteRound.setText("");
        }
        int noteID = cursor.getInt(cursor.getColumnIndex("_noteId"));//获取此事件表内ID
        // One query runs per bind, with the note id passed as a string argument; the row counts as
        // a favourite when at least one love row matches.
        Cursor loveCursor = rSQLiteDatabase.query("love", new String[]{"noteID"}, "noteID=?", new String[]{noteID + ""}, null, null, null, null);
        if (loveCursor != null && loveCursor.getCount() != 0) {//该ID存在于收藏表内
            viewHolder.loveIcon.setImageResource(R.mipmap.love_red_36);
            // The lookup cursor is closed in both branches, so scrolling does not leave one open
            // cursor per bind.
            loveCursor.close();
        } else {//ID不存在于收藏表内
            viewHolder.loveIcon.setImageResource(R.mipmap.love_white_36);
            if (loveCursor != null)
                loveCursor.close();
        }

        // Listeners are replaced on every bind so that a recycled row's buttons capture this row's
        // position rather than the position the view was first built for.
        viewHolder.alertNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), ChoseNoteAlert.class);
                // The cursor has likely been moved by later binds since this row was drawn, so it
                // is moved back to the captured position before the subject is read.
                cursor.moveToPosition(position);
                intent.putExtra("theClass", cursor.getString(cursor.getColumnIndex("tag")));
                parent.getContext().startActivity(intent);
                // After the activity starts, the visible rows are asked to redraw and any
                // swiped-open row is folded back.
                notifyDataSetChanged();
                mSwipeListView.closeOpenedItems();
            }
        });
        viewHolder.deleteNote.setOnClickListener(new View.OnClickListener() {//删除按钮监听
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), DeleteNote.class);
                // The cursor goes back to this row, as in the alert button, and the row's _noteId
                // is passed as the "noteId" extra.
                cursor.moveToPosition(position);
                int thsId = cursor.getInt(cursor.getColumnIndex("_noteId"));
                intent.putExtra("noteId", thsId);
                parent.getContext().startActivity(intent);
                notifyDataSetChanged();
                mSwipeListView.closeOpenedItems();
            }
        });
//显示图片
        //判断是否为同一个图片,避免重复加载以及显示与其无关的图片。
        if (url != viewHolder.cardPhoto.getTag()) {
            // The old bitmap is cleared so a recycled row does not show the previous note's image
            // while the new one loads. The url stored as the tag marks what this view was last
            // asked to show, so a rebind with the same tag skips starting another load.
            viewHolder.cardPhoto.setImageBitmap(null);
            viewHolder.cardPhoto.setTag(url);
            NoteLoadImg noteLoadImg = new NoteLoadImg();
            noteLoadImg.showImgByThread(viewHolder.cardPhoto, url);
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row so getView looks them up only once per row view.
     */
    class ViewHolder {
        public FrameLayout noteLayout;
        public ImageView cardPhoto;
        public TextView cardContent;
        public TextView cardTime;
        public TextView noteTag;
        public TextView noteRound;
        public ImageButton deleteNote;
        public ImageButton alertNote;
        public ImageView AlertIcon;
        public ImageView RepeatIcon;
        public ImageView loveIcon;
    }
}
