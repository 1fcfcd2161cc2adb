/*
 * Shows the notes that UseDatabase.searchData finds for a tag or query in a single-column list, or
 * a placeholder view when nothing matches. SearchPager calls getTheTag, which stores the tag,
 * rebuilds the list and passes the tag on to SearchResultFinish. onResume passes it on again
 * whenever it runs. Tapping a result opens Note by the note's ID.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SearchResult extends Fragment {
    private LinearLayout noInfro;
    private RecyclerView recyclerView;
    private String tag;
    private String userID;
    private View view;
    /**
     * Null until the first getTheTag call, so onResume forwards nothing before a search.
     */
    private SearchResultFinish searchResultFinish;
    /**
     * Last tapped position, reused to restore scrolling on the next rebuild.
     */
    private int listPosition = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search_result, container, false);
        initView();
        return view;
    }

    private void initView(){
        noInfro = (LinearLayout) view.findViewById(R.id.noInfro);
        recyclerView = (RecyclerView) view.findViewById(R.id.noteRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Reads the arguments set by SearchPager before the fragment was attached; the default is
        // "0".
        userID = getArguments().getString("userID", "0");

    }

    /**
     * Shows the placeholder first; CreateList then picks the final visibility from the result
     * count.
     */
    public void getTheTag(String tag, SearchResultFinish searchResultFinish){
        this.tag = tag;
        recyclerView.setVisibility(View.GONE);
        noInfro.setVisibility(View.VISIBLE);
        CreateList();
        // Saved so that later onResume calls can forward the same tag again.
        this.searchResultFinish = searchResultFinish;
        if (searchResultFinish != null){
            searchResultFinish.getTheTag(tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchResultFinish != null){
            searchResultFinish.getTheTag(tag);
        }
    }

    private void CreateList(){
        // Held as final so the click listener reads the same list the adapter shows; the 0 matches
        // the isFinish value sent to Note.
        final ArrayList<AboutNotes> aboutNotesArrayList = UseDatabase.searchData(tag, 0);
        // Delete mode 0 gives clickable cards with no checkboxes.
        final NoteRecyclerViewAdapter adapter = new NoteRecyclerViewAdapter(aboutNotesArrayList, getActivity(), 0);
        recyclerView.setAdapter(adapter);
        // An empty result leaves the placeholder showing and hides the list.
        if (aboutNotesArrayList.size() == 0){
            noInfro.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else{
            noInfro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Scrolls to the position last tapped, which may come from an earlier search's list.
            recyclerView.scrollToPosition(listPosition);
            adapter.setOnItemClickListener(new NoteRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String noteClass, int isUploaded) {
                    listPosition = position;
                    Intent noteDetail = new Intent(getActivity(), Note.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userID", userID);
                    // 搜索结果的位置不是科目列表里的位置，按noteId打开
                    bundle.putInt("noteId", aboutNotesArrayList.get(position).getNoteID());
                    bundle.putString("class", noteClass);
                    bundle.putInt("position", position);
                    // Unlike the finished-notes list, no starLevel is sent, and isFinish is 0.
                    bundle.putInt("isFinish", 0);
                    bundle.putInt("isUploaded", isUploaded);
                    noteDetail.putExtras(bundle);
                    startActivity(noteDetail);
                    getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                }
            });
        }
    }
}
