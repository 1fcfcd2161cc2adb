/*
 * A bottom-anchored picker for adding a mistake note. Either button opens AddNote with photo set
 * by the button and the subject from the hasClass extra passed on unchanged, then closes the
 * picker.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

/**
 * 添加错题：拍照还是从相册选择，科目为NoteDetail传来的hasClass
 */
public class ChoseMethod extends AppCompatActivity implements View.OnClickListener {
    private String hasClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_method);
        getWindow().setGravity(Gravity.BOTTOM);
        // This is null when the caller sent no hasClass; it is forwarded as-is under the key
        // class.
        hasClass = getIntent().getStringExtra("hasClass");
        findViewById(R.id.takePhoto).setOnClickListener(this);
        findViewById(R.id.chosePhoto).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent photoIntent = new Intent(this, AddNote.class);
        //0 拍照，1 相册
        photoIntent.putExtra("photo", v.getId() == R.id.takePhoto ? 0 : 1);
        photoIntent.putExtra("class", hasClass);
        startActivity(photoIntent);
        overridePendingTransition(R.anim.zoomin_fromright, 0);
        // Closed after the launch, so pressing back from AddNote skips this picker.
        finish();
    }
}
