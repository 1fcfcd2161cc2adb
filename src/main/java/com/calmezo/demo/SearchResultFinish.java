/*
 * Lists the finished notes that match a search tag and opens a tapped note in the Note activity.
 * onCreateView inflates the layout and binds the list and its empty placeholder. The host then
 * calls getTheTag, which stores the tag and rebuilds the list through CreateList. getTheTag must
 * come after onCreateView, because it uses the views bound there.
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

//已经学习完成之后
public class SearchResultFinish extends Fragment{
    private RecyclerView recyclerView;
    private LinearLayout noInfro;
    private View view;
    /**
     * Index of the last tapped note, restored by scrollToPosition on the next rebuild; starts at
     * 0, the top of the list.
     */
    private int listPosition = 0;
    private String userID;
    private String tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search_result_finish,container,false);
        initView();
        return view;
    }
    private void initView(){
        noInfro = (LinearLayout)view.findViewById(R.id.noInfro);
        recyclerView = (RecyclerView)view.findViewById(R.id.noteRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Falls back to "0" when the arguments lack a userID; here the value is only forwarded to
        // the Note activity.
        userID = getArguments().getString("userID","0");
    }

    public void getTheTag(String tag){
        this.tag = tag;
        // Shows the placeholder first, so the previous tag's list stays hidden until CreateList
        // decides which view to show.
        recyclerView.setVisibility(View.GONE);
        noInfro.setVisibility(View.VISIBLE);
        CreateList();
    }

    private void CreateList(){
        // Each call runs a fresh query with 1 as the second argument and builds a new adapter, so
        // an earlier tag's results are replaced, not merged.
        ArrayList<AboutNotes> aboutNotesArrayList = UseDatabase.searchData(tag,1);
        NoteRecyclerViewAdapter adapter = new NoteRecyclerViewAdapter(aboutNotesArrayList,getActivity(),0);
        recyclerView.setAdapter(adapter);
        if (aboutNotesArrayList.size() == 0){
            noInfro.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            noInfro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Returns to the last tapped index. For example, after tapping item 5 and searching
            // again, the list opens at item 5.
            recyclerView.scrollToPosition(listPosition);
            adapter.setOnItemClickListener(new NoteRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position,String noteClass,int isUploaded) {
                    listPosition = position;
                    Intent noteDetail = new Intent(getActivity(),Note.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userID",userID);
                    // 搜索结果的位置不是科目列表里的位置，按noteId打开
                    bundle.putInt("noteId", aboutNotesArrayList.get(position).getNoteID());
                    bundle.putString("class",noteClass);
                    // This is the index in the search results; isFinish is always 1 from this
                    // screen.
                    bundle.putInt("position",position);
                    bundle.putInt("isFinish",1);
                    bundle.putInt("isUploaded",isUploaded);
                    noteDetail.putExtras(bundle);
                    startActivity(noteDetail);
                    // Slides the Note activity in from the right; 0 leaves the exit animation
                    // unset.
                    getActivity().overridePendingTransition(R.anim.zoomin_fromright,0);
                }
            });
        }
    }
}
