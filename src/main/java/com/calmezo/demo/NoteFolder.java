/*
 * Shows one subject's finished notes by hosting a NoteListFinish fragment and driving it from
 * buttons. onCreate reads the subject name from the intent and takes its colour from the class
 * table, keeping the default when no row matches. It passes the user id and subject to the
 * fragment as arguments. The buttons change the star filter, step through a two-tap delete mode,
 * or open the subject's review list in the same colour. deleteMode, the button label and the
 * fragment's mode are changed together in both places that touch them.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

/**
 * 自由模式下一个科目的文件夹：已完成的错题（NoteListFinish）可按星级筛选、多选删除，
 * 并可进入该科目正在复习的错题（NoteDetail）
 */
public class NoteFolder extends AppCompatActivity implements View.OnClickListener {
    private NoteListFinish noteListFinish;
    private TextView deleteNotes;
    private String theClass;
    private int theColor = 0xFF00C0DA;
    /**
     * 0 means normal browsing and 1 means multi-select. The value is tracked here because the
     * fragment's mode is never read back.
     */
    private int deleteMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_folder);
        theClass = getIntent().getStringExtra("class");
        Cursor c = UseDatabase.getDataWhere("class", "className", theClass, null);
        if (c.moveToFirst()) theColor = c.getInt(c.getColumnIndex("classColor"));
        c.close();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(theClass);
        toolbar.setSubtitle("已完成的错题");
        toolbar.setBackgroundColor(theColor);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteNotes = (TextView) findViewById(R.id.deleteNotes);
        deleteNotes.setOnClickListener(this);
        findViewById(R.id.allStar).setOnClickListener(this);
        findViewById(R.id.highStar).setOnClickListener(this);
        findViewById(R.id.midStar).setOnClickListener(this);
        findViewById(R.id.toReview).setOnClickListener(this);

        // The id stays "0" when no Bmob user is signed in, and also when one is signed in but the
        // preferences hold no UserId.
        String userID = "0";
        if (BmobUser.getCurrentUser(this) != null) {
            userID = getSharedPreferences("User", MODE_PRIVATE).getString("UserId", "0");
        }
        noteListFinish = new NoteListFinish();
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        bundle.putString("theClass", theClass);
        // The arguments are attached before the fragment is added, so the fragment can read them
        // when it is created.
        noteListFinish.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.folderLayout, noteListFinish).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allStar:      //星级筛选：0 全部，1 四星以上，2 二到三星
                starLevel(0);
                break;
            case R.id.highStar:
                starLevel(1);
                break;
            case R.id.midStar:
                starLevel(2);
                break;
            case R.id.deleteNotes:  //第一次点进入多选，再点删除选中的
                if (deleteMode == 0) {
                    deleteMode = 1;
                    deleteNotes.setText("删除选中");
                    noteListFinish.ChangeDeleteMode(1);
                } else {
                    deleteMode = 0;
                    deleteNotes.setText("多选删除");
                    // The second tap deletes whatever is selected and leaves multi-select, so the
                    // next tap starts a new selection.
                    noteListFinish.DeleteNotes();
                }
                break;
            case R.id.toReview:
                Intent intent = new Intent(this, NoteDetail.class);
                intent.putExtra("class", theClass);
                // The colour found above is passed on so the review screen matches this folder.
                intent.putExtra("color", theColor);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin_fromright, 0);
                break;
        }
    }

    /**
     * Changing the filter also leaves multi-select and resets the label, so the next delete tap
     * starts a new selection instead of deleting.
     */
    private void starLevel(int starLevel) {
        noteListFinish.getStarLevel(starLevel);
        deleteMode = 0;
        deleteNotes.setText("多选删除");
        noteListFinish.ChangeDeleteMode(0);
    }
}
