/*
 * Shows the subjects stored through UseDatabase as a three-column grid under a header banner, or
 * noClassLayout when there are none. onResume rebuilds the adapter from the database every time,
 * so the grid shows changes made in NoteFolder or by a delete. A tap opens NoteFolder for that
 * subject name. A long press vibrates and opens a dialog whose confirm button deletes the subject
 * and calls onResume again. listPosition carries the last touched item from those handlers to the
 * next rebuild, which scrolls back to it.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AllClass extends Fragment {
    private LinearLayout noClassLayout;
    private RecyclerView recyclerView;
    private ArrayList<AboutClass> aboutClassArrayList;
    /**
     * Adapter position of the item last tapped or long-pressed; it stays 0 until then, so the
     * first build starts at the top.
     */
    private int listPosition = 0;
    private Vibrator vibrator;
    /**
     * Vibration pattern: wait 0 ms, then vibrate 50 ms; used with repeat index -1 so it plays
     * once.
     */
    private long[] pattern = {0,50};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_all_class, container, false);
        TextView bloooood = (TextView) view.findViewById(R.id.bloooood);
        ImageView bannerImg = (ImageView) view.findViewById(R.id.bannerImg);
        new HeadBanner(getActivity(), bloooood, bannerImg, 1);

        noClassLayout = (LinearLayout) view.findViewById(R.id.noClassLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.classRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        // Rows repeat every seven items: positions where position % 7 is 0 or 3 take two of the
        // three spans. For example 0 (2) and 1 (1) fill the first row, 2 (1) and 3 (2) the second,
        // 4, 5 and 6 the third, and 7 starts the cycle again.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position % 7 == 0 || position % 7 == 3) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        vibrator = (Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detaches the previous adapter; CreateClass then attaches a new one built from a fresh
        // query.
        recyclerView.setAdapter(null);
        CreateClass();
    }

    private void CreateClass() {
        aboutClassArrayList = UseDatabase.getAllClass();
        AllClassAdapter allClassAdapter = new AllClassAdapter(aboutClassArrayList);
        recyclerView.setAdapter(allClassAdapter);
        // An empty list hides the grid and shows noClassLayout; click listeners are attached only
        // in the non-empty branch.
        if (aboutClassArrayList.size() == 0) {
            noClassLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            recyclerView.scrollToPosition(listPosition);
            noClassLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            allClassAdapter.setOnItemClickListener(new AllClassAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String className) {
                    // Stored so that the onResume after returning from NoteFolder scrolls the
                    // rebuilt grid back to this item.
                    listPosition = position;
                    Intent intent = new Intent(getActivity(), NoteFolder.class);
                    intent.putExtra("class", className);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                }

                @Override
                public void onItemLongClick(View view, final int position, final String className) {
                    vibrator.vibrate(pattern, -1);
                    listPosition = position;
                    View finishExam = LayoutInflater.from(getActivity()).inflate(R.layout.activity_delete_note, null);
                    AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getActivity());
                    deleteBuilder.setView(finishExam);
                    // show() returns the dialog, which is held final so both button handlers can
                    // dismiss it.
                    final AlertDialog alertDialog = deleteBuilder.show();
                    TextView deleteText = (TextView) finishExam.findViewById(R.id.deleteText);
                    deleteText.setText("删除科目 " + className + "\n此科目下的笔记将同时删除");
                    TextView deleteConfirm = (TextView) finishExam.findViewById(R.id.deleteConfirm);
                    deleteConfirm.setText("确定");
                    TextView deleteCancel = (TextView) finishExam.findViewById(R.id.deleteCancel);
                    deleteCancel.setText("取消");
                    deleteCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    deleteConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the delete, calling onResume re-queries and redraws;
                            // listPosition still holds the deleted item's index, so the rebuilt
                            // grid scrolls to that same index.
                            UseDatabase.deleteClass(className);
                            alertDialog.dismiss();
                            onResume();
                        }
                    });
                }
            });
        }
    }
}
