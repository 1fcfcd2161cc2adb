/*
 * Fragment for the exam training page. Each time it resumes, it reloads the training count and the
 * exam-record count from UseDatabase into two labels. Each of its three buttons starts another
 * activity, followed by the same zoom-in transition.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 考试训练法：开始一次考试训练，查看训练记录和各科考试成绩
 */
public class Tomato extends Fragment implements View.OnClickListener {
    private TextView trainNum, examNum;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_tomato, container, false);
        trainNum = (TextView) v.findViewById(R.id.trainNum);
        examNum = (TextView) v.findViewById(R.id.examNum);
        v.findViewById(R.id.startTrain).setOnClickListener(this);
        v.findViewById(R.id.allTrain).setOnClickListener(this);
        v.findViewById(R.id.examChart).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts are read in onResume, not onCreateView, so a training or score added in an
        // opened activity shows up on return without rebuilding the view.
        trainNum.setText("已训练 " + UseDatabase.getTrainNum() + " 次");
        examNum.setText("已记录 " + UseDatabase.getExamNum() + " 次成绩");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTrain:
                startActivity(new Intent(getActivity(), ChoseExamClass.class));
                break;
            case R.id.allTrain:
                startActivity(new Intent(getActivity(), AllTrain.class));
                break;
            case R.id.examChart:
                //request 1: 选择科目后打开该科目的成绩明细
                int isFree = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("free", 0);
                // A "free" value of 0, which is also the default when Settings has none, leads to
                // ChoseExamChart. Any other value leads to CloseClass, which gets the same request
                // extra.
                Intent chartIntent = new Intent(getActivity(), isFree == 0 ? ChoseExamChart.class : CloseClass.class);
                chartIntent.putExtra("request", 1);
                startActivity(chartIntent);
                break;
        }
        // Only these three buttons use this listener, so the override always follows a
        // startActivity and animates the screen just opened.
        getActivity().overridePendingTransition(R.anim.zoomin_fromcenter, 0);
    }
}
