/*
 * Runs a full-screen exam timer that shows the time left and the time used, warns at one hour and
 * at half an hour left, and saves the used time with a chosen subject. onCreate reads the layout,
 * sets the total time and start instant, then starts two background loops (SetCountTime for time
 * left, SetTime for time used). Each loop posts a message to the main-thread handler about once a
 * second. Both loops share timeNow, timeStart and timeEnd, SetTime writes usedTime for the
 * handler, and the volatile flags setTime and setCountTime stop both loops. Finishing goes:
 * dialog, subject picker, onActivityResult, SetInDataBase insert, then handler code 1 closes the
 * activity.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fr4gus.android.widget.ProgressCircular;

/**
 * Handles taps on the two timer frames and on the finish and give-up buttons.
 */
public class ExamModel extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout trainLayout;
    /**
     * Only one of the two frames is visible at a time, and tapping the visible one swaps them.
     */
    private FrameLayout fl,fl2;
    /**
     * countTime shows the time left and countTime2 the time used, both as "0H:MM:SS".
     */
    private TextView countTime,countTime2;
    private Button finish,giveUp;
    private ProgressCircular progressBar,progressBar2;

    /**
     * Whole seconds used since timeStart; SetTime writes it and the main thread reads it for both
     * progress bars and the finish dialog.
     */
    private int usedTime = 0;
    /**
     * Written by the SetTime thread each pass and rebuilt on the main thread by FinishAlert.
     */
    private String alreadyUsedTime;
    /**
     * Copy of the used time taken when the finish dialog opens; this is the value SetInDataBase
     * saves.
     */
    private String finnalTime;
    /**
     * All three are wall-clock milliseconds; timeNow is written by both timer loops.
     */
    private long timeNow,timeStart,timeEnd;
    /**
     * Volatile so that the background loops see a false value written by the main thread, the
     * dialogs or each other.
     */
    private volatile boolean setTime = true, setCountTime = true;
    private String trainClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_model);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The immersive and hide-navigation flags are only applied on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // Called only for its effect; the return value is not kept.
        UseDatabase.getInstance(this);
        SharedPreferences settings = getSharedPreferences("Settings",MODE_PRIVATE);
        // Defaults to 1, so the screen stays on unless a different value has been stored.
        int ifOpenScreen = settings.getInt("openScreen",1);
        if (ifOpenScreen == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // initView must run first, because initVal calls methods on finish, giveUp and both
        // progress bars.
        initView();
        initVal();
        // Starts both timer loops once; each posts one message about every second until its flag
        // is cleared.
        new Thread(new SetCountTime()).start();
        new Thread(new SetTime()).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the give-up dialog; other keys get no handling here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                GiveUpExam();
        }
        return false;
    }

    private void initVal() {
        finish.setOnClickListener(this);
        giveUp.setOnClickListener(this);
        Intent getIntent = getIntent();
        int classTime = getIntent.getIntExtra("classTime",-1);
        // Totals are in seconds with one extra second. For 60 minutes, 3601000 ms less the few ms
        // before the first pass gives timeSec 3600, which shows "01:00:00".
        int totalTime;//设置progressbar
        long totalTimeInMs;
        switch (classTime){
            case 0:
                totalTime = 9001;//150min
                totalTimeInMs = 9001000;
                break;
            case 1:
                totalTime = 7201;//120min
                totalTimeInMs = 7201000;

                break;
            case 2:
                totalTime = 5401;//90min
                totalTimeInMs = 5401000;
                break;
            case 3:
                totalTime = 3601;//60min
                totalTimeInMs = 3601000;
                break;
            case 4:
                // Both extras default to 0, so a missing custom time gives totalTime 1, a
                // one-second exam. The int product totalTime * 1000 stays in range only up to
                // about 596 hours.
                int classHour = getIntent.getIntExtra("classHour",0);
                int classMin = getIntent.getIntExtra("classMin",0);
                totalTime = classHour * 60 * 60 + classMin * 60 + 1;
                totalTimeInMs = totalTime * 1000;
                break;
            default:
                // Also covers the -1 default when the intent has no classTime extra.
                totalTime = 9001;//default为最长150min
                totalTimeInMs = 9001000;
                break;
        }
        // The totals are in seconds, to match usedTime, which the handler passes to setCurrent.
        progressBar.setTotal(totalTime);
        progressBar2.setTotal(totalTime);
         /*倒计时时间为此时此刻到结束时间*/
        timeStart = System.currentTimeMillis();
        // Must be set before onCreate starts the threads, since both loops compute from timeStart
        // and timeEnd.
        timeEnd = timeStart + totalTimeInMs;

        // The frames are looked up here rather than in initView, and must exist before their
        // listeners are set.
        fl = (FrameLayout) findViewById(R.id.fl);
        fl2 = (FrameLayout) findViewById(R.id.fl2);
        fl.setOnClickListener(this);
        fl2.setOnClickListener(this);
    }

    private void initView() {
        countTime = (TextView) findViewById(R.id.countTime);
        countTime2 = (TextView) findViewById(R.id.countTime2);
        finish = (Button) findViewById(R.id.finish);
        giveUp = (Button) findViewById(R.id.giveUp);
        progressBar = (ProgressCircular) findViewById(R.id.progressBar);
        progressBar2 = (ProgressCircular) findViewById(R.id.progressBar2);
        trainLayout = (LinearLayout) findViewById(R.id.trainLayout);
    }

    @Override
    public void onClick(View v) {
        Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // No delay, a 50 ms buzz, and -1 so it does not repeat.
        long[] pattern = {0,50};
        Animation animation1,animation2;
        switch (v.getId()){
            // The two animations are given to the frames in reverse order from the fl2 case, so
            // each swap animates the frame that is leaving and the one that is arriving.
            case R.id.fl:
                animation1 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.change_time_model);
                animation2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.change_time_model2);
                fl.setAnimation(animation1);
                fl2.setAnimation(animation2);
                fl.setVisibility(View.GONE);
                fl2.setVisibility(View.VISIBLE);
                break;
            case R.id.fl2:
                Animation animation01 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_time_model);
                Animation animation02 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_time_model2);
                fl.setAnimation(animation02);
                fl2.setAnimation(animation01);
                fl2.setVisibility(View.GONE);
                fl.setVisibility(View.VISIBLE);
                break;
            case R.id.finish:
                vibrator.vibrate(pattern,-1);
                FinishExam();
                break;
            case R.id.giveUp:
                vibrator.vibrate(pattern,-1);
                GiveUpExam();
                break;
        }
    }
    /**
     * Can be called from the main thread or from a timer thread when time runs out; FinishAlert
     * posts to the handler, so the dialog is always built on the main thread.
     */
    private void FinishExam(){
        new Thread(){
            @Override
            public void run() {
                FinishAlert();
            }
        }.start();
    }

    private void FinishAlert() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the last usedTime written by SetTime. Example: 3725 s gives 1 h, 2 min, 5
                // s, so "01:02:05". Hours always get a leading "0", so 10 hours shows as "010".
                int hours = usedTime / 3600;
                int mins = ((usedTime - hours * 3600) / 60);
                int secs = usedTime - (hours * 3600) - (mins * 60);
                alreadyUsedTime = "";
                alreadyUsedTime += "0" + hours;
                if (mins < 10){
                    alreadyUsedTime += ":0" + mins;
                }
                else{
                    alreadyUsedTime += ":" + mins;
                }
                if (secs < 10){
                    alreadyUsedTime += ":0" + secs;
                }
                else{
                    alreadyUsedTime += ":" + secs;
                }

                View finishExam = LayoutInflater.from(ExamModel.this).inflate(R.layout.activity_delete_note,null);
                final AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(ExamModel.this);
                deleteBuilder.setView(finishExam);
                final AlertDialog alertDialog2 = deleteBuilder.show();
                // The saved time is fixed when the dialog opens, even if the user waits before
                // confirming.
                finnalTime = alreadyUsedTime;
                final TextView deleteText,deleteConfirm,deleteCancel;
                deleteText = (TextView) finishExam.findViewById(R.id.deleteText);
                deleteText.setText("交卷~!实际用时:" + alreadyUsedTime);
                deleteConfirm = (TextView) finishExam.findViewById(R.id.deleteConfirm);
                // The layout is shared with a delete prompt. Here the texts make deleteConfirm the
                // cancel action and deleteCancel the confirm action.
                deleteConfirm.setText("取消");
                deleteCancel = (TextView) finishExam.findViewById(R.id.deleteCancel);
                deleteCancel.setText("确定");
                deleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing both flags ends each loop after its current sleep. The used
                        // time was already captured in finnalTime.
                        setTime = false;
                        setCountTime = false;
                        alertDialog2.dismiss();
                        Toast.makeText(ExamModel.this, "刚刚训练的是什么科目？", Toast.LENGTH_LONG).show();
                        ChoseClass();
                    }
                });
                deleteConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling leaves the timers running, and a later finish recomputes the
                        // used time.
                        alertDialog2.dismiss();
                    }
                });
            }
        });
    }
    private void ChoseClass() {
        SharedPreferences settings = getSharedPreferences("Settings",MODE_PRIVATE);
        // A stored "free" value of 0 (the default) opens ChoseExamChart; any other value opens
        // CloseClass. Both use request code 0.
        int isFree = settings.getInt("free",0);
        if (isFree == 0){
            Intent tagIntent = new Intent(this, ChoseExamChart.class);
            tagIntent.putExtra("request",0);
            startActivityForResult(tagIntent,0);
        }
        else {
            Intent tagIntent = new Intent(this, CloseClass.class);
            tagIntent.putExtra("request",0);
            startActivityForResult(tagIntent,0);
        }
        overridePendingTransition(R.anim.zoomin_fromcenter,0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 with data saves the record. Any other result saves nothing and
        // leaves this activity open with its timers already stopped.
        if (requestCode == 0 && resultCode == 1 && data != null) {
            trainClass = data.getStringExtra("class");
            // The insert runs off the main thread, and SetInDataBase closes the activity when it
            // is done.
            new Thread(new SetInDataBase()).start();
        }
    }

    /**
     * Uses the same thread-then-post path as FinishExam, so the Back key and the button both build
     * the dialog on the main thread.
     */
    private void GiveUpExam(){
        new Thread(){
            @Override
            public void run() {
                GiveUpAlert();
            }
        }.start();
    }
    private void GiveUpAlert() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View giveupExam = LayoutInflater.from(ExamModel.this).inflate(R.layout.activity_delete_note, null);
                final AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(ExamModel.this);
                deleteBuilder.setView(giveupExam);
                final AlertDialog alertDialog = deleteBuilder.show();
                final TextView deleteText, deleteConfirm, deleteCancel;
                deleteText = (TextView) giveupExam.findViewById(R.id.deleteText);
                deleteText.setText("确定要放弃吗？");
                deleteConfirm = (TextView) giveupExam.findViewById(R.id.deleteConfirm);
                deleteConfirm.setText("放弃");
                deleteCancel = (TextView) giveupExam.findViewById(R.id.deleteCancel);
                deleteCancel.setText("取消");
                deleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });
                // Giving up stops both loops and closes the activity without saving a record.
                deleteConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        setTime = false;
                        setCountTime = false;
                        ExamModel.this.finish();
                        overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
                    }
                });
            }
        });
    }


    private class SetCountTime implements Runnable{
        @Override
        public void run() {
            // Whole seconds left on the previous pass, so a warning mark is caught when a pass
            // steps over it.
            int lastSec = (int) ((timeEnd - timeStart) / 1000);
            // Remaining time is recomputed from the clock on every pass, so sleep drift does not
            // build up in the displayed value.
            while (setCountTime){
                try {
                    timeNow = System.currentTimeMillis();
                    long timeLast = (timeEnd - timeNow);//单位:ms
                    if (timeLast >= 0){
                        // The cast applies before the division, so the remaining milliseconds must
                        // fit in an int.
                        int timeSec = (int)timeLast / 1000;//秒
                        int hours = timeSec / 3600;
                        int mins = (timeSec - hours * 3600) / 60;
                        int secs = timeSec - (hours*3600) - (mins*60);
                        String countDown = "";
                        countDown += "0" + hours;
                        if (mins < 10){
                            countDown += ":0" + mins;
                        }
                        else{
                            countDown += ":" + mins;
                        }
                        if (secs < 10){
                            countDown += ":0" + secs;
                        }
                        else {
                            countDown += ":" + secs;
                        }
                        // Fires once per run, on the pass where the remaining whole seconds reach
                        // 3600, even when a slow pass skips that second; 1800 below works the
                        // same way.
                        if (timeSec <= 3600 && lastSec > 3600){
                            Message message0 = new Message();
                            message0.what = 888;
                            handler.sendMessage(message0);
                        }
                        if (timeSec <= 1800 && lastSec > 1800){
                            Message message0 = new Message();
                            message0.what = 777;
                            handler.sendMessage(message0);
                        }
                        lastSec = timeSec;
                        // Code 999 carries the remaining-time text; the handler also reads
                        // usedTime to update progressBar.
                        Message message = new Message();
                        message.what = 999;//正常
                        message.obj = countDown;
                        handler.sendMessage(message);
                        Thread.sleep(1000);
                    }
                    else {
                        // Time is up: both loops are stopped, then the finish dialog opens as if
                        // finish had been pressed.
                        setTime = false;
                        setCountTime = false;
                        FinishExam();
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private class SetTime implements Runnable{
        @Override
        public void run() {
            while (setTime){
                // Compares the timeNow left by the previous pass of either loop, before refreshing
                // it.
                if (timeNow <= timeEnd){
                    timeNow = System.currentTimeMillis();
                    long timeUsed = (timeNow - timeStart);//单位为ms
                    // usedTime is published here for the handler and FinishAlert. Example: 61500
                    // ms gives 61, shown as "00:01:01".
                    usedTime = (int) timeUsed / 1000;
                    int hours = usedTime / 3600;
                    int mins = ((usedTime - hours * 3600) / 60);
                    int secs = usedTime - (hours * 3600) - (mins * 60);
                    alreadyUsedTime = "";
                    alreadyUsedTime += "0" + hours;
                    if (mins < 10){
                        alreadyUsedTime += ":0" + mins;
                    }
                    else{
                        alreadyUsedTime += ":" + mins;
                    }
                    if (secs < 10){
                        alreadyUsedTime += ":0" + secs;
                    }
                    else{
                        alreadyUsedTime += ":" + secs;
                    }
                    Message message = new Message();
                    // Code 666 carries the used-time text for countTime2.
                    message.what = 666;//正常
                    message.obj = alreadyUsedTime;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Once timeNow is past timeEnd, this loop stops both loops and opens the
                    // finish dialog.
                    setTime = false;
                    setCountTime = false;
                    FinishExam();
                    break;
                }
            }

        }
    }
    /**
     * Created with the activity on the main thread, so each message from the background loops and
     * SetInDataBase is handled there. Codes: 1 closes the activity, 999 updates the time left, 666
     * the time used, 777 is the half-hour alert and 888 the one-hour alert.
     */
    private Handler handler= new Handler() {
        public void handleMessage(Message msg) {
            Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);

            switch (msg.what) {
                case 1:
                    ExamModel.this.finish();
                    overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
                    break;
                case 999:
                    String theCountTime = (String)msg.obj;
                    countTime.setText(theCountTime);
                    // Both progress bars are driven by the elapsed usedTime, not by the time left.
                    progressBar.setCurrent(usedTime);
                    break;
                case 666:
                    String theCountTime2 = (String)msg.obj;
                    countTime2.setText(theCountTime2);
                    progressBar2.setCurrent(usedTime);
                    break;
                case 777:
                    // Waits 200 ms, then buzzes for 2 s; the one-hour alert repeats that pair
                    // twice.
                    vibrator.vibrate(new long[]{200,2000},-1);
                    Snackbar.make(trainLayout,"还有半个小时",Snackbar.LENGTH_SHORT).show();
                    break;
                case 888:
                    vibrator.vibrate(new long[]{200,2000,200,2000},-1);
                    Snackbar.make(trainLayout,"还剩最后一个小时哦",Snackbar.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both timer loops and drops queued tick and alert messages so they are not handled
        // after the activity is destroyed.
        setTime = false;
        setCountTime = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Saves the used time and the chosen subject to the "train" table, then asks the handler to
     * close the activity.
     */
    private class SetInDataBase implements Runnable{

        @Override
        public void run() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("trainTime",finnalTime);
            contentValues.put("trainClass",trainClass);
            UseDatabase.insert(contentValues,"train");
            // Sent only after the insert returns, so the activity closes only after the save.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
