/*
 * Shows one task chain, a named list of stages that each carry a start and an end text, in one of
 * two modes picked by the launch intent. In own mode stages can be marked done and the task
 * deleted; in join mode a shared task can be copied to the user from a chosen start date. Each
 * server call runs through the Bmob library on a worker thread and reports back to the Handler
 * with a numeric code, so views change only in the handler and in click listeners. The shared
 * state is three parallel lists plus completeNum: finished stages are kept at the end of the
 * lists, so the last completeNum entries count as finished. Finishing a stage or joining also
 * adjusts the user's points row, and any change makes the activity return result code 1 when it
 * closes.
 */
package com.calmezo.demo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.datetimepicker.date.DatePickerDialog;
import com.bumptech.glide.Glide;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Launch extras: myTask (default 1) picks the mode. Both modes read taskID and userID. Own mode
 * also reads completeNum and percent, and join mode reads allPeopleNum and taskImg. A userID of
 * "0" stands for no signed-in user, which checkUser and JoinTask test for.
 */
public class MyTaskDetail extends AppCompatActivity {

    /**
     * Percent shows the finished share of stages in own mode and is hidden in join mode.
     */
    private TextView myTaskName, Percent;
    private RelativeLayout newTaskLayout;
    /**
     * Holds one inflated mytask_detail row per stage, in the same order as the three lists, so a
     * row's child index is its stage's list index.
     */
    private LinearLayout taskLayout;
    /**
     * Created in initVal for the first load, in ChoseStartTime before a join and in the delete
     * action; the handler ends it.
     */
    private LoadToast loadToast;

    /**
     * All results from the background Bmob callbacks come back here so views are touched only on
     * the main thread. Codes: 0 a failure under the spinner, 1 task loaded, 2 task deleted, 3 a stage finished and
     * points saved, 4 already joined, 5 joined, 6 a finished stage or its points not saved. Cases
     * that end the spinner also null loadToast, so the delete action knows to create a new one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadToast.error();
                    loadToast = null;
                    break;
                case 1:
                    loadToast.success();
                    loadToast = null;
                    // SetTasks has to wait for this point, because the query callback has only
                    // just replaced the lists the rows are built from.
                    myTaskName.setText(taskName);
                    SetTasks();
                    break;
                case 2:
                    loadToast.success();
                    loadToast = null;
                    // A deleted task always counts as a change, so the caller gets result code 1.
                    changed = true;
                    GoBack();
                    // Runs right after finish() so the closing animation replaces the default one.
                    overridePendingTransition(0 ,R.anim.zoomout_turnright);
                    break;
                case 3:
                    // Finishing a stage shows no spinner, so unlike the other cases this one
                    // leaves loadToast alone.
                    changed = true;
                    Snackbar.make(newTaskLayout, "完成一个阶段！获取1执行力", Snackbar.LENGTH_SHORT).show();
                    // FinishTask has already raised completeNum before its update, so equality
                    // means the stage just saved was the last one; for example 4 stages with
                    // completeNum now 4.
                    if(completeNum == taskList.size()) {
                        TimeLink theBottomLinkLeft = (TimeLink) findViewById(R.id.theBottomLinkLeft);
                        TimeLink theBottomLinkRight = (TimeLink) findViewById(R.id.theBottomLinkRight);
                        theBottomLinkLeft.setVisibility(View.GONE);
                        theBottomLinkRight.setVisibility(View.GONE);
                        ShowCompleteAlert();
                    }
                    break;
                case 4:
                    loadToast.error();
                    loadToast = null;
                    Snackbar.make(newTaskLayout, "请勿重复添加=_=", Snackbar.LENGTH_LONG).show();
                    break;
                case 5:
                    loadToast.success();
                    loadToast = null;
                    // MinusPoint charges points for the join on its own thread and sends no
                    // message back, so the activity closes without waiting for it.
                    new Thread(new MinusPoint()).start();
                    Toast.makeText(MyTaskDetail.this, "加入成功！一起奋斗吧！", Toast.LENGTH_SHORT).show();
                    changed = true;
                    GoBack();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                    break;
                case 6:
                    // Reached from any failed step of FinishTask: the task update, the points
                    // lookup, or the points save or update.
                    Snackbar.make(newTaskLayout, "网络出错了..请稍后再试", Snackbar.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Parallel lists: index i of each one holds the same stage's name, start text and end text.
     * GetTask or GetOtherTask replace all three at once, so these empty lists are seen only until
     * the load returns.
     */
    private List<String> taskList = new ArrayList<>();
    private List<String> taskstartTime = new ArrayList<>();
    private List<String> taskendTime = new ArrayList<>();

