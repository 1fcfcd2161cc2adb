/*
 * Shows the exam records of one class, picked by the "examClass" intent extra, as a vertical list
 * sorted by examTime descending, and sends adds, edits and deletes either to AddExam or straight
 * to the database. onCreate sets up the window, the toolbar title and the list, and onResume calls
 * PutList to requery through UseDatabase each time the screen returns, so changes made in AddExam
 * appear on return. The activity holds one cursor at a time: PutList closes the previous one
 * before querying, and onDestroy closes the last. Tapping a row saves its position and opens a
 * change/delete dialog; delete requeries at once, while change hands the record's fields to
 * AddExam.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class ExamDetail extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Query result currently bound to the adapter; it is replaced on every PutList and closed when
     * replaced or when the activity is destroyed.
     */
    private Cursor cursor;
    private String examClass;
    /**
     * Row last tapped; PutList scrolls back to it after requerying so the list stays near the
     * edited or deleted record. It starts at 0, the top.
     */
    private int thePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setNavigationBarColor only exists from API 21, so older devices skip it.
        if (Build. VERSION.SDK_INT >= Build. VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#2196F3"));
        }

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#2196F3"));
        // The class name is used as the title suffix, as the filter value in PutList's query, and
        // as the "class" extra for AddExam.
        examClass = getIntent().getStringExtra("examClass");
        collapsingToolbarLayout.setTitle("成绩明细 " + examClass);

        // The layout manager is set here, before onResume first calls PutList, which binds an
        // adapter to recyclerView.
        initView();
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish() so these animations replace the default exit transition.
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });
        initVal();
    }
    private void initView () {
        recyclerView = (RecyclerView) findViewById(R.id.chartListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
    }
    private void initVal () {
        FloatingActionButton addExam = (FloatingActionButton) findViewById(R.id.addExam);
        addExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // The floating button opens AddExam with only the class; unlike the snackbar
                // actions below it sends no "change" extra.
                Intent addExam = new Intent(ExamDetail.this, AddExam.class);
                addExam.putExtra("class", examClass);
                startActivity(addExam);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
            }
        });
    }
    @Override
    protected void onResume () {
        super.onResume();
        // Requerying here rather than in onCreate picks up records added or changed in AddExam
        // when this activity returns to the foreground.
        PutList();
    }
    @Override
    protected void onDestroy () {
        super.onDestroy();
        if (cursor != null)
            cursor.close();
    }
    /**
     * Sort clause for the query: rows come back in descending examTime order.
     */
    private static final String order = "examTime DESC";
    /**
     * Closes the previous cursor, queries addExam rows whose examClass equals examClass, binds a
     * fresh adapter and scrolls to thePosition. With zero or one row it also shows a snackbar
     * offering to add a record.
     */
    private void PutList () {
        if (cursor != null)
            cursor.close();
        cursor = UseDatabase.getDataWhere("addExam",
                "examClass", examClass, order);
        final ExamDetailAdapter adapter = new ExamDetailAdapter(cursor, this);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(thePosition);

        // The empty and single-record cases show the same long snackbar action, differing only in
        // the message text.
        if (cursor.getCount() == 0) {
            cursor.close();
            Snackbar.make(recyclerView, "暂无成绩记录", Snackbar.LENGTH_LONG)
                    .setAction("导入", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent addExam = new Intent(ExamDetail.this, AddExam.class);
                            // "change" 0 goes with the class here, while ChangeAlert sends 1
                            // together with the record's fields.
                            addExam.putExtra("change", 0);
                            addExam.putExtra("class", examClass);
                            startActivity(addExam);
                            overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        }
                    })
                    .show();
        }
        else if (cursor.getCount() == 1) {
            Snackbar.make(recyclerView, "仅一条记录", Snackbar.LENGTH_LONG)
                    .setAction("导入", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent addExam = new Intent(ExamDetail.this, AddExam.class);
                            addExam.putExtra("change", 0);
                            addExam.putExtra("class", examClass);
                            startActivity(addExam);
                            overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        }
                    })
                    .show();
        }

        // The tapped position is saved before the dialog opens, so the next PutList, after a
        // delete or on return from editing, scrolls back to it.
        adapter.setOnItemClickListener(new ExamDetailAdapter.OnItemClickListener() {
            @Override
            public void onTimeLineClick(int position, int examID, String examName, String examDate, int examPoint) {
                thePosition = position;
                ChoseAlert(examID, examName, examDate, examPoint);
            }
        });
    }
    private void ChoseAlert (final int examID, final String examName, final String examDate, final int examPoint) {
        View choseMethod = LayoutInflater.from(this)
                .inflate(R.layout.exam_time_line_click, null);
        AlertDialog.Builder methodBuilder = new AlertDialog.Builder(this);
        methodBuilder.setView(choseMethod);
        final AlertDialog alertDialog = methodBuilder.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is changed after show(), once the dialog's window exists: 70% of the display
        // width, so a 1080-pixel display gives a 756-pixel dialog.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.width = (int)(display.getWidth() * 0.7);
        alertDialog.getWindow().setAttributes(lp);

        TextView change = (TextView) choseMethod.findViewById(R.id.change);
        TextView delete = (TextView) choseMethod.findViewById(R.id.delete);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                ChangeAlert(examID, examName, examDate, examPoint);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Deletes by _examId, passed as a string, then requeries so the row vanishes from
                // the list before the dialog closes.
                UseDatabase.delete("addExam", "_examId", examID + "");
                PutList();
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Opens AddExam with "change" 1 and the class, plus the record's date, name, id and point in a
     * Bundle merged into the intent's extras.
     */
    private void ChangeAlert (final int examID, final String examName, final String examDate, final int examPoint) {
        Intent changeExam = new Intent(this, AddExam.class);
        changeExam.putExtra("change", 1);
        changeExam.putExtra("class", examClass);
        Bundle bundle = new Bundle();
        bundle.putString("examDate", examDate);
        bundle.putString("examName", examName);
        bundle.putInt("examID", examID);
        bundle.putInt("examPoint", examPoint);
        changeExam.putExtras(bundle);
        startActivity(changeExam);
        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
    }
}
