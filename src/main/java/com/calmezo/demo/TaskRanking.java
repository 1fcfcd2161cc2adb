/*
 * Shows a ranking of up to 20 TaskPoint records from the Bmob backend, highest userPoint first, in
 * a list with pull-to-refresh. onCreateView wires the views, shows the spinner and runs the first
 * query. Each pull runs the same query again. On success a new RankingAdapter replaces the list
 * and the error text hides; on error the list hides and the error text shows. Both paths stop the
 * spinner.
 */
package com.calmezo.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

/*
* --------Task点数排行榜-------
*
* */
public class TaskRanking extends Fragment {
    private LinearLayout rankLayout;
    private TextView errorText;
    private SwipeRefreshLayout freshLayout;
    private RecyclerView rankRecyclerView;
    private RankingAdapter adapter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_task_ranking, container, false);
        initVal();
        // Colours are ARGB ints with full alpha.
        freshLayout.setColorSchemeColors(0xff66cccc, 0xffd35400);
        freshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Snackbar is attached to rankLayout, which gives it a parent to find.
                Snackbar.make(rankLayout, "刷~新！", Snackbar.LENGTH_SHORT).show();
                freshLayout.setRefreshing(true);
                CreateList();
            }
        });
        // The spinner's resting offset is 24dp turned into pixels for this screen's density.
        freshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        freshLayout.setRefreshing(true);
        CreateList();
        return view;
    }

    private void initVal() {
        rankLayout = (LinearLayout) view.findViewById(R.id.rankLayout);
        errorText = (TextView) view.findViewById(R.id.errorText);
        freshLayout = (SwipeRefreshLayout) view.findViewById(R.id.freshLayout);
        rankRecyclerView = (RecyclerView) view.findViewById(R.id.rankRecyclerView);
        //像ListView一样
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets RecyclerView skip re-measuring itself when items change, since its size comes from
        // the layout, not the content.
        rankRecyclerView.setHasFixedSize(true);
    }

    //创建点数列表
    private void CreateList() {
        BmobQuery<TaskPoint> bmobQuery = new BmobQuery<>();
        // Only the top 20 are fetched; rows past that are never shown.
        bmobQuery.setLimit(20);
        //按点数多少降序查询
        bmobQuery.order("-userPoint");
        bmobQuery.findObjects(getActivity(), new FindListener<TaskPoint>() {
            @Override
            public void onSuccess(List<TaskPoint> list) {
                rankRecyclerView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // A new adapter per success swaps the whole list; an empty result shows an empty
                // list, not the error text.
                adapter = new RankingAdapter(list);
                rankRecyclerView.setAdapter(adapter);
                freshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int i, String s) {
                // The spinner is stopped first so a failed refresh does not leave it turning.
                freshLayout.setRefreshing(false);
                errorText.setVisibility(View.VISIBLE);
                rankRecyclerView.setVisibility(View.GONE);
            }
        });
    }
}
