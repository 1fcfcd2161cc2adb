/*
 * Fills the first tab page of Article with up to 40 records whose articleTag is X∞, highest
 * articleID first, and opens a tapped item in GoodNoteUrl. onCreateView inflates the page, sets up
 * the RecyclerView and spinner, then runs CreateList, which a pull-to-refresh runs again. Each
 * successful query installs a new ArticleRecyclerViewAdapter and scrolls to the row last tapped.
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

public class ArticleX extends Fragment{
    private View view;
    private SwipeRefreshLayout freshLayout;
    private RecyclerView articleRecyclerView;
    private ArticleRecyclerViewAdapter adapter;

    /**
     * Remembers the last tapped row across refreshes; with row 3 tapped earlier, a refresh scrolls
     * the rebuilt list to row 3.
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
        // The RecyclerView's size is independent of its contents, so changing items does not
        // relayout the whole view.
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

        // The spinner's end offset is 24dp in pixels, truncated; at a density of 3.0 that is 72px.
        freshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // The spinner spins during the first query started from onCreateView and stops in either
        // callback.
        freshLayout.setRefreshing(true);
    }

    private void CreateList() {
        BmobQuery<TtBmob> query = new BmobQuery<>();
        // The query returns at most 40 rows whose tag equals this tab's title, ordered by
        // articleID descending because of the minus sign.
        query.setLimit(40);
        query.addWhereEqualTo("articleTag", "X∞");
        query.order("-articleID");
        query.findObjects(getActivity(), new FindListener<TtBmob>() {
            @Override
            public void onSuccess(List<TtBmob> list) {
                // The adapter is rebuilt on every success, so the old scroll position is lost and
                // restored from thePosition.
                adapter = new ArticleRecyclerViewAdapter(list);
                articleRecyclerView.setAdapter(adapter);
                articleRecyclerView.scrollToPosition(thePosition);
                freshLayout.setRefreshing(false);
                adapter.setOnItemClickListener(new ArticleRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, String url, String title, int articleID, String articleTag) {
                        // Stored so the next refresh returns to this row; url, title, id and tag
                        // go to GoodNoteUrl under the bundle keys below.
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
                // The failure details are dropped; the spinner stops and the list keeps its prior
                // adapter, or stays empty on first load.
                freshLayout.setRefreshing(false);
            }
        });
    }
}
