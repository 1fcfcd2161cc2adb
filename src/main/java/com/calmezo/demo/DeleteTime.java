/*
 * Reuses the note-delete confirm layout with new text. Confirm deletes the time row whose _timeId
 * came in as the timeId extra. Both buttons just close the screen and set no result.
 */
package com.calmezo.demo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Asks before deleting the countdown whose "timeId" SwipeTimeCountAdapter hands on.
 */
public class DeleteTime extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_note);
        // This defaults to -1 when the extra is missing, which matches no countdown row, so
        // confirm then deletes nothing.
        final int timeId = getIntent().getIntExtra("timeId", -1);
        TextView deleteText = (TextView) findViewById(R.id.deleteText);
        TextView deleteConfirm = (TextView) findViewById(R.id.deleteConfirm);
        TextView deleteCancel = (TextView) findViewById(R.id.deleteCancel);
        deleteText.setText("确定删除这个倒计时？");
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UseDatabase.delete("time", "_timeId", timeId + "");
                finish();
            }
        });
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