    /**
     * Read from the loaded task only so that FinishTask can write it back unchanged in its update.
     */
    private int ifShare;
    private String userBlood;
    private int whichFinish;
    /**
     * allNum is the stage count set by SetTasks and the divisor for percent. completeNum counts
     * finished stages. startYear, startMonth and startDay hold the chosen join date, with the
     * month counted from 1.
     */
    private int allNum, percent, startYear, startMonth, startDay, completeNum, allPeopleNum;
    private String taskID, userName;
    private String  userID, taskName;
    /**
     * 1 is own mode; initVal treats any other value as join mode, and SetTasks hides finish
     * buttons only for 0.
     */
    private int myTask = 1;
    /**
     * Set by a delete, a finished stage or a join; GoBack turns it into result code 1.
     */
    private boolean changed = false;

    /**
     * Result code 1 with an empty intent tells the caller something changed. When nothing changed
     * no result is set, so the caller gets the default cancelled code.
     */
    private void GoBack() {
        if(changed) {
            Intent finishIntent = new Intent();
            setResult(1, finishIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_detail);
        // Must come first: the inset padding below uses newTaskLayout.
        initView();
        // On KitKat and later the status bar is made translucent and tinted. The root layout is
        // padded by the status bar height at the top and the navigation bar height at the bottom,
        // so content is not drawn under them. Older versions go full screen instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(0xFFC0392B);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            newTaskLayout.setPadding(0, config.getPixelInsetTop(false), 0, config.getPixelInsetBottom());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        }
        // The navigation bar colour can only be set from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xFFF44336);
        }
        // initVal starts the first load, so it runs after the views are found and the window is
        // set up.
        initVal();
    }

    private void initView() {
        newTaskLayout = (RelativeLayout)findViewById(R.id.newTaskLayout);
        taskLayout = (LinearLayout)findViewById(R.id.taskLayout);
        myTaskName = (TextView)findViewById(R.id.myTaskName);
        myTaskName.setTextIsSelectable(true);
        taskLayout = (LinearLayout)findViewById(R.id.taskLayout);
        Percent = (TextView)findViewById(R.id.Percent);
    }

