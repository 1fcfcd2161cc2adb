/*
 * Shows the notes that UseDatabase returns for one class and star level, either as a two-column
 * grid or, in delete mode, as a single-column list with checkboxes. ChangeDeleteMode picks the
 * layout manager and then calls SetInfro, which reloads the data and attaches a fresh adapter, so
 * every mode switch is a full rebuild. While in delete mode, checked note IDs collect in
 * noteIdList. DeleteNotes removes them on a worker thread, which then posts message 1 to the
 * handler, and the handler rebuilds the list in normal mode on the main thread.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NoteListFinish extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Stays 0 until the host calls getStarLevel, and is read again on every rebuild.
     */
    private int starLevel;
    private String userID;
    private String theClass;
    /**
     * Holds the IDs as strings, so remove(Object) matches by value rather than treating the ID as
     * a list index; it only exists after delete mode has been entered once.
     */
    private List<String> noteIdList;
    /**
     * Position of the last tapped note, scrolled back to on each rebuild so that returning from
     * Note keeps the user's place.
     */
    private int listPosition = 0;
    private ArrayList<AboutNotes> aboutNotesArrayList;
    private NoteRecyclerViewAdapter adapter;
    /**
     * The no-argument Handler binds to the looper of the thread creating the fragment, which lets
     * the worker thread's message switch back to normal mode where views may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                ChangeDeleteMode(0);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_note_list_finish, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.noteRecyclerView);
        initValue();
        return view;
    }

    /**
     * Normal-mode layout; SetInfro must follow because this does not attach an adapter.
     */
    private void initView(){
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2,GridLayoutManager.VERTICAL,false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {//每三项中的第一项占满两列
                // Positions 0, 3 and 6 take both columns, so the rows run 0 alone, then 1 and 2
                // side by side, then 3 alone, and so on.
                return position % 3 == 0 ? 2 : 1 ;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void initValue(){
        // getArguments must not be null here; userID falls back to "0", while theClass has no
        // default.
        userID = getArguments().getString("userID", "0");
        theClass = getArguments().getString("theClass");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending "deletion done" message, so it cannot rebuild the list after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the database in normal mode, which also leaves delete mode and
        // clears any selection.
        ChangeDeleteMode(0);
    }

    /**
     * Acts as a setter despite its name; the new level only shows after the next ChangeDeleteMode
     * call.
     */
    public void getStarLevel(int starLevel){
        this.starLevel = starLevel;
    }

    /**
     * Creates a new adapter each time, so checkbox state in the adapter starts unchecked;
     * listeners are attached only when there is at least one note.
     */
    private void SetInfro(int deleteMode){
        // The third argument 1 matches the isFinish value of 1 sent to Note below.
        aboutNotesArrayList = UseDatabase.getNoteList(theClass, starLevel, 1);
        adapter = new NoteRecyclerViewAdapter(aboutNotesArrayList, getActivity(), deleteMode);
        recyclerView.setAdapter(adapter);
        if (aboutNotesArrayList.size() != 0){
            recyclerView.scrollToPosition(listPosition);
            adapter.setOnItemClickListener(new NoteRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String noteClass, int isUploaded) {
                    listPosition = position;
                    Intent noteDetail = new Intent(getActivity(), Note.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("starLevel", starLevel);
                    bundle.putString("userID", userID);
                    bundle.putString("class", noteClass);
                    bundle.putInt("position", position);
                    // Unlike search results, the note is identified to Note by starLevel, class
                    // and position rather than by ID.
                    bundle.putInt("isFinish", 1);
                    bundle.putInt("isUploaded", isUploaded);
                    noteDetail.putExtras(bundle);
                    startActivity(noteDetail);
                    getActivity().overridePendingTransition(R.anim.zoomin_fromright, 0);
                }
            });
            adapter.setOnItemCheckListener(new NoteRecyclerViewAdapter.OnItemCheckListener() {
                @Override
                public void onCheck(View view, boolean isChecked, int noteID) {
                    // Each change of a checkbox either adds or removes that note's ID, keeping the
                    // list equal to the checked set.
                    if (isChecked){
                        noteIdList.add(noteID+"");
                    }
                    else{
                        noteIdList.remove(noteID+"");
                    }
                }
            });
        }
    }

    /**
     * A value of 1 enters delete mode with a linear list and an empty selection; any other value
     * returns to the grid.
     */
    public void ChangeDeleteMode(int deleteMode){
        if (deleteMode == 1){
            noteIdList = new ArrayList<>();
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        }
        else {
            initView();
        }
        SetInfro(deleteMode);
    }

    /**
     * With nothing selected, this simply leaves delete mode without touching the database.
     */
    public void DeleteNotes(){
        if (noteIdList.size() > 0){
            new Thread(new DeleteSome()).start();
        }
        else{
            ChangeDeleteMode(0);
        }
    }

    /**
     * Deletes the rows one at a time from the "note" table by _noteId off the main thread, then
     * signals the handler once every ID has been processed.
     */
    private class DeleteSome implements Runnable{
        @Override
        public void run() {
            for (int i = 0; i < noteIdList.size(); i++){
                String theDeleteID = noteIdList.get(i);
                UseDatabase.delete("note","_noteId",theDeleteID);
            }
            Message message=new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
