/*
 * Shows a countdown, updated once a second, to an exam date, the start of university or a
 * user-chosen date. StartCountTime reads the "User" preferences, chooses one of three modes and
 * starts a worker thread for it. It runs on every resume and after ReSetAll. Each worker
 * recomputes the gap between now and its target, formats it as days:hours:minutes:seconds and
 * posts it to handler, which writes the text and a label on the handler's thread. The mode flags
 * decide which worker keeps running; onDestroy clears them and drops queued updates.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskLayout extends Fragment {
    /**
     * Receives the formatted days:hours:minutes:seconds text from handler.
     */
    private TextView backCount;
    /**
     * Label chosen by handler: time still to go, or time already passed, for the current mode.
     */
    private TextView countName;
    /**
     * theYear is the exam year worked out from the stored grade; collegeYear is read from the
     * "userYear" preference.
     */
    private int theYear, collegeYear;
    /**
     * Tapping this opens RedefineTime to pick a custom countdown.
     */
    private TextView bySelf;
    /**
     * Each X_COUNT flag is the loop condition of its worker thread; clearing it makes that thread
     * exit at its next check. Each X_COUNT_START flag records that a thread for that mode was
     * already started, so repeated calls do not start another. worker is the thread started last;
     * any earlier one leaves its loop at its next check, even when its flag was set again.
     */
    private volatile boolean EXAM_COUNT = false;
    private boolean EXAM_COUNT_START = false;
    private volatile boolean COLLEGE_COUNT = false;
    private boolean COLLEGE_COUNT_START = false;
    private volatile boolean DEFINE_COUNT = false;
    private boolean DEFINE_COUNT_START = false;
    private volatile Thread worker;
    /**
     * Written by the running worker on every pass and read by handler to choose between the "still
     * to go" and "already passed" labels.
     */
    private long systemTime, futureTime;
    /**
     * Rebuilt on every pass and sent as the message text, so resetting it before a thread starts
     * only clears stale text.
     */
    private String finnalTime = "";
    /**
     * defineTime must parse as "yyyy-MM-dd" once DefineTimeCount appends " 00:00:00"; defineName
     * is put into the label text.
     */
    private String defineName,defineTime;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view itself, and initView must
        // run after view is set because it looks up children in it.
        view = inflater.inflate(R.layout.activity_task_layout, container, false);
        initView();
        return view;
    }

    private void initView() {
        backCount = (TextView) view.findViewById(R.id.backCount);
        countName = (TextView) view.findViewById(R.id.countName);
        bySelf = (TextView) view.findViewById(R.id.bySelf);
        bySelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is what onActivityResult matches to pick up the returned result.
                startActivityForResult(new Intent(getActivity(), RedefineTime.class), 1);
                getActivity().overridePendingTransition(R.anim.zoomin_fromcenter, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1, result code 1 and a non-null Intent; anything else leaves the
        // countdown unchanged.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            // If the custom count is already running and "Define" is 1 (also the default when the
            // extra is missing), only the name and time are swapped. The running DefineTimeCount
            // reads them on its next pass, with no restart. Otherwise every flag is reset so the
            // mode is chosen again from preferences.
            if (DEFINE_COUNT_START == true) {
                if (data.getIntExtra("Define", 1) == 1) {
                    defineName = data.getStringExtra("DefineName");
                    defineTime = data.getStringExtra("DefineTime");
                } else
                    ReSetAll();
            } else
                ReSetAll();
        }
    }
    /**
     * Clearing the run flags makes any running worker leave its loop, and clearing the START flags
     * lets StartCountTime start a fresh thread for whatever mode the preferences now select.
     */
    private void ReSetAll() {
        EXAM_COUNT = false;
        EXAM_COUNT_START = false;
        COLLEGE_COUNT = false;
        COLLEGE_COUNT_START = false;
        DEFINE_COUNT = false;
        DEFINE_COUNT_START = false;
        StartCountTime();
    }
    //判断倒计时类型
    private void StartCountTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy");//设置日期格式
        String nowYear = df.format(new Date());
        // The current year from the device clock; exam targets are counted from it.
        int systemYear = Integer.parseInt(nowYear);
        SharedPreferences sp = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);//缓存
        // A nonzero "Define" preference selects the custom countdown whatever grade is stored.
        if (sp.getInt("Define", 0) == 0) {
            // With no stored grade the default "高中" is used and treated like "高三". For a current
            // year Y, "高三" targets Y+1, "高二" Y+2 and "高一" Y+3.
            switch (sp.getString("Grade", "高中")) {
                case "高中":
                case "高三":
                    theYear = systemYear + 1;
                    EXAM_COUNT = true;
                    COLLEGE_COUNT = false;
                    DEFINE_COUNT = false;
                    break;
                case "初中党":
                case "高一":
                    theYear = systemYear + 3;
                    EXAM_COUNT = true;
                    COLLEGE_COUNT = false;
                    DEFINE_COUNT = false;
                    break;
                case "高二":
                    theYear = systemYear + 2;
                    EXAM_COUNT = true;
                    COLLEGE_COUNT = false;
                    DEFINE_COUNT = false;
                    break;
                case "大学党":
                    // Read on every call, as theYear is, so a changed year is used at once. Falls
                    // back to 2015 when no year is stored.
                    collegeYear = sp.getInt("userYear", 2015);
                    COLLEGE_COUNT = true;
                    EXAM_COUNT = false;
                    DEFINE_COUNT = false;
                // An unrecognised grade changes no flag, so whichever mode was set before stays in
                // force.
                default:

                    break;
            }
        } else {
            DEFINE_COUNT=true;
            COLLEGE_COUNT=false;
            EXAM_COUNT=false;
        }

        //高考倒计时
        if (EXAM_COUNT == true && EXAM_COUNT_START == false) {
            finnalTime = "";
            (worker = new Thread(new CountTimeThread())).start();
            EXAM_COUNT_START = true;
            COLLEGE_COUNT_START = false;
            DEFINE_COUNT_START=false;
        }
        //大学倒计时
        if (COLLEGE_COUNT == true && COLLEGE_COUNT_START == false) {
            finnalTime = "";
            (worker = new Thread(new CollegeTimeCount())).start();
            COLLEGE_COUNT_START = true;
            EXAM_COUNT_START=false;
            DEFINE_COUNT_START=false;
        }
        // The block is skipped while the custom count is already started, so a name and time set
        // by onActivityResult are not overwritten here; the preference defaults apply only when
        // nothing is stored.
        if (DEFINE_COUNT==true&&DEFINE_COUNT_START==false){
            COLLEGE_COUNT_START=false;
            EXAM_COUNT_START=false;
            DEFINE_COUNT_START=true;
            defineTime=sp.getString("DefineTime","2016-06-07");
            defineName=sp.getString("DefineName","2016高考");
            finnalTime="";
            (worker = new Thread(new DefineTimeCount())).start();
        }
    }

    /**
     * The Handler is bound to the looper of the thread that builds the fragment. msg.what 11, 22
     * and 33 come from the exam, college and custom workers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    backCount.setText((String) msg.obj);
                    // futureTime and systemTime hold the values from the worker's latest pass;
                    // once the target is past, the same digits count time elapsed.
                    if (futureTime > systemTime)
                        countName.setText("距 高考 还有:");
                    else
                        countName.setText("高考已经过去了:");
                    break;
                case 22:
                    backCount.setText((String) msg.obj);
                    if (futureTime > systemTime)
                        countName.setText("距 大学生活 还有:");
                    else
                        countName.setText("大学 已经度过了:");
                    break;
                case 33:
                    backCount.setText((String) msg.obj);
                    // The custom label puts the stored or returned defineName into the sentence.
                    if (futureTime>systemTime)
                        countName.setText("距"+defineName+"还有:");
                    else countName.setText(defineName+"已经过去了:");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; the START flags keep a mode whose thread is already started from
        // starting a second one.
        StartCountTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Workers see the cleared flags at their next loop check. removeCallbacksAndMessages(null)
        // drops every update already queued on handler.
        COLLEGE_COUNT = false;
        EXAM_COUNT = false;
        DEFINE_COUNT = false;
        handler.removeCallbacksAndMessages(null);
    }

    //高考倒计时
    private class CountTimeThread implements Runnable {
        @Override
        public void run() {
            // Each pass updates systemTime, futureTime and finnalTime; the handler reads the first
            // two, and the finished text comes with the message.
            while (EXAM_COUNT && worker == Thread.currentThread()) {
                // Any exception in a pass is swallowed and the loop carries on, including an
                // interrupt during sleep.
                try {
                    systemTime = System.currentTimeMillis();//获取系统时间
                    Calendar cd = Calendar.getInstance();
                    // theYear is read fresh on every pass, so a new value from StartCountTime
                    // takes effect within a second.
                    cd.set(Calendar.YEAR, theYear);//高考当年
                    // The target is 7 June, 00:00:00 of theYear.
                    cd.set(Calendar.MONTH, Calendar.JUNE);
                    cd.set(Calendar.DAY_OF_MONTH, 7);
                    cd.set(Calendar.HOUR_OF_DAY, 0);//设置为考试当天0点
                    cd.set(Calendar.MINUTE, 0);//精确到秒
                    cd.set(Calendar.SECOND, 0);
                    futureTime = cd.getTimeInMillis();//获取计算机时间毫秒时间戳

                    //高考未来时间戳-系统时间戳
                    long mTime = futureTime > systemTime ? (futureTime - systemTime) : (systemTime - futureTime);
                    //转化为秒数
                    int leaveTime = (int) (mTime / 1000);
                    //天数
                    int dayTime = leaveTime / (60 * 60 * 24);
                    //小时
                    int hourTime = (leaveTime - dayTime * 24 * 60 * 60) / (60 * 60);
                    //分
                    int minuteTime = (leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60) / 60;
                    //秒
                    int secondTime = leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60 - minuteTime * 60;

                    finnalTime = "";
                    // Each part is padded to at least two digits, so 90061 s becomes
                    // "01:01:01:01". Days above 99 print in full, as in "365:…".
                    if (dayTime < 10)
                        finnalTime += "0" + dayTime;
                    else
                        finnalTime += dayTime;
                    if (hourTime < 10)
                        finnalTime += ":0" + hourTime;
                    else
                        finnalTime += ":" + hourTime;
                    if (minuteTime < 10)
                        finnalTime += ":0" + minuteTime;
                    else
                        finnalTime += ":" + minuteTime;
                    if (secondTime < 10)
                        finnalTime += ":0" + secondTime;
                    else
                        finnalTime += ":" + secondTime;

                    // A new Message each second carries the finished text in obj, so the handler
                    // does not read finnalTime itself.
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = finnalTime;
                    handler.sendMessage(msg);
                    // The one-second sleep sets the refresh rate and is also how long a cleared
                    // flag can take to stop the loop.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    //大学
    private class CollegeTimeCount implements Runnable {
        @Override
        public void run() {
            // Same loop as the exam count, but its target is collegeYear, so a changed "userYear"
            // is used from the next pass.
            while (COLLEGE_COUNT && worker == Thread.currentThread()) {
                try {
                    systemTime = System.currentTimeMillis();//获取系统时间
                    Calendar cd = Calendar.getInstance();
                    cd.set(Calendar.YEAR, collegeYear);
                    // Calendar months are zero-based, so 8 is September: the target is 1
                    // September, 00:00:00 of collegeYear.
                    cd.set(Calendar.MONTH, 8);
                    cd.set(Calendar.DAY_OF_MONTH, 1);
                    cd.set(Calendar.HOUR_OF_DAY, 0);//设置为开学当天0点
                    cd.set(Calendar.MINUTE, 0);//精确到秒
                    cd.set(Calendar.SECOND, 0);
                    futureTime = cd.getTimeInMillis();//获取计算机时间毫秒时间戳

                    //开学时间戳-系统时间戳
                    long mTime = futureTime > systemTime ? (futureTime - systemTime) : (systemTime - futureTime);
                    //转化为秒数
                    int leaveTime = (int) (mTime / 1000);
                    //天数
                    int dayTime = leaveTime / (60 * 60 * 24);
                    //小时
                    int hourTime = (leaveTime - dayTime * 24 * 60 * 60) / (60 * 60);
                    //分
                    int minuteTime = (leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60) / 60;
                    //秒
                    int secondTime = leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60 - minuteTime * 60;

                    finnalTime = "";
                    if (dayTime < 10)
                        finnalTime += "0" + dayTime;
                    else
                        finnalTime += dayTime;
                    if (hourTime < 10)
                        finnalTime += ":0" + hourTime;
                    else
                        finnalTime += ":" + hourTime;
                    if (minuteTime < 10)
                        finnalTime += ":0" + minuteTime;
                    else
                        finnalTime += ":" + minuteTime;
                    if (secondTime < 10)
                        finnalTime += ":0" + secondTime;
                    else
                        finnalTime += ":" + secondTime;
                    Message msg = new Message();
                    // what 22 selects the university labels in handler.
                    msg.what = 22;
                    msg.obj = finnalTime;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }
    //自定义
    private class DefineTimeCount implements Runnable {
        @Override
        public void run() {
            while (DEFINE_COUNT && worker == Thread.currentThread()){
                try{
                    // Midnight is appended so the date-only defineTime matches the full pattern
                    // below; the target is the start of that day in the default time zone.
                    String theFutureTime=defineTime+" 00:00:00";
                    // A new formatter each pass, used only inside this thread.
                    SimpleDateFormat dataFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date=dataFormat.parse(theFutureTime);
                    futureTime=date.getTime();
                    systemTime=System.currentTimeMillis();

                    //倒计时时间戳-系统时间戳
                    long mTime=futureTime>systemTime?(futureTime - systemTime):(systemTime - futureTime);
                    int leaveTime = (int) (mTime / 1000);
                    //天数
                    int dayTime = leaveTime / (60 * 60 * 24);
                    //小时
                    int hourTime = (leaveTime - dayTime * 24 * 60 * 60) / (60 * 60);
                    //分
                    int minuteTime = (leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60) / 60;
                    //秒
                    int secondTime = leaveTime - dayTime * 24 * 60 * 60 - hourTime * 60 * 60 - minuteTime * 60;

                    finnalTime = "";
                    if (dayTime < 10)
                        finnalTime += "0" + dayTime;
                    else
                        finnalTime += dayTime;
                    if (hourTime < 10)
                        finnalTime += ":0" + hourTime;
                    else
                        finnalTime += ":" + hourTime;
                    if (minuteTime < 10)
                        finnalTime += ":0" + minuteTime;
                    else
                        finnalTime += ":" + minuteTime;
                    if (secondTime < 10)
                        finnalTime += ":0" + secondTime;
                    else
                        finnalTime += ":" + secondTime;
                    Message msg = new Message();
                    // what 33 selects the custom label built from defineName.
                    msg.what = 33;
                    msg.obj = finnalTime;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                }catch (ParseException e){
                    e.printStackTrace();
                    // A date that does not parse is tried again a second later, not at once.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }catch (InterruptedException e){
                    // An interrupt during sleep is printed and the loop immediately rechecks its
                    // flag and worker.
                    e.printStackTrace();
                }
            }
        }
    }
}
