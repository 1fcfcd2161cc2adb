/*
 * Fills one tab page of Article with up to 40 records whose articleTag is 文章, highest articleID
 * first, and opens a tapped item in GoodNoteUrl. onCreateView inflates the layout, wires the
 * RecyclerView and the refresh spinner, then calls CreateList; pull-to-refresh calls CreateList
 * again. Each successful query builds a new ArticleRecyclerViewAdapter and scrolls to thePosition,
 * the index of the last tapped row.
 */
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

public class ArticleArticle extends Fragment{
    private View view;
    private SwipeRefreshLayout freshLayout;
    private RecyclerView articleRecyclerView;
    private ArticleRecyclerViewAdapter adapter;

    /**
     * Index of the last tapped row, kept across refreshes: after tapping row 12 and pulling to
     * refresh, the rebuilt list is scrolled to row 12.
     */
    private int thePosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_article_article, container, false);
        initView();
        initVal();
        CreateList();
        return view;
    }

    private void initView() {
        freshLayout = (SwipeRefreshLayout)view.findViewById(R.id.freshLayout);
        articleRecyclerView = (RecyclerView)view.findViewById(R.id.articleRecyclerView);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView its own size does not depend on the adapter's contents, so item
        // changes need not relayout the whole view.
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

        // The spinner ends 24dp below the top, converted to pixels and truncated; at a density of
        // 2.0 that is 48px.
        freshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // Shows the spinner for the first load that onCreateView starts; both query callbacks turn
        // it off.
        freshLayout.setRefreshing(true);
    }

    private void CreateList() {
        BmobQuery<TtBmob> query = new BmobQuery<>();
        // Filtered on the server: at most 40 rows, tag equal to this tab's title, sorted by
        // articleID descending as the leading minus asks.
        query.setLimit(40);
        query.addWhereEqualTo("articleTag", "文章");
        query.order("-articleID");
        query.findObjects(getActivity(), new FindListener<TtBmob>() {
            @Override
            public void onSuccess(List<TtBmob> list) {
                // Each success replaces the adapter instead of updating the old one, which is why
                // the scroll position is restored by hand just below.
                adapter = new ArticleRecyclerViewAdapter(list);
                articleRecyclerView.setAdapter(adapter);
                articleRecyclerView.scrollToPosition(thePosition);
                freshLayout.setRefreshing(false);
                adapter.setOnItemClickListener(new ArticleRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String url, String title, int articleID, String articleTag) {
                        // The url, title, id and tag travel to GoodNoteUrl under these bundle
                        // keys, so the key names must stay in step with that activity.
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
                // Error code and message are ignored; the list keeps whatever adapter it had, or
                // stays empty on a first load.
                freshLayout.setRefreshing(false);
            }
        });
    }
}
