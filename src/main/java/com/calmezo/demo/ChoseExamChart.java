/*
 * Shows the nine fixed subjects in a list inside a dialog-width window and acts on the tapped one.
 * With request 0 it returns the subject name and colour to the caller under result code 1; with
 * any other request it opens ExamDetail for that subject. In both cases it buzzes briefly and
 * closes.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 固定科目（Settings "free" 为0）时选择九门科目之一。request 0 把科目返回给调用者，1 打开该科目的成绩明细
 */
public class ChoseExamChart extends AppCompatActivity {
    /**
     * This fixes the order of the rows. Every row gets the same colour below, so the colour
     * returned to a caller never depends on the subject.
     */
    private static final String[] CLASSES = {"数学", "语文", "英语", "物理", "化学", "生物", "政治", "历史", "地理"};
    private int request = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_exam_chart);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window width is set to 80% of the display width, for example 864 px on a 1080 px
        // screen.
        p.width = (int)(d.getWidth() * 0.8);
        getWindow().setAttributes(p);
        request = getIntent().getIntExtra("request", 0);

        ArrayList<AboutClass> classes = new ArrayList<>();
        for (String name : CLASSES) {
            AboutClass aboutClass = new AboutClass();
            aboutClass.setClassName(name);
            aboutClass.setClassColor(0xFF00C0DA);
            classes.add(aboutClass);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.examChartRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CloseClassAdapter adapter = new CloseClassAdapter(classes);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CloseClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String className, int classColor) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern {0, 50} means no delay and one 50 ms buzz; -1 means it does not
                // repeat.
                vibrator.vibrate(new long[]{0, 50}, -1);
                if (request == 0) {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras along with class and color.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("class", className);
                    resultIntent.putExtra("color", classColor);
                    setResult(1, resultIntent);
                } else {
                    Intent examIntent = new Intent(ChoseExamChart.this, ExamDetail.class);
                    examIntent.putExtra("examClass", className);
                    startActivity(examIntent);
                    overridePendingTransition(R.anim.zoomin_fromright, 0);
                }
                // Finishing in both branches means that pressing back from ExamDetail skips this
                // picker.
                finish();
            }
        });
    }
}
