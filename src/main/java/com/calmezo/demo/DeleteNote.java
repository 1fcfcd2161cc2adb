/*
 * Confirms the deletion of one note by its id. On confirm it looks the note up, removes the answer
 * pictures that match the note's time, removes the note itself and reports result code 1. Cancel
 * closes with no result.
 */
package com.calmezo.demo;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 删除一条错题前的确认：确定后删除笔记和它的答案，结果码1
 */
public class DeleteNote extends AppCompatActivity implements View.OnClickListener {
    private int noteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_note);
        // This is -1 when no id was passed. No row has that id, so the lookup is empty and nothing
        // is deleted.
        noteId = getIntent().getIntExtra("noteId", -1);
        TextView deleteText = (TextView) findViewById(R.id.deleteText);
        deleteText.setText("删除这道错题？\n它的答案也将一起删除");
        findViewById(R.id.deleteConfirm).setOnClickListener(this);
        findViewById(R.id.deleteCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteConfirm:
                Cursor c = UseDatabase.getDataWhere("note", "_noteId", noteId + "", null);
                if (c.moveToFirst()) {
                    //答案按笔记的time对应
                    UseDatabase.delete("answer", "noteTime", c.getString(c.getColumnIndex("time")));
                    UseDatabase.delete("note", "_noteId", noteId + "");
                    Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                    // Set only when the note was found, so the caller can tell a real deletion
                    // from a cancel.
                    setResult(1);
                }
                c.close();
                finish();
                break;
            case R.id.deleteCancel:
                finish();
                break;
        }
    }
}
