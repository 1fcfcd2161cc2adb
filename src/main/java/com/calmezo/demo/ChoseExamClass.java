/*
 * Lets the user pick an exam length, then starts ExamModel with it and closes. The four preset
 * buttons send only classTime. The custom button reads the hour and minute boxes, rejects a zero
 * total, and sends classTime 4 with classHour and classMin.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 选择考试时长：classTime 0=150分钟，1=120，2=90，3=60，4=自定义（classHour, classMin）
 */
public class ChoseExamClass extends AppCompatActivity implements View.OnClickListener {
    private EditText classHour, classMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_exam_class);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int)(d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        classHour = (EditText) findViewById(R.id.classHour);
        classMin = (EditText) findViewById(R.id.classMin);
        findViewById(R.id.time150).setOnClickListener(this);
        findViewById(R.id.time120).setOnClickListener(this);
        findViewById(R.id.time90).setOnClickListener(this);
        findViewById(R.id.time60).setOnClickListener(this);
        findViewById(R.id.ownTime).setOnClickListener(this);
    }

    /**
     * Every registered button starts ExamModel except a rejected custom time, which returns early
     * and keeps this screen open.
     */
    @Override
    public void onClick(View v) {
        Intent examIntent = new Intent(this, ExamModel.class);
        switch (v.getId()) {
            case R.id.time150:
                examIntent.putExtra("classTime", 0);
                break;
            case R.id.time120:
                examIntent.putExtra("classTime", 1);
                break;
            case R.id.time90:
                examIntent.putExtra("classTime", 2);
                break;
            case R.id.time60:
                examIntent.putExtra("classTime", 3);
                break;
            case R.id.ownTime:
                // An empty box counts as 0, so a custom time can be given in hours alone or in
                // minutes alone.
                int hour = classHour.getText().toString().equals("") ? 0 : Integer.parseInt(classHour.getText().toString());
                int min = classMin.getText().toString().equals("") ? 0 : Integer.parseInt(classMin.getText().toString());
                // The check is on total minutes. Hour 1 and minute 30 give 90, which passes; two
                // empty boxes give 0, and only a toast is shown.
                if (hour * 60 + min == 0) {
                    Toast.makeText(this, "给考试定个时长吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                examIntent.putExtra("classTime", 4);
                examIntent.putExtra("classHour", hour);
                examIntent.putExtra("classMin", min);
                break;
        }
        startActivity(examIntent);
        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
        // Finishing after the launch means that pressing back from ExamModel does not return to
        // this picker.
        finish();
    }
}
