/*
 * A dialog-sized screen that edits the class and point of one exam row, chosen by the "examId"
 * extra. onCreate narrows the window, loads the row into the fields, and at once opens a class
 * picker. The picker returns through onActivityResult to fill the class field. Confirm writes the
 * values back with UseDatabase.update and closes; cancel closes without writing.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

//改变exam的class和point
public class SetPoint extends AppCompatActivity implements View.OnClickListener{
    private TextView choseClass,examClass,chosePoint,alertConfirm,alertCancel;
    private EditText examPoint;
    /**
     * -1 when the launching intent carries no examId.
     */
    private int examId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_point);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window to 80% of the display width; for example, 1080 px gives 864 px.
        lp.width = (int)(display.getWidth() * 0.8);
        getWindow().setAttributes(lp);
        setTitle("选择科目和分数");
        examId = getIntent().getIntExtra("examId",-1);
        initView();
        initVal();
        ShowChoseClassAlert();
    }
    private void initView(){
        choseClass = (TextView)findViewById(R.id.choseClass);
        examClass = (TextView)findViewById(R.id.examClass);
        chosePoint = (TextView)findViewById(R.id.chosePoint);
        examPoint = (EditText)findViewById(R.id.examPoint);
        alertConfirm = (TextView)findViewById(R.id.alertConfirm);
        alertCancel = (TextView)findViewById(R.id.alertCancel);
    }
    private void initVal(){
        // Reads the row whose _examId equals examId. The integer point becomes display text by
        // concatenating it with an empty string.
        Cursor cursor = UseDatabase.getDataWhere("exam","_examId",""+examId,null);
        cursor.moveToPosition(0);
        examClass.setText(cursor.getString(cursor.getColumnIndex("class")));
        examPoint.setText(""+cursor.getInt(cursor.getColumnIndex("point")));
        cursor.close();
        choseClass.setOnClickListener(this);
        examClass.setOnClickListener(this);
        chosePoint.setOnClickListener(this);
        alertConfirm.setOnClickListener(this);
        alertCancel.setOnClickListener(this);
    }
    private void ShowChoseClassAlert(){
        // When the "free" setting is 0 (the default), opens ChoseExamChart; otherwise it opens
        // CloseClass. Both use request code 0, which onActivityResult checks.
        if (getSharedPreferences("Settings",Context.MODE_PRIVATE).getInt("free",0) == 0){
            Intent tagIntent = new Intent(this,ChoseExamChart.class);
            tagIntent.putExtra("request",0);
            startActivityForResult(tagIntent,0);
        }else {
            Intent tagIntent = new Intent(this,CloseClass.class);
            tagIntent.putExtra("request",0);
            startActivityForResult(tagIntent,0);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data carries a chosen class. Backing out of the picker keeps the
        // class loaded from the database.
        if (requestCode == 0 && resultCode == 1&& data != null){
            examClass.setText(data.getStringExtra("class"));
            examPoint.requestFocus();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.examClass:
            case R.id.choseClass:
                ShowChoseClassAlert();
                break;
            case R.id.alertCancel:
                finish();
                break;
            case R.id.alertConfirm:
                ContentValues newValue = new ContentValues();
                newValue.put("class",examClass.getText().toString());
                // An empty point field leaves the stored point unchanged, because the "point" key
                // is then left out of the update.
                if (!examPoint.getText().toString().equals("")){
                    newValue.put("point", Integer.parseInt(examPoint.getText().toString()));
                }
                // Updates the exam row matched by its _examId string.
                UseDatabase.update(newValue,"exam","_examId",""+examId);
                finish();
                break;
            case R.id.chosePoint:
                examPoint.requestFocus();
            default:
                break;

        }
    }
}
