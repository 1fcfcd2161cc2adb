/*
 * Shows how long it is until, or since, an exam date in a stored year as a
 * days:hours:minutes:seconds string, above a swipe list of rows from the "time" table. A
 * background CountTimeThread rebuilds the string and sends it as message 11 to handler. The
 * handler sets backCount and picks the label from the futureTime and systemTime fields that thread
 * wrote. The year is kept under "examYear" in the "year" preferences and written by the
 * ChoseYearAlert dialog. The list is queried again on each onResume, and onDestroy clears counter
 * so the loop ends.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.Calendar;

public class List4 extends Fragment implements View.OnClickListener{

    private View v;
    private ImageButton addNewTime;
    private DataBase dataBase;
    private SQLiteDatabase rSQLiteDatabase;
    private Cursor cursor;
    private SwipeListView swipeListView;
    private SwipeTimeCountAdapter adapter;
    private LinearLayout noTimeLayout;
    private AlertDialog alertDialog;
    private TextView backCount;
    private TextView resetBackCountTime;
    private TextView setText;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Written by the counting thread on every pass and read by handler to choose between the
     * countdown label and the elapsed label.
     */
    private long systemTime;
    private long futureTime;
    private int examYear;
    /**
     * Volatile so the loop's identity check sees a cleared or replaced value on its next pass;
     * only the thread stored here keeps running.
     */
    private volatile Thread counter; //计数线程

    /**
     * Bound to the looper of the thread that creates the fragment; CountTimeThread sends it the
     * formatted string and ChoseYearAlert posts its dialog work to it.
     */
    private Handler handler = new Handler(){ //Handler,处理CountTimeThread线程
        public void handleMessage(Message msg){
            if(msg.what==11){
                String theCountTime = (String) msg.obj;
                backCount.setText(theCountTime);
                // When the two times are equal the else branch runs, so the elapsed label is
                // shown.
                if(futureTime>systemTime){ //判断倒计时时还是计时
                    setText.setText("距 高考 还有:");
                }else{
                    setText.setText("高考已经过去了:");
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * A second handler on the same looper, used only by getCountTimeInfro to run the query and the
     * list setup.
     */
    private Handler handler2 = new Handler();

    /**
     * Taken from the first visible row when a back view is clicked, then restored by setSelection
     * the next time the list is rebuilt.
     */
    private int listPosition = 0; //List位置

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_list4, container, false);
        backCount = (TextView)v.findViewById(R.id.backCount);
        resetBackCountTime = (TextView)v.findViewById(R.id.resetBackCountTime);
        setText = (TextView)v.findViewById(R.id.setText);
        resetBackCountTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new thread does nothing but post to handler, so the dialog itself is still
                // built on handler's looper.
                new Thread(){
                    public void run(){
                        ChoseYearAlert();
                    }
                }.start();
            }
        });
        swipeListView = (SwipeListView)v.findViewById(R.id.swipeListView);
        addNewTime = (ImageButton)v.findViewById(R.id.addNewTime);
        addNewTime.setOnClickListener(this);
        noTimeLayout = (LinearLayout)v.findViewById(R.id.noTimeLayout);
        // The "year" file is the only link between the dialog, which writes "examYear", and the
        // counting thread, which reads it.
        sharedPreferences = getActivity().getSharedPreferences("year",Context.MODE_PRIVATE); //SharedPreferences创建
        editor = sharedPreferences.edit();
        // The loop runs until a newer view starts another or the fragment is destroyed. It re-reads
        // the stored year on every pass, so a year picked in the dialog shows up within about a
        // second.
        (counter = new Thread(new CountTimeThread())).start(); //开启计数线程
        // Only created here; onResume runs after onCreateView, so getCountTimeInfro finds it set.
        dataBase = new DataBase(getActivity());
        return v;
    }

    /**
     * Rebuilds the list from the "time" table. The started thread only posts to handler2, so the
     * query, the adapter and the visibility changes all run on handler2's looper, in that order.
     * The new cursor stays open for the adapter until the next rebuild or onDestroy closes it,
     * unless the table is empty.
     */
    private void getCountTimeInfro(){
        new Thread(){
            public void run(){
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        rSQLiteDatabase = dataBase.getReadableDatabase();
                        // Closing before the reassignment keeps at most one cursor from this
                        // method open at a time.
                        if(cursor!=null) cursor.close(); //上次的cursor
                        // Reads name, count and _timeId from every row, with no ordering
                        // requested.
                        cursor = rSQLiteDatabase.query("time", new String[]{"name","count","_timeId"},null,null,null,null,null,null);
                        adapter = new SwipeTimeCountAdapter(getActivity().getApplicationContext(),swipeListView,cursor);
                        swipeListView.setAdapter(adapter); //LinstView添加Adapter
                        // With no rows, the cursor and database are closed at once and the
                        // empty-state layout replaces the list; no swipe listener is set on this
                        // path.
                        if(cursor.getCount()==0){
                            cursor.close();
                            rSQLiteDatabase.close();
                            noTimeLayout.setVisibility(View.VISIBLE);
                            swipeListView.setVisibility(View.GONE);
                        }else{
                            // Restores the scroll position saved by onClickBackView, so returning
                            // from another screen keeps the list where it was.
                            swipeListView.setSelection(listPosition);
                            noTimeLayout.setVisibility(View.GONE);
                            swipeListView.setVisibility(View.VISIBLE);
                            swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
                                public void onListChanged(){ //List改变，删除item时触发事件
                                    super.onListChanged();
                                    swipeListView.closeOpenedItems(); //关闭已经打开的item
                                }
                                public void onClickBackView(int position) {
                                    super.onClickBackView(position);
                                    listPosition = swipeListView.getFirstVisiblePosition(); //点击时获取List position
                                }
                            });
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Posts to handler so the dialog is created on its looper even when called from the click's
     * worker thread. Each entry of R.array.year must parse as an int, because Integer.parseInt
     * throws NumberFormatException otherwise. commit writes the choice synchronously before the
     * dialog closes.
     */
    private void ChoseYearAlert(){ //选择高考年选择对话框
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String[] year = getActivity().getResources().getStringArray(R.array.year);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setSingleChoiceItems(year, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        examYear = Integer.parseInt(year[which]);
                        editor.putInt("examYear",examYear);
                        editor.commit();
                        // alertDialog is assigned by builder.show() before any item can be
                        // clicked, so it is set here.
                        alertDialog.dismiss();
                    }
                });
                alertDialog = builder.show();
            }
        });
    }

    /**
     * Each pass rebuilds the target date from the stored year, formats the gap from now, sends it
     * to handler, then sleeps a second.
     */
    private class CountTimeThread implements Runnable{

        public void run(){ //Thread核心代码，进行计时或者倒计时
            while(counter == Thread.currentThread()){
                // Any exception thrown in the body, including an interrupt during sleep, is
                // swallowed by the empty catch; one thrown before the sleep makes the next pass
                // start at once.
                try {
                    // 2016 is used until a year has been picked in the dialog.
                    int theYear = sharedPreferences.getInt("examYear",2016);
                    systemTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, theYear);
                    // The target is 00:00:00 on June 7 of theYear in the default time zone.
                    // MILLISECOND is never set, so it keeps the current millisecond.
                    calendar.set(Calendar.MONTH, Calendar.JUNE);
                    calendar.set(Calendar.DATE, 7);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    futureTime = calendar.getTimeInMillis();
                    // The gap is never negative; whether it counts down or up is decided again by
                    // handler from futureTime and systemTime.
                    long cutTime = 0;
                    if(futureTime>systemTime) { //判断是计时还是倒计时
                        cutTime = futureTime - systemTime;
                    }else{
                        cutTime = systemTime - futureTime;
                    }
                    // Example: a gap of 90,061,000 ms gives 90,061 seconds, which splits into 1
                    // day, 1 hour, 1 minute and 1 second and formats as "01:01:01:01". The int
                    // cast holds gaps of up to about 68 years.
                    int seconds = (int)(cutTime/1000);
                    int days = seconds/(60*60*24);
                    int hours = (seconds - days*60*60*24)/(60*60);
                    int mins = (seconds - days*60*60*24 - hours*60*60)/60;
                    int secs = seconds - days*60*60*24 - hours*60*60 - mins*60;
                    String finnalTime = "";
                    // Each field below 10 gets a leading zero; days have no upper bound, so 120
                    // days prints as "120".
                    if(days<10){
                        finnalTime += "0"+days;
                    }else{
                        finnalTime += days;
                    }
                    if(hours<10){
                        finnalTime += ":0"+hours;
                    }else{
                        finnalTime += ":"+hours;
                    }
                    if(mins<10){
                        finnalTime += ":0"+mins;
                    }else{
                        finnalTime += ":"+mins;
                    }
                    if(secs<10){
                        finnalTime += ":0"+secs;
                    }else{
                        finnalTime += ":"+secs;
                    }
                    // A new Message is built each pass, because a sent message belongs to the
                    // queue and must not be reused.
                    Message message = new Message();
                    message.what = 11;
                    message.obj = finnalTime;
                    handler.sendMessage(message);
                    // The sleep follows the send, so the display changes roughly once a second and
                    // drifts by the time each pass takes.
                    Thread.sleep(1000);
                }catch (Exception e){

                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-querying on every resume means rows changed in the time table while another screen
        // was in front show up on return.
        getCountTimeInfro();

    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        counter = null; //计数线程在下次检查时退出
        // rSQLiteDatabase is assigned before the query, so it is set whenever cursor is; with no
        // cursor, no database was opened here and nothing is closed.
        if(cursor!=null) {
            cursor.close();
            rSQLiteDatabase.close();
            dataBase.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the addNewTime button is handled; it opens AddNewTime with a zoom transition.
        switch (v.getId()){
            case R.id.addNewTime: //点击添加新时间
                Intent intent = new Intent(getActivity(),AddNewTime.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.zoomin_from_center,R.anim.zoomout_turnright);
                break;
        }
    }
}
