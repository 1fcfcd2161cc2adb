package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

/**
 * Fills the middle tab page of Article with up to 40 records whose articleTag is 方法, highest
 * articleID first, and opens a tapped item in GoodNoteUrl. onCreateView inflates the layout, wires
 * the list and spinner, and starts CreateList, which pull-to-refresh repeats. A successful query
 * installs a fresh ArticleRecyclerViewAdapter and scrolls back to the last tapped row.
 */
public class ArticleWay extends Fragment{
    private View view;
    private SwipeRefreshLayout freshLayout;
    private RecyclerView articleRecyclerView;
    private ArticleRecyclerViewAdapter adapter;

    /**
     * Last tapped row index, reused after every refresh: tap row 7, pull to refresh, and the new
     * list opens scrolled to row 7.
     */
    private int thePosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_article_way, container, false);
        initView();
        initVal();
        CreateList();
        return view;
    }

    private void initView() {
        freshLayout = (SwipeRefreshLayout)view.findViewById(R.id.freshLayout);
        articleRecyclerView = (RecyclerView)view.findViewById(R.id.articleRecyclerView);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView's own size never depends on its items, so adapter changes skip a full
        // relayout.
        articleRecyclerView.setHasFixedSize(true);
    }

    private void initVal() {
        freshLayout.setColorSchemeColors(0xFF66CCCC, 0xFFD35400);
        freshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                freshLayout.setRefreshing(true);
                CreateList();
            }
        });

        // Converts 24dp to pixels for the spinner's resting offset and truncates it, for example
        // 36px at a density of 1.5.
        freshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Makes the first load visible; CreateList's callbacks switch the spinner off again.
        freshLayout.setRefreshing(true);
    }

    private void CreateList() {
        BmobQuery<TtBmob> query = new BmobQuery<>();
        // Asks the server for at most 40 rows tagged with this tab's title, ordered by articleID
        // from high to low because of the minus prefix.
        query.setLimit(40);
        query.addWhereEqualTo("articleTag", "方法");
        query.order("-articleID");
        query.findObjects(getActivity(), new FindListener<TtBmob>() {
            @Override
            public void onSuccess(List<TtBmob> list) {
                // A new adapter per success drops the old scroll state, so the position is set
                // explicitly afterwards.
                adapter = new ArticleRecyclerViewAdapter(list);
                articleRecyclerView.setAdapter(adapter);
                articleRecyclerView.scrollToPosition(thePosition);
                freshLayout.setRefreshing(false);
                adapter.setOnItemClickListener(new ArticleRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String url, String title, int articleID, String articleTag) {
                        // Saved before leaving so the next refresh scrolls back to this row; the
                        // bundle keys are what GoodNoteUrl receives.
                        thePosition = position;
                        Intent loveIntent = new Intent(getActivity(), GoodNoteUrl.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("BloodUrl", url);
                        bundle.putString("Blood", title);
                        bundle.putInt("articleID", articleID);
                        bundle.putString("articleTag", articleTag);
                        loveIntent.putExtras(bundle);
                        startActivity(loveIntent);
                        getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                // Only the spinner is reset; the previous list stays, or none if this was the
                // first load.
                freshLayout.setRefreshing(false);
            }
        });
    }
}
