/*
 * Lists the training records from UseDatabase.getAllTrain in a vertical list under a collapsing
 * toolbar, or noExamLayout when there are none. onResume rebuilds the list every time, so records
 * added after the floating button's ChoseExamClass screen appear on return. Tapping an item
 * (onTimeLineClick) opens a confirm dialog that deletes that row from the train table and rebuilds
 * the list, scrolling back to the remembered position.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AllTrain extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FloatingActionButton addTrain;
    private LinearLayout noExamLayout;
    private ArrayList<AboutTrain> aboutTrainArrayList;

    /**
     * Position of the item last tapped; it is 0 until then and is used to scroll back after each
     * rebuild.
     */
    private int thePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_train);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("训练记录");
        // Opaque collapsed-toolbar color, the same value given to the navigation bar below.
        collapsingToolbarLayout.setContentScrimColor(0xFF2196F3);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setNavigationBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xFF2196F3);
        }
        initView();
        initVal();
    }

    private void initView() {
        noExamLayout = (LinearLayout) findViewById(R.id.noExamLayout);
        recyclerView = (RecyclerView) findViewById(R.id.examListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that its own size does not depend on adapter contents, so item
        // changes skip relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        addTrain = (FloatingActionButton) findViewById(R.id.addTrain);
    }

    private void initVal() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just set the action bar, so the up arrow can be enabled; a click
        // on it finishes the activity with a zoom animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });

        addTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择测试类型activity
                Intent intent = new Intent(AllTrain.this, ChoseExamClass.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CreateList();
    }

    private void CreateList() {
        aboutTrainArrayList = UseDatabase.getAllTrain();
        // Each call builds a fresh adapter from a new query and replaces the previous one.
        ExamRecyclerViewAdapter adapter = new ExamRecyclerViewAdapter(aboutTrainArrayList, this);
        recyclerView.setAdapter(adapter);
        // An empty list hides the RecyclerView and shows noExamLayout; the click listener is
        // attached only when there are records.
        if (aboutTrainArrayList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noExamLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noExamLayout.setVisibility(View.GONE);
            recyclerView.scrollToPosition(thePosition);

            adapter.setOnItemClickListener(new ExamRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onTimeLineClick(int position, int examID) {
                    thePosition = position;
                    DeleteAlert(examID);
                }
            });
        }
    }

    /**
     * Unlike the subject dialog in AllClass, this one leaves the layout's texts as inflated and
     * only attaches the two button handlers.
     */
    private void DeleteAlert(final int examID) {
        View reallyDelete = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null, false);
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
        deleteBuilder.setView(reallyDelete);
        final AlertDialog alertDialog = deleteBuilder.show();
        TextView deleteConfirm = (TextView) reallyDelete.findViewById(R.id.deleteConfirm);
        TextView deleteCancel = (TextView) reallyDelete.findViewById(R.id.deleteCancel);

        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from the train table where _trainId equals examID as a string, so 12
                // becomes "12"; CreateList then rebuilds directly rather than through onResume.
                UseDatabase.delete("train", "_trainId", "" + examID);
                alertDialog.dismiss();
                CreateList();
            }
        });
    }
}
