/*
 * Records an exam score for one subject in the addExam table, or edits an existing row. onCreate
 * reads the intent: with change 1 it prefills the name, date and score and keeps examID for the
 * update, and otherwise it shows today's date. onClick handles the date picker, cancel and
 * confirm. Confirm checks the two text fields, builds ContentValues and writes them through
 * UseDatabase before closing.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加（change 0）或修改（change 1）一条考试成绩，存在addExam表中
 */
public class AddExam extends AppCompatActivity implements View.OnClickListener {
    private EditText examName, examPoint;
    private TextView examTime;
    private String examClass;
    private int change, examID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the window to 80% of the screen width; for example, a 1080-pixel-wide display gives
        // a width of 864.
        p.width = (int)(d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        examName = (EditText) findViewById(R.id.examName);
        examPoint = (EditText) findViewById(R.id.examPoint);
        examTime = (TextView) findViewById(R.id.examTime);
        examTime.setOnClickListener(this);
        findViewById(R.id.alertConfirm).setOnClickListener(this);
        findViewById(R.id.alertCancel).setOnClickListener(this);

        Intent intent = getIntent();
        examClass = intent.getStringExtra("class");
        change = intent.getIntExtra("change", 0);
        if (change == 1) {
            // If the caller omits examID, it becomes -1, and the later update is keyed by that
            // value.
            examID = intent.getIntExtra("examID", -1);
            examName.setText(intent.getStringExtra("examName"));
            examTime.setText(intent.getStringExtra("examDate"));
            // Appending "" turns the int score into text for the EditText; a missing extra shows
            // 0.
            examPoint.setText(intent.getIntExtra("examPoint", 0) + "");
        } else {
            // New exams default to today in the same yyyy-MM-dd form that the picker writes.
            examTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examTime:
                // The picker always opens on today's date, not on the date already shown.
                Calendar now = Calendar.getInstance();
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added; month index 2 becomes "03" and
                        // day 7 becomes "07".
                        examTime.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                        .show(getFragmentManager(), "examTime");
                break;
            case R.id.alertCancel:
                finish();
                break;
            case R.id.alertConfirm:
                String name = examName.getText().toString();
                String point = examPoint.getText().toString();
                // Only exactly empty strings are rejected, so text made of spaces passes this
                // check.
                if (name.equals("") || point.equals("")) {
                    Toast.makeText(this, "考试名称和分数都要填哦", Toast.LENGTH_SHORT).show();
                    break;
                }
                ContentValues values = new ContentValues();
                values.put("theExamName", name);
                values.put("examTime", examTime.getText().toString());
                // parseInt throws NumberFormatException on text that is not a whole number, such
                // as "9.5".
                values.put("examPoint", Integer.parseInt(point));
                // Updates leave examClass as it was; only inserts set the subject, taken from the
                // class extra.
                if (change == 1) {
                    UseDatabase.update(values, "addExam", "_examId", "" + examID);
                } else {
                    values.put("examClass", examClass);
                    UseDatabase.insert(values, "addExam");
                }
                finish();
                break;
        }
    }
}
