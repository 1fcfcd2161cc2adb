/*
 * Lets the user set a custom countdown. Tapping the date text opens a picker that fills
 * theDefineTime. The save button checks both inputs, writes them to preferences and to the result
 * Intent, then closes. The reset button writes only the flag back to 0 and closes with the same
 * result code, so the caller tells the two cases apart by the Define extra.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * TaskLayout's own countdown: a name and a date (yyyy-MM-dd) go back as result 1 with "Define" 1,
 * "DefineName" and "DefineTime", and into SharedPreferences "User" for TaskLayout's restart.
 * defineReset returns "Define" 0, back to the countdown by grade.
 */
public class RedefineTime extends AppCompatActivity implements View.OnClickListener {

    private EditText defineName;
    private TextView defineTime;
    /**
     * Stays empty until the picker reports a date; the save branch uses that to tell that no date
     * was chosen.
     */
    private String theDefineTime = "";
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redefine_time);
        // One editor made here serves both the save and the reset branch, and each branch commits
        // its own changes.
        editor = getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        defineName = (EditText) findViewById(R.id.defineName);
        defineTime = (TextView) findViewById(R.id.defineTime);
        defineTime.setOnClickListener(this);
        findViewById(R.id.defineSave).setOnClickListener(this);
        findViewById(R.id.defineReset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the save and reset branches fill and return it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.defineTime: //选择日期
                // The picker opens on the current year, month and day.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month counts from 0, hence the plus one. %02d pads to two
                        // digits, so month index 0 gives 01 and day 7 gives 07, matching the
                        // yyyy-MM-dd layout.
                        theDefineTime = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        defineTime.setText(theDefineTime);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                        .show(getFragmentManager(), "datePicker");
                break;
            case R.id.defineSave:
                // Only an empty name is refused. The text is not trimmed, so a name made of spaces
                // passes and is stored as typed.
                if (defineName.getText().toString().equals("")) {
                    Toast.makeText(this, "倒计时怎能没有名字=_=", Toast.LENGTH_SHORT).show();
                } else if (theDefineTime.equals("")) {
                    Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putInt("Define", 1);
                    editor.putString("DefineName", defineName.getText().toString());
                    editor.putString("DefineTime", theDefineTime);
                    // commit writes synchronously, so the preferences already hold the new values
                    // when the activity finishes.
                    editor.commit();
                    intent.putExtra("Define", 1);
                    intent.putExtra("DefineName", defineName.getText().toString());
                    intent.putExtra("DefineTime", theDefineTime);
                    setResult(1, intent);
                    finish();
                }
                break;
            case R.id.defineReset: //恢复按年级的倒计时
                // Only the flag changes here; any earlier DefineName and DefineTime stay in
                // preferences.
                editor.putInt("Define", 0);
                editor.commit();
                intent.putExtra("Define", 0);
                setResult(1, intent);
                finish();
                break;
        }
    }
}