    /**
     * Back closes through GoBack so the result code is set before finish(). The toolbar's up arrow
     * calls this method with a null event, which the method never reads.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
            overridePendingTransition(0 ,R.anim.zoomout_turnright);
        }
        return false;
    }

    /**
     * Sets up the toolbar and shows the loading spinner, then reads the launch extras and starts
     * the query for the chosen mode. The handler ends the spinner with code 0 or 1 when that query
     * returns.
     */
    private void initVal() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFFC0392B);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        loadToast = new LoadToast(this);
        loadToast.setText("正在加载..");
        loadToast.setTranslationY(100);
        loadToast.show();

        TextView theName = (TextView)findViewById(R.id.theName);
        Intent taskIntent = getIntent();
        // A missing extra defaults to own mode.
        myTask = taskIntent.getIntExtra("myTask", 1);
        ImageButton joinThisTask = (ImageButton)findViewById(R.id.joinThisTask);
        // Name and motto go with the points rows, whichever way the user came in.
        SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
        userBlood = preferences.getString("Blood", "颠覆自己");
        userName = preferences.getString("UserName", "StudyMan");

        if(myTask == 1) {
            Bundle bundle = taskIntent.getExtras();
            userID = bundle.getString("userID");
            taskID = bundle.getString("taskID");
            completeNum = bundle.getInt("completeNum", 0);
            percent = bundle.getInt("percent", 0);
            // The percent comes from the caller, so the label is filled before the task has
            // loaded.
            Percent.setText(percent + "%");
            toolbar.setVisibility(View.VISIBLE);
            theName.setText("我的任务链");
            joinThisTask.setVisibility(View.GONE);
            // Loads the user's own task row by taskID; the rows are built when handler code 1
            // arrives.
            new Thread(new GetTask()).start();
        }
        else {
            // Join mode: the toolbar, and with it the delete menu, is hidden, and the join button
            // is shown instead.
            Bundle bundle = taskIntent.getExtras();
            taskID = bundle.getString("taskID");
            allPeopleNum = bundle.getInt("allPeopleNum");
            userID = bundle.getString("userID");
            String imgURL = bundle.getString("taskImg");
            Percent.setVisibility(View.GONE);
            ImageView taskIMG = (ImageView)findViewById(R.id.taskIMG);
            // Glide shows the placeholder until the shared task's image has loaded, then
            // cross-fades to it.
            Glide.with(getApplicationContext()).load(imgURL).placeholder(R.mipmap.try_your_best).crossFade().into(taskIMG);
            toolbar.setVisibility(View.GONE);
            theName.setText("共同战线");
            joinThisTask.setVisibility(View.VISIBLE);
            joinThisTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The worker thread only posts back to the handler, so JoinTask and its dialog
                    // run on the main thread.
                    new Thread() {
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JoinTask();
                                }
                            });
                        }
                    }.start();
                }
            });
            // Loads the shared task by the same taskID, but from the TaskShared table.
            new Thread(new GetOtherTask()).start();
        }
    }

    /**
     * Reuses the delete-note dialog layout and relabels its two text views, so their ids no longer
     * describe what they do. deleteCancel leads to a new task, and deleteConfirm just closes this
     * screen.
     */
    private void ShowCompleteAlert() {
        Snackbar.make(newTaskLayout, "任务全部完成！获取3执行力", Snackbar.LENGTH_SHORT).show();
        View finishExam = LayoutInflater.from(MyTaskDetail.this).inflate(R.layout.activity_delete_note, null);
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(MyTaskDetail.this);
        deleteBuilder.setView(finishExam);
        final AlertDialog finishDialog = deleteBuilder.show();
        TextView deleteText = (TextView)finishExam.findViewById(R.id.deleteText);
        deleteText.setText("任务圆满完成~~！\n新建任务继续奋斗？");
        TextView deleteConfirm = (TextView)finishExam.findViewById(R.id.deleteConfirm);
        deleteConfirm.setText("先缓缓");
        TextView deleteCancel = (TextView)finishExam.findViewById(R.id.deleteCancel);
        deleteCancel.setText("走你");
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
                Intent chooseTask = new Intent(MyTaskDetail.this, AddNewTask.class);
                startActivity(chooseTask);
                overridePendingTransition(R.anim.zoomin_fromright, 0);
                // changed is cleared so GoBack sets no result code 1 while the new-task screen
                // takes over.
                changed = false;
                GoBack();
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
                // Keeps the change flag so the caller refreshes after the finished task.
                changed = true;
                GoBack();
                overridePendingTransition(0, R.anim.zoomout_turnright);
            }
        });
    }

    /**
     * Asks for confirmation first. A signed-out user is offered the login screen, and a signed-in
     * user goes on to pick a start date.
     */
    private void JoinTask() {
        View finishExam = LayoutInflater.from(MyTaskDetail.this).inflate(R.layout.activity_delete_note, null);
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(MyTaskDetail.this);
        deleteBuilder.setView(finishExam);
        final AlertDialog alertDialog = deleteBuilder.show();
        TextView deleteText = (TextView)finishExam.findViewById(R.id.deleteText);
        deleteText.setText("加入任务一起奋斗吗？");
        TextView deleteConfirm = (TextView)finishExam.findViewById(R.id.deleteConfirm);
        deleteConfirm.setText("取消");
        TextView deleteCancel = (TextView)finishExam.findViewById(R.id.deleteCancel);
        deleteCancel.setText("加入!");
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // "0" is the no-user marker from the launch extras, or from checkUser when no id
                // is stored.
                if(userID.equals("0")) {
                    Snackbar.make(newTaskLayout, "还没注册/登录..", Snackbar.LENGTH_LONG).setAction("注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent openLogIn = new Intent(MyTaskDetail.this, LogIn.class);
                            startActivity(openLogIn);
                            overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        }
                    }).show();
                }
                else {
                    Toast.makeText(MyTaskDetail.this, "选择一个任务开始时间", Toast.LENGTH_LONG).show();
                    ChoseStartTime();
                }
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens a date picker on today's date. A date before today is refused with a toast; any other
     * date is stored and starts JoinOtherTask under a new spinner.
     */
    private void ChoseStartTime() {
        // Captured once when the picker opens; both the picker's first date and the earliest
        // allowed date come from it.
        final Calendar currentTime = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // Both calendars are set to midnight so only the dates are compared. That makes
                // today itself pass, because equal times fail the greater-than test.
                Calendar choseDay = Calendar.getInstance();
                choseDay.set(Calendar.YEAR, year);
                choseDay.set(Calendar.MONTH, monthOfYear);
                choseDay.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                choseDay.set(Calendar.HOUR_OF_DAY, 0);
                choseDay.set(Calendar.MINUTE, 0);
                choseDay.set(Calendar.SECOND, 0);
                choseDay.set(Calendar.MILLISECOND, 0);
                Calendar currentTimeNow = Calendar.getInstance();
                currentTimeNow.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
                currentTimeNow.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));
                currentTimeNow.set(Calendar.DAY_OF_MONTH, currentTime.get(Calendar.DAY_OF_MONTH));
                currentTimeNow.set(Calendar.HOUR_OF_DAY, 0);
                currentTimeNow.set(Calendar.MINUTE, 0);
                currentTimeNow.set(Calendar.SECOND, 0);
                currentTimeNow.set(Calendar.MILLISECOND, 0);
                if(currentTimeNow.getTimeInMillis() > choseDay.getTimeInMillis()) {
                    Toast.makeText(MyTaskDetail.this, "不可小于目前时间", Toast.LENGTH_SHORT).show();
                }
                else {
                    startYear = year;
                    // Calendar months start at 0, and the +1 gives the month number that the "MM"
                    // pattern in JoinOtherTask parses; for example, March arrives as 2 and is
                    // stored as 3.
                    startMonth = monthOfYear + 1;
                    startDay = dayOfMonth;
                    // A new spinner is made because the handler nulled the one from the first
                    // load.
                    loadToast = new LoadToast(MyTaskDetail.this);
                    loadToast.setText("正在加入..");
                    loadToast.setTranslationY(100);
                    loadToast.show();
                    new Thread(new JoinOtherTask()).start();
                }
            }
        }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "datePicker");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUser();
    }

    /**
     * Runs on every resume, so a user who signs in through the LogIn screen opened from a snackbar
     * has their id, motto and name picked up on return. It does anything only while userID is "0".
     */
    private void checkUser() {
        if(userID.equals("0"))
        {
            BmobUser bmobUser = BmobUser.getCurrentUser(this);
            // A null current user means no one is signed in yet, so the login offer is shown
            // again.
            if(bmobUser == null) {
                Snackbar.make(newTaskLayout, "还没注册/登录..", Snackbar.LENGTH_LONG).setAction("注册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openLogIn = new Intent(MyTaskDetail.this, LogIn.class);
                        startActivity(openLogIn);
                        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                    }
                }).show();
            }
            else {
                SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
                // If no id is stored the default "0" keeps the user signed out, and the check
                // repeats on the next resume.
                userID = preferences.getString("UserId", "0");
                userBlood = preferences.getString("Blood", "颠覆自己");
                userName = preferences.getString("UserName", "StudyMan");
            }
        }
    }

    /**
     * Adds one row per stage to taskLayout. Example with 4 stages and completeNum 1: rows 0 to 2
     * are open with finish buttons, and row 2, as the last open one, also loses its bottom
     * connector. Row 3 is greyed with all its connectors hidden.
     */
    private void SetTasks() {
        LayoutInflater inflater = getLayoutInflater();
        // Fixed at the count when the rows are built; finishing a stage moves a stage but never
        // changes the count.
        allNum = taskList.size();
        if(taskList.size() > 0)
        {
            for(int i = 0; i < taskList.size(); i++) {
                // The parent is passed only for layout parameters, with attachToRoot false, so the
                // row is added by addView on the next line and not twice.
                final View newTask = inflater.inflate(R.layout.mytask_detail, (ViewGroup)findViewById(R.id.taskLayout), false);
                taskLayout.addView(newTask);
                final RelativeLayout taskRelativeLayout = (RelativeLayout)newTask.findViewById(R.id.taskRelativeLayout);
                final TimeLink bottomLinkLeft = (TimeLink)newTask.findViewById(R.id.bottomLinkLeft);
                final TimeLink bottomLinkRight = (TimeLink)newTask.findViewById(R.id.bottomLinkRight);
                final TimeLinkTop topLinkLeft = (TimeLinkTop)newTask.findViewById(R.id.topLinkLeft);
                final TimeLinkTop topLinkRight = (TimeLinkTop)newTask.findViewById(R.id.topLinkRight);
                // Index of the last unfinished row, whose connector to the next row is hidden.
                // When every stage is done this is -1, so no row matches.
                if(i == taskList.size() - completeNum - 1) {
                    bottomLinkLeft.setVisibility(View.GONE);
                    bottomLinkRight.setVisibility(View.GONE);
                }
                TextView mytask = (TextView)newTask.findViewById(R.id.mytask);
                TextView taskStartTime = (TextView)newTask.findViewById(R.id.taskStartTime);
                TextView taskEndTime = (TextView)newTask.findViewById(R.id.taskEndTime);
                mytask.setText(taskList.get(i));
                mytask.setTextIsSelectable(true);
                taskStartTime.setText(taskstartTime.get(i));
                taskEndTime.setText(taskendTime.get(i));
                final ImageView finishTask = (ImageView)newTask.findViewById(R.id.finishTask);
                // Shared tasks shown in join mode come with myTask 0 from their callers, and their
                // stages cannot be finished.
                if(myTask == 0) {
                    finishTask.setVisibility(View.GONE);
                }
                else{
                    // The last completeNum rows are the finished stages, because FinishTask moves
                    // each finished stage to the end.
                    if(i >= taskList.size() - completeNum) {
                        finishTask.setVisibility(View.GONE);
                        taskRelativeLayout.setBackgroundColor(0xFF818D97);
                        bottomLinkLeft.setVisibility(View.GONE);
                        bottomLinkRight.setVisibility(View.GONE);
                        topLinkLeft.setVisibility(View.GONE);
                        topLinkRight.setVisibility(View.GONE);
                    }
                    else {
                        finishTask.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog reuses the delete-note layout; here
                                // deleteCancel is the "finish" button and deleteConfirm cancels.
                                final View finishExam = LayoutInflater.from(MyTaskDetail.this).inflate(R.layout.activity_delete_note, null);
                                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(MyTaskDetail.this);
                                deleteBuilder.setView(finishExam);
                                final AlertDialog finishDialog = deleteBuilder.show();
                                TextView deleteText = (TextView)finishExam.findViewById(R.id.deleteText);
                                deleteText.setText("完成任务？\n完成后无法恢复");
                                TextView deleteConfirm = (TextView)finishExam.findViewById(R.id.deleteConfirm);
                                deleteConfirm.setText("取消");
                                TextView deleteCancel = (TextView)finishExam.findViewById(R.id.deleteCancel);
                                deleteCancel.setText("完成");
                                deleteCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finishTask.setVisibility(View.GONE);
                                        // whichFinish passes the row's place now to FinishTask,
                                        // which reads it on its own thread. Rows move to the end
                                        // as the stages do, so the place is the stage's index.
                                        whichFinish = taskLayout.indexOfChild(newTask);
                                        finishDialog.dismiss();
                                        // Flattens the row vertically with a bounce before it is
                                        // moved to the end of the list.
                                        ObjectAnimator animator = ObjectAnimator.ofFloat(taskRelativeLayout, "scaleY", 1f, 0f);
                                        AnimatorSet set = new AnimatorSet();
                                        set.playTogether(animator);
                                        set.setDuration(500);
                                        set.setInterpolator(new BounceInterpolator());
                                        set.start();
                                        // The connectors are hidden because the row is about to
                                        // join the finished rows at the end.
                                        bottomLinkLeft.setVisibility(View.GONE);
                                        bottomLinkRight.setVisibility(View.GONE);
                                        topLinkLeft.setVisibility(View.GONE);
                                        topLinkRight.setVisibility(View.GONE);
                                        // completeNum still holds the old count here, because
                                        // FinishTask raises it on its own thread, so +1 gives the
                                        // new count. Integer division rounds down: finishing 1 of
                                        // 3 stages shows 33.
                                        percent = (completeNum + 1) * 100 / allNum;
                                        Percent.setText(percent + "%");
                                        // Started after whichFinish is set, since FinishTask reads
                                        // it. It works on the lists only and never touches the
                                        // views moved below.
                                        new Thread(new FinishTask()).start();
                                        // Removing the row and adding it again puts it last,
                                        // matching FinishTask moving the stage to the end of the
                                        // lists, so row and list indices stay aligned.
                                        taskLayout.removeView(newTask);
                                        taskRelativeLayout.setBackgroundColor(0xFF818D97);
                                        taskLayout.addView(newTask);
                                        // Grows the row back to full height in its new place.
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(taskRelativeLayout, "scaleY", 0f, 1f);
                                        animator2.setDuration(500);
                                        animator2.setInterpolator(new BounceInterpolator());
                                        animator2.start();
                                    }
                                });
                                deleteConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finishDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
        else {
            // An empty stage list builds no rows and shows only this notice.
            Snackbar.make(newTaskLayout, "任务还在建设中，请稍后..", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_task_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_delete:
                final View finishExam = LayoutInflater.from(MyTaskDetail.this).inflate(R.layout.activity_delete_note, null);
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(MyTaskDetail.this);
                deleteBuilder.setView(finishExam);
                final AlertDialog alertDialog = deleteBuilder.show();
                TextView deleteText = (TextView)finishExam.findViewById(R.id.deleteText);
                // The message depends on whether every stage is finished.
                if(completeNum == taskList.size())
                    deleteText.setText("删除任务？\n任务已经圆满完成喽~");
                else
                    deleteText.setText("放弃任务？\n真的不再坚持一下吗？");
                TextView deleteConfirm = (TextView)finishExam.findViewById(R.id.deleteConfirm);
                // In this dialog the view ids keep their meaning: deleteConfirm deletes and
                // deleteCancel only closes.
                deleteConfirm.setText("确定");
                TextView deleteCancel = (TextView)finishExam.findViewById(R.id.deleteCancel);
                deleteCancel.setText("取消");
                deleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                deleteConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The spinner from the load is nulled once the load ends, so a new one is
                        // normally made here; one that is still showing is reused.
                        if(loadToast == null) {
                            loadToast = new LoadToast(MyTaskDetail.this);
                            loadToast.setText("正在删除..");
                            loadToast.setTranslationY(100);
                            loadToast.show();
                        }
                        // Handler code 2 closes the screen after a delete, and code 0 shows the
                        // error.
                        new Thread(new DeleteTask()).start();
                    }
                });
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops results still queued, so they are not handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Deletes the user's task row with id taskID and reports code 2 on success or 0 on failure.
     */
    private class DeleteTask implements Runnable {
        @Override
        public void run() {
            TasksBmob task = new TasksBmob();
            task.setObjectId(taskID);
            task.delete(MyTaskDetail.this, new DeleteListener() {
                @Override
                public void onSuccess() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Fetches the user's task row by taskID and copies its name, the three lists and the share
     * flag into the fields before sending code 1.
     */
    private class GetTask implements Runnable {
        @Override
        public void run() {
            BmobQuery<TasksBmob> query = new BmobQuery<TasksBmob>();
            query.getObject(MyTaskDetail.this, taskID, new GetListener<TasksBmob>() {
                @Override
                public void onSuccess(TasksBmob object) {
                    taskName = object.getTaskName();
                    // The field lists are replaced with the lists from the row, not filled in
                    // place.
                    taskList = object.getTaskDetail();
                    taskstartTime = object.getStartTime();
                    taskendTime = object.getEndTime();
                    ifShare = object.getTaskShare();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Moves stage whichFinish to the end of all three lists, raises completeNum and writes the
     * whole task back, then adds points. Example: stages A, B, C with completeNum 0 and
     * whichFinish 1 become A, C, B with completeNum 1. The handler gets code 3 if every step
     * succeeds, or 6 at the first failure.
     */
    private class FinishTask implements Runnable {
        @Override
        public void run() {
            // Raised before the lists are written, so the count saved and every later comparison
            // already include this stage.
            completeNum = completeNum + 1;
            String finishName = taskList.get(whichFinish);
            String finishStart = taskstartTime.get(whichFinish);
            String finishEnd = taskendTime.get(whichFinish);
            // All three lists lose the same index and gain the same entry at the end, which keeps
            // them parallel.
            taskList.remove(whichFinish);
            taskstartTime.remove(whichFinish);
            taskendTime.remove(whichFinish);
            taskList.add(finishName);
            taskstartTime.add(finishStart);
            taskendTime.add(finishEnd);
            TasksBmob task = new TasksBmob();
            task.setTaskDetail(taskList);
            task.setStartTime(taskstartTime);
            task.setEndTime(taskendTime);
            task.setTaskCompleteNum(completeNum);
            // The size is the same before and after the move, so the total only restates the stage
            // count.
            task.setTaskAllNum(taskList.size());
            task.setTaskShare(ifShare);
            // The completed flag is 1 only when every stage is finished.
            if(completeNum == taskList.size())
                task.setCompleted(1);
            else
                task.setCompleted(0);
            // Points are changed only after the task update has succeeded.
            task.update(MyTaskDetail.this, taskID, new UpdateListener() {
                @Override
                public void onSuccess() {
                    BmobQuery<TaskPoint> query = new BmobQuery<TaskPoint>();
                    // Looks up the user's single points row; an empty result means the user has
                    // none yet.
                    query.addWhereEqualTo("userID", userID);
                    query.setLimit(1);
                    query.findObjects(MyTaskDetail.this, new FindListener<TaskPoint>() {
                        @Override
                        public void onSuccess(List<TaskPoint> list) {
                            if(list.size() == 0)
                            {
                                TaskPoint taskPoint = new TaskPoint();
                                taskPoint.setUserID(userID);
                                // A new row gets the total it would have had when starting from 10
                                // minus the stage count. Example with 5 stages: finishing the
                                // first gives 10 - 5 + 1 = 6, and finishing the last gives 5 + 3 =
                                // 8, which is 10 - 5 + 5 + 3.
                                if(completeNum == taskList.size())
                                    taskPoint.setUserPoint(taskList.size() + 3);
                                else
                                    taskPoint.setUserPoint(10-taskList.size() + completeNum);
                                taskPoint.setUserBlood(userBlood);
                                taskPoint.setUserName(userName);
                                taskPoint.save(MyTaskDetail.this, new SaveListener() {
                                    @Override
                                    public void onSuccess() {
                                        Message message = new Message();
                                        message.what = 3;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        Message message = new Message();
                                        message.what = 6;
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                            else {
                                int point = list.get(0).getUserPoint();
                                String objectID  = list.get(0).getObjectId();
                                // The object sent to update carries only the new point total,
                                // applied to the found row's objectId.
                                TaskPoint taskPoint = new TaskPoint();
                                // An existing row gains 1 per stage and 4 for the last one, the 1
                                // plus 3 that the two snackbars announce.
                                if(completeNum == taskList.size())
                                    taskPoint.setUserPoint(point + 4);
                                else
                                    taskPoint.setUserPoint(point + 1);
                                taskPoint.update(MyTaskDetail.this, objectID, new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        Message message = new Message();
                                        message.what = 3;
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        Message message = new Message();
                                        message.what = 6;
                                        handler.sendMessage(message);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onError(int i, String s) {
                            Message message = new Message();
                            message.what = 6;
                            handler.sendMessage(message);
                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {
                    Message message = new Message();
                    message.what = 6;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Fetches the shared task by taskID from TaskShared and copies its name and three lists before
     * sending code 1. It reads no share flag.
     */
    private class GetOtherTask implements Runnable {
        @Override
        public void run() {
            BmobQuery<TaskShared> query = new BmobQuery<TaskShared>();
            query.getObject(MyTaskDetail.this, taskID, new GetListener<TaskShared>() {
                @Override
                public void onSuccess(TaskShared object) {
                    taskName = object.getTaskName();
                    taskList = object.getTaskDetail();
                    taskstartTime = object.getStartTime();
                    taskendTime = object.getEndTime();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Joins the shared task. If the user already has a copy it sends code 4; otherwise it saves a
     * new TasksBmob for the user with real dates, raises the shared task's member count and sends
     * code 5. Any failure sends 0.
     */
    private class JoinOtherTask implements Runnable {
        @Override
        public void run() {
            BmobQuery<TasksBmob> query = new BmobQuery<TasksBmob>();
            // A copy is found by its link back to this shared task plus the user id, so the same
            // user cannot join twice.
            query.addWhereEqualTo("otherTaskID", taskID);
            query.addWhereEqualTo("userID", userID);
            query.setLimit(1);
            query.findObjects(MyTaskDetail.this, new FindListener<TasksBmob>() {
                @Override
                public void onSuccess(List<TasksBmob> list) {
                    if(list.size() == 1) {
                        Message message = new Message();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                    else {
                        // The parts are not zero-padded, so a month of 3 and a day of 7 give
                        // "-3-7". The parser reads them as one-digit fields all the same.
                        String startTime = startYear+"-"+startMonth+"-"+startDay;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        long startTimeLong;
                        try {
                            startTimeLong = format.parse(startTime).getTime();
                            List<String> saveStartTime = new ArrayList<String>();
                            List<String> saveEndTime = new ArrayList<String>();
                            for(int i = 0; i < taskList.size(); i++) {
                                // Each stored time is a day number with one character on each
                                // side; the substring drops those two characters, and parseInt
                                // reads the number left between them.
                                String duringDay1 = taskstartTime.get(i).substring(1, taskstartTime.get(i).length() - 1);
                                String duringDay2 = taskendTime.get(i).substring(1, taskendTime.get(i).length() - 1);
                                int duringDayNum1 = Integer.parseInt(duringDay1);
                                int duringDayNum2 = Integer.parseInt(duringDay2);
                                // Each stage after the first starts one day after the previous
                                // stage ended.
                                if (i != 0)
                                    startTimeLong = startTimeLong + 1000 * 60 * 60 * 24;
                                String theStart = format.format(startTimeLong);
                                saveStartTime.add(theStart);
                                // 1000L makes this long arithmetic. In int the product overflows
                                // from 25 days on, since 86,400,000 × 25 is more than 2^31 - 1.
                                // Example: stages with days (1, 3) and (4, 4), starting on day D,
                                // get D to D+2 and then D+3 to D+3.
                                startTimeLong = startTimeLong + 1000L * 60 * 60 * 24 * (duringDayNum2 - duringDayNum1);
                                String theEnd = format.format(startTimeLong);
                                saveEndTime.add(theEnd);
                            }
                            TasksBmob tasksBmob = new TasksBmob();
                            tasksBmob.setTaskName(taskName);
                            // The stage names are shared as they are; only the times are replaced
                            // with real dates.
                            tasksBmob.setTaskDetail(taskList);
                            tasksBmob.setStartTime(saveStartTime);
                            tasksBmob.setEndTime(saveEndTime);
                            tasksBmob.setUserID(userID);
                            // This link is what the duplicate check above matches on.
                            tasksBmob.setOtherTaskID(taskID);
                            tasksBmob.setTaskShare(1);
                            tasksBmob.setTaskAllNum(taskList.size());
                            tasksBmob.setTaskCompleteNum(0);
                            tasksBmob.setCompleted(0);
                            tasksBmob.save(MyTaskDetail.this, new SaveListener() {
                                @Override
                                public void onSuccess() {
                                    // With no member count passed in, the count update is skipped
                                    // and the join is reported at once.
                                    if(allPeopleNum == 0) {
                                        Message message = new Message();
                                        message.what = 5;
                                        handler.sendMessage(message);
                                    }
                                    else {
                                        TaskShared taskShared = new TaskShared();
                                        // The new count is the launch extra plus one, not a value
                                        // read back from the server.
                                        taskShared.setTaskAllPeople(allPeopleNum + 1);
                                        taskShared.update(MyTaskDetail.this, taskID, new UpdateListener() {
                                            @Override
                                            public void onSuccess() {
                                                Message message = new Message();
                                                message.what = 5;
                                                handler.sendMessage(message);
                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                Message message = new Message();
                                                message.what = 0;
                                                handler.sendMessage(message);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A failed lookup is treated like a failed join and ends the spinner with an
                // error.
                @Override
                public void onError(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Charges the user one point per stage for joining, with no result reported back. A user with
     * no points row gets one starting at 10 minus the stage count; for example 5 stages give 5. An
     * existing row loses the stage count.
     */
    private class MinusPoint implements Runnable {
        @Override
        public void run() {
            BmobQuery<TaskPoint> query = new BmobQuery<TaskPoint>();
            query.addWhereEqualTo("userID", userID);
            query.setLimit(1);
            query.findObjects(MyTaskDetail.this, new FindListener<TaskPoint>() {
                @Override
                public void onSuccess(List<TaskPoint> list) {
                    if(list.size() == 0){
                        TaskPoint taskPoint = new TaskPoint();
                        taskPoint.setUserID(userID);
                        taskPoint.setUserPoint(10-taskList.size());
                        taskPoint.setUserBlood(userBlood);
                        taskPoint.setUserName(userName);
                        taskPoint.save(MyTaskDetail.this, new SaveListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(int i, String s) {

                            }
                        });
                    }
                    else {
                        int point = list.get(0).getUserPoint();
                        String objectID  = list.get(0).getObjectId();
                        TaskPoint taskPoint = new TaskPoint();
                        taskPoint.setUserPoint(point - taskList.size());
                        // An existing row without a name is also given the user's motto and name
                        // from the preferences read in initVal or checkUser.
                        if(list.get(0).getUserName() == null || list.get(0).getUserName().equals("")) {
                            taskPoint.setUserBlood(userBlood);
                            taskPoint.setUserName(userName);
                        }
                        taskPoint.update(MyTaskDetail.this, objectID, new UpdateListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(int i, String s) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }
}
