/*
 * Shows a static screen under a blue toolbar for the update log. The toolbar's back arrow and the
 * system back key both end in onBackPressed, which closes the screen with a custom transition.
 */
package com.calmezo.demo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

//  更新日志，由设置页打开，内容在R.string.new_record_text
public class NewRecord extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xff2196f3);
        toolbar.setTitle("更新日志");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so its animations replace the
        // default exit animation.
        finish();
        overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
    }
}
