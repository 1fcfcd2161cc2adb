/*
 * Lists shared tasks fetched from the Bmob backend as TaskShared objects, newest first, in a
 * two-column staggered grid with pull-to-refresh. CreateList clears the grid and sends the query.
 * The success callback builds a new OtherTaskAdapter, restores the last tapped position and stops
 * the spinner. The error callback stops the spinner, hides the list area and shows the error text.
 * Tapping a task opens MyTaskDetail with the task's ID, image, user and people count.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class OthersTasks extends Fragment {
    private RecyclerView otherTaskRecyclerView;
    private OtherTaskAdapter otherTaskAdapter;
    private LinearLayout otherTaskLayout;
    private TextView errorText;
    private SwipeRefreshLayout freshLayout;
    private String userID;
    /**
     * Last tapped position, restored after each reload so returning from a task detail keeps the
     * scroll place.
     */
    private int thePosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_others_tasks, container, false);
        otherTaskLayout = (LinearLayout) view.findViewById(R.id.otherTaskLayout);
        errorText = (TextView) view.findViewById(R.id.errorText);
        freshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        // The refresh spinner cycles through these two colours.
        freshLayout.setColorSchemeColors(0xFF66CCCC, 0xFFD35400);
        freshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Snackbar.make(otherTaskLayout, "刷~新！", Snackbar.LENGTH_SHORT).show();
                // Keeps the spinner visible until one of the query callbacks turns it off.
                freshLayout.setRefreshing(true);
                CreateList();
            }
        });
        // The spinner's resting offset is 24dp converted to pixels for this screen; at a density
        // of 2.0 that is 48 px, and the cast truncates any fraction.
        freshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Shows the spinner for the first load, which starts before the view is returned.
        freshLayout.setRefreshing(true);
        otherTaskRecyclerView = (RecyclerView) view.findViewById(R.id.otherTaskRecyclerView);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        otherTaskRecyclerView.setLayoutManager(mLayoutManager);
        // Falls back to "0" when no userID argument is given.
        userID = getArguments().getString("userID", "0");
        CreateList();
        return view;
    }

    private void CreateList(){
        // Empties the grid while the query is pending, so stale items are not shown during a
        // refresh.
        otherTaskRecyclerView.setAdapter(null);
        BmobQuery<TaskShared> query = new BmobQuery<>();
        // The leading minus sorts by creation time in descending order, putting the newest shares
        // first.
        query.order("-createdAt");
        // At most 100 tasks are fetched; older ones are never listed.
        query.setLimit(100);
        query.findObjects(getActivity(), new FindListener<TaskShared>() {
            @Override
            public void onSuccess(List<TaskShared> list) {
                // Undoes the hiding done by an earlier error, in case this reload follows a failed
                // one.
                freshLayout.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                otherTaskAdapter = new OtherTaskAdapter(getActivity(), list, userID);
                otherTaskRecyclerView.setAdapter(otherTaskAdapter);
                otherTaskRecyclerView.scrollToPosition(thePosition);
                otherTaskAdapter.setOnItemClickListener(new OtherTaskAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String taskImg, String userID, String objectID, int allPeopleNum, int position) {
                        thePosition = position;
                        Intent taskIntent = new Intent(getActivity(), MyTaskDetail.class);
                        // Put directly on the intent; putExtras below adds the bundle's keys
                        // alongside it.
                        taskIntent.putExtra("myTask", 0);
                        final Bundle bundle = new Bundle();
                        bundle.putString("taskID", objectID);
                        bundle.putString("taskImg", taskImg);
                        bundle.putString("userID", userID);
                        bundle.putInt("allPeopleNum", allPeopleNum);
                        taskIntent.putExtras(bundle);
                        startActivity(taskIntent);
                        getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                    }
                });
                freshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int i, String s) {
                // The error code and message are ignored; the user only sees the generic error
                // view.
                freshLayout.setRefreshing(false);
                freshLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }
}
