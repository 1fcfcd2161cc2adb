/*
 * Displays and edits one note from the local database. onCreate resolves the note's _noteId,
 * either from the "noteId" extra or, when that is absent, by asking UseDatabase for the note at a
 * list position under the given subject, star level and finish filter. SetInfro rereads the note
 * row, its answer picture (matched by the note's time) and whether a love row exists. It runs on
 * each resume and after each toggle, so the screen shows what the database holds now. onClick
 * flips the finish flag or the love entry in place and hands doodling and deletion to EditImg and
 * DeleteNote.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 一道错题：题目图片、内容、原因、标签、星级和答案图片；可完成复习或放回、收藏、涂鸦、删除。
 * NoteDetail按noteId打开；完成列表和搜索结果按科目、星级、是否完成与位置打开
 */
public class Note extends AppCompatActivity implements View.OnClickListener {
    private int noteId;
    /**
     * Holds the finish flag as SetInfro last read it. The label treats 1 as done, and the toggle
     * writes 1 - finish.
     */
    private int finish;
    /**
     * Kept so that a tap on the picture can pass its path to the doodle screen.
     */
    private String notePic;
    private ImageView notePicView, answerPicView, loveNote;
    private TextView noteContent, noteReason, noteTags, finishNote;
    private RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Intent intent = getIntent();
        noteId = intent.getIntExtra("noteId", -1);
        if (noteId == -1) {     //从列表按位置打开，先找到这道题
            // When an extra is left out, the star level, finish flag and position each default to
            // 0.
            AboutNotes aboutNotes = UseDatabase.getNote(intent.getStringExtra("class"), intent.getIntExtra("starLevel", 0),
                    intent.getIntExtra("isFinish", 0), intent.getIntExtra("position", 0), null);
            noteId = aboutNotes.getNoteID();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("错题");
        // A caller may pass the subject's colour; otherwise the fixed default colour applies.
        toolbar.setBackgroundColor(intent.getIntExtra("noteColor", 0xFF00C0DA));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notePicView = (ImageView) findViewById(R.id.notePic);
        answerPicView = (ImageView) findViewById(R.id.answerPic);
        loveNote = (ImageView) findViewById(R.id.loveNote);
        noteContent = (TextView) findViewById(R.id.noteContent);
        noteReason = (TextView) findViewById(R.id.noteReason);
        noteTags = (TextView) findViewById(R.id.noteTags);
        finishNote = (TextView) findViewById(R.id.finishNote);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        finishNote.setOnClickListener(this);
        loveNote.setOnClickListener(this);
        notePicView.setOnClickListener(this);
        findViewById(R.id.deleteThisNote).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetInfro();     //涂鸦后回来图片也要重新读
    }

    private void SetInfro() {
        // The row is queried by id on every call, not cached, so changes made by the toggles below
        // or by other screens appear.
        Cursor c = UseDatabase.getDataWhere("note", "_noteId", noteId + "", null);
        if (!c.moveToFirst()) {     //已被删除
            c.close();
            finish();
            return;
        }
        noteContent.setText(c.getString(c.getColumnIndex("content")));
        noteReason.setText(c.getString(c.getColumnIndex("reason")));
        noteTags.setText(c.getString(c.getColumnIndex("userTag")));
        ratingBar.setRating(c.getInt(c.getColumnIndex("starNum")));
        finish = c.getInt(c.getColumnIndex("finish"));
        finishNote.setText(finish == 1 ? "重新复习" : "完成复习");
        notePic = c.getString(c.getColumnIndex("pic"));
        // The note's time links it to its answer: the answer table is searched by this value, not
        // by the note id.
        String noteTime = c.getString(c.getColumnIndex("time"));
        c.close();
        showImg(notePicView, notePic);
        Cursor answer = UseDatabase.getDataWhere("answer", "noteTime", noteTime, null);
        // When no answer row exists, the empty path makes showImg hide the answer view.
        showImg(answerPicView, answer.moveToFirst() ? answer.getString(answer.getColumnIndex("pic")) : "");
        answer.close();
        Cursor love = UseDatabase.getDataWhere("love", "noteID", noteId + "", null);
        loveNote.setImageResource(love.getCount() != 0 ? R.mipmap.love_red_36 : R.mipmap.love_white_36);
        love.close();
    }

    private void showImg(ImageView imageView, String path) {
        // A null or empty path hides the view. The tag is set before loading so that NoteLoadImg
        // shows the bitmap only if the view still carries this path when decoding ends.
        imageView.setVisibility(path == null || path.equals("") ? View.GONE : View.VISIBLE);
        imageView.setTag(path);
        new NoteLoadImg().showImgByThread(imageView, path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finishNote:   //完成复习 / 放回复习
                ContentValues values = new ContentValues();
                // 1 - finish turns 0 into 1 and 1 into 0. The toast reads the old value, so a note
                // going from done (1) reports being put back into review.
                values.put("finish", 1 - finish);
                UseDatabase.update(values, "note", "_noteId", noteId + "");
                Toast.makeText(this, finish == 1 ? "已放回正在复习" : "已完成复习", Toast.LENGTH_SHORT).show();
                SetInfro();
                break;
            case R.id.loveNote:     //收藏 / 取消收藏
                Cursor love = UseDatabase.getDataWhere("love", "noteID", noteId + "", null);
                // Whether any love row exists for this note is the favourite state, so a tap
                // either deletes by noteID or inserts one row.
                if (love.getCount() != 0) {
                    UseDatabase.delete("love", "noteID", noteId + "");
                } else {
                    ContentValues loveValues = new ContentValues();
                    loveValues.put("noteID", noteId);
                    UseDatabase.insert(loveValues, "love");
                }
                love.close();
                SetInfro();
                break;
            case R.id.notePic:      //涂鸦
                // When the doodle screen closes, onResume's SetInfro rereads the picture.
                Intent editIntent = new Intent(this, EditImg.class);
                editIntent.putExtra("url", notePic);
                startActivity(editIntent);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                break;
            case R.id.deleteThisNote:
                Intent deleteIntent = new Intent(this, DeleteNote.class);
                // If the note is gone on return, SetInfro finds no row and closes this screen.
                deleteIntent.putExtra("noteId", noteId);
                startActivity(deleteIntent);
                break;
        }
    }
}
