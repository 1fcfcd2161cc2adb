/*
 * The chosen date is held twice: as countDate text, which is the value saved, and as lastYear,
 * lastMonth and lastDay, which seed the picker. onCreate sets both to today, and in edit mode
 * overwrites them from the stored row; each pick updates both. Save checks the name and that a
 * date exists, then inserts or updates according to timeId.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Adds a countdown to table time (name, count as yyyy-MM-dd), or edits the row whose "timeId" it is
 * given (List4 adds, SwipeTimeCountAdapter edits).
 */
public class AddNewTime extends AppCompatActivity implements View.OnClickListener {

    private TextView addTimeTitle;
    private EditText timeName;
    private TextView timeDate;
    private TextView saveTime;
    private int timeId;
    /**
     * Stays empty until a date is picked or loaded, and save refuses to run while it is empty, so
     * a new countdown needs an explicit pick.
     */
    private String countDate = "";
    /**
     * The month is zero-based, as Calendar and the picker use it.
     */
    private int lastYear, lastMonth, lastDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_time);
        addTimeTitle = (TextView) findViewById(R.id.addTimeTitle);
        timeName = (EditText) findViewById(R.id.timeName);
        timeDate = (TextView) findViewById(R.id.timeDate);
        saveTime = (TextView) findViewById(R.id.saveTime);
        timeDate.setOnClickListener(this);
        saveTime.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        lastYear = calendar.get(Calendar.YEAR);
        lastMonth = calendar.get(Calendar.MONTH);
        lastDay = calendar.get(Calendar.DATE);
        // -1 means add mode; any other value selects the row to edit.
        timeId = getIntent().getIntExtra("timeId", -1);
        if (timeId != -1) { //修改已有的倒计时
            addTimeTitle.setText("修改倒计时");
            Cursor cursor = UseDatabase.getDataWhere("time", "_timeId", timeId + "", null);
            // If no row has this id, the fields stay blank and today seeds the picker, but timeId
            // still makes save an update.
            if (cursor.moveToFirst()) {
                timeName.setText(cursor.getString(cursor.getColumnIndex("name")));
                countDate = cursor.getString(cursor.getColumnIndex("count"));
                timeDate.setText(countDate);
                // Expects three dash-separated numbers; a stored month part "03" becomes lastMonth
                // 2, and other text throws on parsing or indexing.
                String[] date = countDate.split("-");
                lastYear = Integer.parseInt(date[0]);
                lastMonth = Integer.parseInt(date[1]) - 1;
                lastDay = Integer.parseInt(date[2]);
            }
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeDate: //选择日期
                // The dialog opens on the last picked or loaded date, or on today otherwise.
                DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        lastYear = year;
                        lastMonth = monthOfYear;
                        lastDay = dayOfMonth;
                        // The picker's month is zero-based; the stored text is yyyy-MM-dd, as CountTime parses it.
                        countDate = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        timeDate.setText(countDate);
                    }
                }, lastYear, lastMonth, lastDay);
                dialog.show(getFragmentManager(), "datePicker");
                break;
            case R.id.saveTime: //储存
                // Only an exactly empty name is rejected; spaces pass.
                if (timeName.getText().toString().equals("")) {
                    Toast.makeText(this, "倒计时怎能没有名字=_=", Toast.LENGTH_SHORT).show();
                } else if (countDate.equals("")) {
                    Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", timeName.getText().toString());
                    values.put("count", countDate);
                    // timeId chooses insert or update, matching the mode set in onCreate.
                    if (timeId == -1)
                        UseDatabase.insert(values, "time");
                    else
                        UseDatabase.update(values, "time", "_timeId", timeId + "");
                    finish();
                }
                break;
        }
    }
}
