/*
 * Lists every subject from the database and, depending on the request extra, either returns the
 * tapped subject's name and color or opens its exam details. In pick mode the user can also type a
 * new subject. A background thread checks the name, inserts it with a fixed color if new, and
 * posts an outcome code to a main-thread Handler, which shows a toast or returns the new subject.
 * The list is rebuilt from the database in every onResume.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CloseClass extends AppCompatActivity {
    //request: 0代表选择科目后返回,1代表打开该科目的考试图表
    private int request = 0;
    private RecyclerView recyclerView;
    private CloseClassAdapter adapter;
    private LinearLayout noClassLayout;
    private ArrayList<AboutClass> aboutClassArrayList;
    /**
     * The launching intent is reused as the result intent, so the extras it arrived with, such as
     * request, travel back to the caller with the chosen subject.
     */
    private Intent resultIntent;
    private EditText newClass;
    private TextView confirm;
    private String newClassName;
    private View viewSegment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_class);
        //尺寸适应
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the dialog-style window to 80% of the display width.
        p.width = (int)(d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        initView();
        initVal();
    }

    private void initVal(){
        resultIntent = getIntent();
        request = resultIntent.getIntExtra("request", 0);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        // Only pick mode lets the user add a subject; the other mode hides the name field, its
        // confirm button and the divider.
        if (request == 0) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern {0, 50} waits 0 ms and vibrates for 50 ms, and the repeat index
                    // -1 plays it once.
                    long[] pattern = {0, 50};
                    vibrator.vibrate(pattern, -1);
                    new Thread(new AddNewClass()).start();
                }
            });
        }
        else {
            newClass.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
            viewSegment.setVisibility(View.GONE);
        }
    }

    private void initView(){
        recyclerView = (RecyclerView)findViewById(R.id.closeClassRecyclerView);
        noClassLayout = (LinearLayout)findViewById(R.id.noClassLayout);
        newClass = (EditText)findViewById(R.id.newClass);
        confirm = (TextView)findViewById(R.id.confirm);
        viewSegment = findViewById(R.id.viewSegment);
    }

    @Override
    protected void onResume(){
        super.onResume();
        AddCloseClass();
    }

    //从数据库中查找所有在用的科目
    private void AddCloseClass(){
        // A new adapter is built on every resume, so subjects added on other screens appear when
        // this one returns.
        aboutClassArrayList = UseDatabase.getAllClass();
        adapter = new CloseClassAdapter(aboutClassArrayList);
        recyclerView.setAdapter(adapter);
        // With an empty list no click listener is attached, and the empty-state layout replaces
        // the list.
        if(aboutClassArrayList.size() != 0)
            adapter.setOnItemClickListener(new CloseClassAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String className, int classColor) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {0, 50};
                    vibrator.vibrate(pattern, -1);
                    switch(request){
                        case 0:
                            resultIntent.putExtra("class", className);
                            resultIntent.putExtra("color", classColor);
                            // Returns the subject with result code 1; the finish() after the
                            // switch closes this screen in both modes.
                            setResult(1, resultIntent);
                            break;
                        case 1:
                            Intent examIntent = new Intent(CloseClass.this, ExamDetail.class);
                            examIntent.putExtra("examClass", className);
                            startActivity(examIntent);
                            // Plays the zoom animation for the exam screen entering and none for
                            // this one leaving.
                            overridePendingTransition(R.anim.zoomin_fromright, 0);
                            break;
                    }
                    finish();
                }
            });
        else {
            recyclerView.setVisibility(View.GONE);
            noClassLayout.setVisibility(View.VISIBLE);
        }
    }

    private class AddNewClass implements Runnable{
        @Override
        public void run() {
            // An empty name sends code 0, an existing name sends code 1 and a newly inserted name
            // sends code 2, all handled on the main thread.
            newClassName = newClass.getText().toString();
            Message message;
            if(newClassName.equals("")){
                message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }else {
                // Any row in the class table with the same name, even one, counts as a duplicate.
                Cursor c = UseDatabase.getDataWhere("class", "className", newClassName, null);
                int num = c.getCount();
                c.close();
                if (num == 0) {
                    ContentValues values = new ContentValues();
                    values.put("className", newClassName);
                    // New subjects get a fixed ARGB color, the same value returned to the caller
                    // in case 2.
                    values.put("classColor", 0xFF00C0DA);
                    UseDatabase.insert(values, "class");
                    message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and can show toasts, set the result
     * and finish the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(CloseClass.this, "给科目输个名儿呗", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(CloseClass.this, "该科目已存在", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // newClassName was set by the worker thread before it sent code 2.
                    resultIntent.putExtra("class", newClassName);
                    resultIntent.putExtra("color", 0xFF00C0DA);
                    setResult(1, resultIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
