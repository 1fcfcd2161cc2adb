/*
 * Shows the user's saved tags and recent searches as two clickable tag groups and reports any
 * tapped tag to the host activity. onAttach casts the activity to OnTagSelectedListener. When
 * userID is not "0", onCreateView starts a thread that loads the comma-separated history from the
 * "Search" preferences and queries Bmob for the user's AllTagsBmob record. The query callback
 * posts message 0 (error), 1 (no record) or 2 (tags found) to the handler, which sets visibility
 * and redraws the history each time. GetSearchString appends searches, capped at ten, and
 * onDestroy writes the list back on another thread.
 */
package com.calmezo.demo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

//搜索的TagGroup的Fragment
public class SearchTags extends Fragment implements TagGroup.OnTagClickListener{
    private String userID;
    /**
     * Assigned in the Bmob callback before message 2 is sent, so the handler only reads it once it
     * is set.
     */
    private List<String>allTag;
    private TagGroup tagGroup,tagGroup2;
    /**
     * Oldest entry at index 0; filled on the loading thread and extended by GetSearchString.
     */
    private List<String>historyTag;
    private View view;
    private TextView noTag;
    /**
     * Assigned only inside SetTags.run. onDestroy skips saving when userID is "0", the same case
     * in which SetTags never starts, so SaveHistory does not run before this is set.
     */
    private SharedPreferences sharedPreferences;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so view
     * changes requested from the query callback run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 means the query failed (saved tags left as laid out), 1 means no record (show the
            // noTag text), 2 means tags were found (fill tagGroup). Every case redraws the
            // history.
            switch (msg.what){
                case 0:
                    SetHistory();
                    break;
                case 1:
                    noTag.setVisibility(View.VISIBLE);
                    tagGroup.setVisibility(View.GONE);
                    SetHistory();
                    break;
                case 2:
                    tagGroup.setVisibility(View.VISIBLE);
                    noTag.setVisibility(View.GONE);
                    tagGroup.setTags(allTag);
                    SetHistory();
                default:
                    break;
            }
        }
    };
    //传值给Search的接口
    OnTagSelectedListener onTagListener;
    public interface OnTagSelectedListener{
        void onTagSelectedListener(String str);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnTagSelectedListener.
        onTagListener = (OnTagSelectedListener)activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.activity_search_tags,container,false);
        tagGroup = (TagGroup) view.findViewById(R.id.tagGroup);
        tagGroup2 = (TagGroup) view.findViewById(R.id.tagGroup2);
        noTag = (TextView) view.findViewById(R.id.noTag);
        initValue();
        return view;
    }
    private void initValue(){
        historyTag = new ArrayList<>();
        // A signed-out user ("0") starts no thread, so history stays empty until GetSearchString
        // adds entries.
        userID = getArguments().getString("userID","0");
        if (!userID.equals("0")){
            new Thread(new SetTags()).start();
        }
        // Both groups share this fragment as their click handler, so saved and history tags are
        // forwarded the same way.
        tagGroup.setOnTagClickListener(this);
        tagGroup2.setOnTagClickListener(this);
    }
    //tag点击的回调
    @Override
    public void onTagClick(String s) {
       onTagListener.onTagSelectedListener(s);
    }
    //从零开始得到tag
    private class SetTags implements Runnable{
        @Override
        public void run() {
            sharedPreferences = getActivity().getSharedPreferences("Search",Context.MODE_PRIVATE);
            // "0" is the default for no saved history. The stored format ends each tag with a
            // comma: "math,physics," splits into ["math","physics"], because split drops trailing
            // empty strings.
            String searched = sharedPreferences.getString("historyTag","0");
            if (!searched.equals("0")){
                String[]theTags = searched.split(",");
                for (int i = 0;i < theTags.length;i++){
                    historyTag.add(theTags[i]);
                }
            }
            BmobQuery<AllTagsBmob>query = new BmobQuery<>();
            query.addWhereEqualTo("userID",userID);
            // Reads at most one AllTagsBmob record per user.
            query.setLimit(1);
            query.findObjects(getActivity(), new FindListener<AllTagsBmob>() {
                @Override
                public void onSuccess(List<AllTagsBmob> list) {
                    if (list.size() == 0){
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }else {
                        allTag = list.get(0).getAllTags();
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }

                }

                @Override
                public void onError(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }
    //关闭Fragment时候保存历史tag
    private class SaveHistory implements Runnable{

        @Override
        public void run() {
            // Builds the same trailing-comma format SetTags parses: ["a","b"] becomes "a,b,".
            String tagString = "";
            for (int i = 0;i < historyTag.size();i++){
                tagString += historyTag.get(i)+",";
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("historyTag",tagString);
            // apply writes to disk asynchronously, so the background thread does not wait on it.
            editor.apply();
        }
    }
    //读入历史搜索
    private void SetHistory(){
        // Hides the history group when it is empty instead of showing a blank group.
        if (historyTag.size() > 0){
            tagGroup2.setVisibility(View.VISIBLE);
            tagGroup2.setTags(historyTag);
        }else {
            tagGroup2.setVisibility(View.GONE);

        }
    }
    //Fragment销毁时候保存历史搜索
    @Override
    public void onDestroy() {
        // An empty history is never written, so an earlier stored value stays as it was. Signed
        // out, the history was not loaded, so the saved one is left alone.
        if (!userID.equals("0") && historyTag.size() > 0){
            new Thread(new SaveHistory()).start();
        }

        super.onDestroy();
    }
    //添加一条历史搜索，最多保留10条
    public void GetSearchString(String searchString){
        // Keeps at most 10 entries. With 10 already stored, the oldest at index 0 is dropped and
        // the new one appended. Repeated searches are added again.
        if (historyTag.size() < 10){
            historyTag.add(searchString);
        }else {
            historyTag.remove(0);
            historyTag.add(searchString);
        }
        SetHistory();
    }
}
