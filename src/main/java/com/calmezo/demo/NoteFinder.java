/*
 * Shows the subject list and opens NoteDetail for the tapped subject, passing its name as "class".
 * Names, icon ids and background ids sit in three parallel lists with one index per subject. They
 * are mirrored in the "finder" preferences under "finderName_i", "finderIcon_i" and "finderBG_i",
 * plus a "size" count. When size is 0, the nine default subjects are written there first;
 * otherwise the lists are rebuilt from the stored keys. onResume re-reads only the names, so
 * renamed subjects show on return.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class NoteFinder extends Fragment{

    private DragFinderList finderListView;
    private ListAdapter listAdapter;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once per onCreateView; 0 means the defaults were never stored, and any other value
     * bounds the loop in SetAdapter.
     */
    private int size; //判断是否是第一次进入该Activicty
    private List<String> finderName = new ArrayList<String>();
    private List<Integer> finderIcon = new ArrayList<Integer>();
    private List<Integer> finderBG = new ArrayList<Integer>();
    private View view;
    private Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.activity_note_finder, container, false);
        finderListView = (DragFinderList)view.findViewById(R.id.finderListView);
        sharedPreferences = getActivity().getSharedPreferences("finder",Context.MODE_PRIVATE);
        size = sharedPreferences.getInt("size",0); //从SharedPreferences中获取size判断是否为第一次进入该Activity
        // The thread only decides which path to take; both paths end by posting the adapter setup
        // to handler.
        new Thread(){
            @Override
            public void run(){
                WheverAlreadyHasInfro(); //判断是否是重新进入该类
            }
        }.start();
        finderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoteDetail.class);
                // position indexes finderName, the same list object handed to ListAdapter, so it
                // gives the tapped row's name.
                intent.putExtra("class", finderName.get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(listAdapter!=null){ //回到该页时重新读取科目名，科目设置里改过的名字马上显示
            // A missing key keeps the current name, and the order and number of rows stay the
            // same.
            for(int i = 0; i<finderName.size(); i++) finderName.set(i, sharedPreferences.getString("finderName_"+i, finderName.get(i)));
            listAdapter.notifyDataSetChanged();
        }
    }

    private void WheverAlreadyHasInfro(){
        if(size==0) { //判断是否是第一次进入该类
            // run() is called directly, so the defaults are filled and committed on this worker
            // thread before the adapter setup is posted.
            new NewRunnable().run();
            handler.post(new Runnable() {
                public void run() {
                    listAdapter = new ListAdapter(finderName, finderIcon, finderBG, getActivity());
                    finderListView.setAdapter(listAdapter);
                }
            });
        }else{
            new Thread(){
                public void run(){
                    SetAdapter();
                }
            }.start();
        }
    }

    /**
     * Fills nine names and nine icons in matching order and gives each subject the same
     * background, then stores them with size 9 in a single commit.
     */
    private class NewRunnable implements Runnable{
        public void run(){
            editor = sharedPreferences.edit();
            finderName.add("数学");
            finderName.add("语文");
            finderName.add("英语");
            finderName.add("物理");
            finderName.add("化学");
            finderName.add("生物");
            finderName.add("政治");
            finderName.add("历史");
            finderName.add("地理");
            finderIcon.add(R.mipmap.icon_math);
            finderIcon.add(R.mipmap.icon_china);
            finderIcon.add(R.mipmap.icon_english);
            finderIcon.add(R.mipmap.icon_physical);
            finderIcon.add(R.mipmap.icon_chemical);
            finderIcon.add(R.mipmap.icon_biology);
            finderIcon.add(R.mipmap.icon_political);
            finderIcon.add(R.mipmap.icon_history);
            finderIcon.add(R.mipmap.icon_geography);
            for(int i = 0; i<finderName.size(); i++) finderBG.add(R.mipmap.finder_bg);
            editor.putInt("size",finderName.size());
            for(int i = 0; i<finderName.size(); i++){
                editor.putString("finderName_"+i,finderName.get(i));
                editor.putInt("finderIcon_"+i,finderIcon.get(i));
                editor.putInt("finderBG_"+i,finderBG.get(i));
            }
            editor.commit();
        }
    }
    private void SetAdapter(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Missing keys fall back to "" and 0. The lists are emptied first, because a view
                // built again for the same fragment would otherwise list every subject twice.
                finderName.clear();
                finderIcon.clear();
                finderBG.clear();
                // Example: with size 9 the loop reads keys 0 to 8, and a missing icon or
                // background key yields 0.
                for(int i = 0; i<size;i++){
                    finderName.add(sharedPreferences.getString("finderName_"+i,""));
                    finderIcon.add(sharedPreferences.getInt("finderIcon_"+i,0));
                    finderBG.add(sharedPreferences.getInt("finderBG_"+i,0));
                }
                listAdapter = new ListAdapter(finderName, finderIcon, finderBG, getActivity());
                finderListView.setAdapter(listAdapter);
            }
        });
    }
}
