/*
 * Builds a multi-step task on one screen and saves it to the Bmob backend. The layout holds a
 * fixed first step, and each add button appends an inflated step row to taskLayout and records it
 * in viewList, which later validation and saving walk in order. Start and end dates come from
 * ChoseTime, which keeps a step's end on or after its start. Saving runs in AddTaskRunnable, whose
 * save callbacks post a code to handler; on success handler starts MinusPoint to adjust the user's
 * point record and closes the screen with result code 2.
 */
package com.calmezo.demo;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own click listener for the fixed first step's controls and the toolbar's save
 * button, while each row added later gets its own anonymous listeners inside AddNewTask.
 */
public class AddNewTask extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageButton addThisTask;

    /**
     * Container to which AddNewTask appends step rows, below the fixed first step.
     */
    private LinearLayout taskLayout;
    /**
     * Add button of the fixed first step. It is hidden once a second step exists and shown again
     * when every added row has been closed.
     */
    private ImageView addTask;
    private EditText taskName;
    /**
     * The fixed first step. Its time views hold placeholder text until a date is chosen, and every
     * check in the class treats that exact placeholder as "not set".
     */
    private EditText task1;
    private TextView task1StartTime;
    private TextView task1EndTime;

    /**
     * Date the picker opens on. It is updated after each accepted pick and keeps the month
     * 0-based, as Calendar does.
     */
    private int lastYear;
    private int lastMonth;
    private int lastDay;

    /**
     * Day the screen opened, set once by ResetTime. It is the earliest date a start pick may take.
     */
    private int onlyYear;
    private int onlyMonth;
    private int onlyDay;

    /**
     * Step rows added after the fixed first step, in on-screen order, so the total step count is
     * size + 1. AddNewTask caps it at 29 rows.
     */
    private List<View> viewList = new ArrayList<>();

    //Snackbar的parent
    private RelativeLayout newTaskLayout;

    //LoadToast
    private LoadToast loadToast;

    /**
     * Filled from the "User" preferences when the save button is tapped, then read by
     * AddTaskRunnable and MinusPoint.
     */
    private String userBlood;
    private String  userID;
    private String userName;

    /**
     * Created with the activity, so it runs messages on the main thread. Save callbacks post 0 for
     * failure and 1 for success. Clearing loadToast in both cases reopens the gate in
     * CheckAndStart, which refuses a new save while loadToast is non-null.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    loadToast.error();
                    loadToast = null;
                    Snackbar.make(newTaskLayout, "网络连接失败", Snackbar.LENGTH_LONG).show();
                    break;
                case 1:
                    loadToast.success();
                    loadToast = null;
                    // The point record is touched only after the task itself was saved, and
                    // MinusPoint reads viewList's size to know how many extra steps to charge.
                    new Thread(new MinusPoint()).start();
                    Intent intent=new Intent();
                    // Hands result code 2 with an empty intent back to an activity that started
                    // this one for a result.
                    setResult(2, intent);
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_task);

        // initVal uses the views found here, so initView must run first.
        initView();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setNavigationBarColor exists only from API level 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xfff44336);
        }

        initVal();

    }

    private void initView() {
        newTaskLayout = (RelativeLayout) findViewById(R.id.newTaskLayout);
        toolbar = (Toolbar) findViewById(R.id.toolBar);

        addThisTask = (ImageButton) findViewById(R.id.addThisTask);

        taskLayout = (LinearLayout) findViewById(R.id.taskLayout);
        addTask = (ImageView) findViewById(R.id.addTask);
        taskName = (EditText) findViewById(R.id.taskName);
        task1 = (EditText) findViewById(R.id.task1);
        task1StartTime = (TextView) findViewById(R.id.task1StartTime);
        task1EndTime = (TextView) findViewById(R.id.task1EndTime);
    }

    private void initVal() {
        toolbar.setBackgroundColor(0xffc0392b);
        toolbar.setTitle("");
        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // for the up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar's back arrow through the same confirm dialog as the hardware
                // Back key. A null event is fine because onKeyDown never reads it.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });


        addThisTask.setOnClickListener(this);

        addTask.setOnClickListener(this);
        // These placeholder strings double as the "no date yet" marker. Every validation in this
        // class compares against them, so changing the text means changing every comparison too.
        task1StartTime.setText("设置开始时间");
        task1EndTime.setText("设置结束时间");
        task1StartTime.setOnClickListener(this);
        task1EndTime.setOnClickListener(this);

        // Both the picker's opening date and the earliest allowed date start as today.
        ResetTime();
    }

    private void ResetTime() {
        Calendar calendar = Calendar.getInstance();
        lastYear = calendar.get(Calendar.YEAR);
        onlyYear = calendar.get(Calendar.YEAR);
        lastMonth = calendar.get(Calendar.MONTH);
        onlyMonth = calendar.get(Calendar.MONTH);
        lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        onlyDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks before leaving, so typed steps are not lost by one tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            final AlertDialog alertDialog = builder.show();

            TextView tx1 = (TextView) view.findViewById(R.id.deleteText);
            tx1.setText("放弃编辑？");

            // The view stored in cancel (id deleteConfirm) is the one that closes the screen,
            // while the one stored in confirm (id deleteCancel) only dismisses the dialog.
            TextView cancel = (TextView) view.findViewById(R.id.deleteConfirm);
            cancel.setText("确定");
            TextView confirm = (TextView) view.findViewById(R.id.deleteCancel);
            confirm.setText("取消");

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.zoomout_turnright);
                }
            });
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A start date can be any day from today on.
            case R.id.task1StartTime:
                Toast.makeText(this, "选择开始日期", Toast.LENGTH_LONG).show();
                ChoseTime(task1StartTime, null);
                break;

            case R.id.task1EndTime:
                // The end date needs a start first, because ChoseTime parses the start view's text
                // as its lower bound.
                if (!task1StartTime.getText().toString().equals("设置开始时间")) {
                    Toast.makeText(this, "选择结束日期", Toast.LENGTH_LONG).show();
                    ChoseTime(task1EndTime, task1StartTime);
                } else {
                    Toast.makeText(this, "请先选择开始日期", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.addTask:
                // A second step may be chained only when the fixed step has text and both dates.
                if (!task1.getText().toString().equals("") &&
                        !task1StartTime.getText().toString().equals("设置开始时间") &&
                        !task1EndTime.getText().toString().equals("设置结束时间")) {
                    // Hiding this button after appending leaves the new row's add button as the
                    // only visible one, so steps are always added at the end.
                    AddNewTask();
                    addTask.setVisibility(View.GONE);

                    TimeLink bottomLinkLeft = (TimeLink) findViewById(R.id.bottomLinkLeft);
                    TimeLink bottomLinkRight = (TimeLink) findViewById(R.id.bottomLinkRight);
                    bottomLinkLeft.setVisibility(View.VISIBLE);
                    bottomLinkRight.setVisibility(View.VISIBLE);
                } else if (!task1StartTime.getText().toString().equals("设置开始时间") &&
                        !task1EndTime.getText().toString().equals("设置结束时间")) {
                    Snackbar.make(newTaskLayout, "请逐步填写任务", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(newTaskLayout, "请设置任务时间", Snackbar.LENGTH_LONG).show();
                }
                break;

            case R.id.addThisTask:
                // Saving needs a cached logged-in user. Without one, the snackbar offers an action
                // that opens LogIn.
                BmobUser bmobUser = BmobUser.getCurrentUser(this);
                if (bmobUser != null){
                    //允许用户使用应用
                    SharedPreferences pref = getSharedPreferences("User", Context.MODE_PRIVATE);
                    // Defaults apply when a key is absent from the "User" preferences.
                    userID = pref.getString("UserId","0");
                    userBlood = pref.getString("Blood", "颠覆自己");
                    userName = pref.getString("UserName", "StudyMan");
                    // An empty task name stops here, before any step is checked.
                    if (taskName.getText().toString().equals("")) {
                        Snackbar.make(newTaskLayout, "任务怎能么有名=_=", Snackbar.LENGTH_LONG).show();
                    }else {
                        CheckAndStart();
                    }
                }else{
                    //缓存用户对象为空时，可打开用户注册/登录界面
                    Snackbar.make(newTaskLayout, "还没注册/登录..", Snackbar.LENGTH_LONG).setAction("注册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddNewTask.this, LogIn.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                    }
                    }).show();
                }

                break;
        }
    }

    /**
     * Validates only the last step before asking to save: the last added row when rows exist,
     * otherwise the fixed first step, since each earlier step was checked when its add button
     * created the next row. It then shows a confirm dialog, and only that dialog's go-ahead starts
     * the save, so a tap here alone writes nothing.
     */
    private void CheckAndStart() {
        if (viewList.size() > 0) {
            View finalTask = viewList.get(viewList.size() - 1);
            EditText finalTaskText = (EditText) finalTask.findViewById(R.id.newTaskText);
            TextView finalTime1 = (TextView) finalTask.findViewById(R.id.taskStartTime);
            TextView finalTime2 = (TextView) finalTask.findViewById(R.id.taskEndTime);
            if (finalTaskText.getText().toString().equals("")) {
                Snackbar.make(newTaskLayout, "请填写全部任务步骤", Snackbar.LENGTH_LONG).show();
            } else {
                // Either time still showing its placeholder counts as incomplete.
                if (!(finalTime1.getText().toString().equals("设置开始时间") ||
                        finalTime2.getText().toString().equals("设置结束时间"))) {
                    // A non-null loadToast means a save is in flight. handler sets it back to null
                    // when the result arrives.
                    if (loadToast == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(view);
                        final AlertDialog alertDialog = builder.show();

                        TextView tx1 = (TextView) view.findViewById(R.id.deleteText);
                        tx1.setText("任务创建后不能修改\n如果开始则请坚持到底！");

                        // Here the view stored in confirm (id deleteCancel) starts the save and
                        // the one stored in cancel only dismisses.
                        TextView cancel = (TextView) view.findViewById(R.id.deleteConfirm);
                        cancel.setText("再想想");
                        TextView confirm = (TextView) view.findViewById(R.id.deleteCancel);
                        confirm.setText("来吧！");

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //开始存储任务
                                loadToast = new LoadToast(AddNewTask.this);
                                loadToast.setText("正在储存..");
                                loadToast.setTranslationY(100);
                                loadToast.show();

                                alertDialog.dismiss();

                                // loadToast is assigned before the thread starts, so a second save
                                // tap during the upload hits the busy snackbar instead of saving
                                // twice.
                                new Thread(new AddTaskRunnable()).start();

                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        Snackbar.make(newTaskLayout, "拼命储存中，请稍后..", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(newTaskLayout, "请填写全部的时间安排", Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            // With no added rows, the fixed step is the last step and is checked instead.
            if (task1.getText().toString().equals("")) {
                Snackbar.make(newTaskLayout, "请填写全部任务步骤", Snackbar.LENGTH_LONG).show();
            } else {
                if (!(task1StartTime.getText().toString().equals("设置开始时间") ||
                        task1EndTime.getText().toString().equals("设置结束时间"))) {
                    if (loadToast == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(view);
                        final AlertDialog alertDialog = builder.show();

                        TextView tx1 = (TextView) view.findViewById(R.id.deleteText);
                        tx1.setText("任务创建后不能修改\n如果开始则请坚持到底！");

                        TextView cancel = (TextView) view.findViewById(R.id.deleteConfirm);
                        cancel.setText("再想想");
                        TextView confirm = (TextView) view.findViewById(R.id.deleteCancel);
                        confirm.setText("来吧！");

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //开始存储任务
                                loadToast = new LoadToast(AddNewTask.this);
                                loadToast.setText("正在储存..");
                                loadToast.setTranslationY(100);
                                loadToast.show();

                                alertDialog.dismiss();

                                new Thread(new AddTaskRunnable()).start();

                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    } else {
                        Snackbar.make(newTaskLayout, "拼命储存中，请稍后..", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(newTaskLayout, "请填写全部的时间安排", Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Collects three parallel lists. Index 0 holds the fixed step, then each added row in viewList
     * order, with dates kept as the "year-month-day" text ChoseTime wrote. The lists go into one
     * TasksBmob record tied to userID.
     */
    private class AddTaskRunnable implements Runnable {
        @Override
        public void run() {
            TasksBmob tasksBmob = new TasksBmob();
            tasksBmob.setUserID(userID);

            String taskname = taskName.getText().toString();
            List<String> taskDetail = new ArrayList<String>();
            List<String> startTime = new ArrayList<String>();
            List<String> endTime = new ArrayList<String>();

            taskDetail.add(task1.getText().toString());
            startTime.add(task1StartTime.getText().toString());
            endTime.add(task1EndTime.getText().toString());

            String taskTime = task1StartTime.getText().toString();

            // A row whose text is empty adds nothing to any of the three lists, so the lists stay
            // aligned with each other.
            if (viewList.size() > 0) {
                for (int i = 0; i < viewList.size(); i++) {
                    View theTask = viewList.get(i);
                    EditText text = (EditText) theTask.findViewById(R.id.newTaskText);
                    TextView startText = (TextView) theTask.findViewById(R.id.taskStartTime);
                    TextView endText = (TextView) theTask.findViewById(R.id.taskEndTime);
                    if (!text.getText().toString().equals("")) {
                        taskDetail.add(text.getText().toString());
                        startTime.add(startText.getText().toString());
                        endTime.add(endText.getText().toString());
                        if (i == viewList.size() - 1) {
                            taskTime = taskTime + "," + endText.getText().toString();
                        }
                    }
                }
            }

            tasksBmob.setTaskName(taskname);
            tasksBmob.setTaskDetail(taskDetail);

            tasksBmob.setStartTime(startTime);
            tasksBmob.setEndTime(endTime);

            // A new record starts unshared, with no steps completed and "0" as the other-task id.
            tasksBmob.setTaskShare(0);
            // Counts the fixed step plus every added row. For example, 2 added rows give 3.
            tasksBmob.setTaskAllNum(viewList.size() + 1);
            tasksBmob.setTaskCompleteNum(0);
            tasksBmob.setOtherTaskID("0");
            tasksBmob.setCompleted(0);


            // The callbacks touch no views; they only post a code so that handler does the UI
            // work.
            tasksBmob.save(AddNewTask.this, new SaveListener() {
                @Override
                public void onSuccess() {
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
     * Looks up the user's point record by userID, taking at most one match, and either creates it
     * or lowers it by the number of added rows.
     */
    private class MinusPoint implements Runnable{

        @Override
        public void run() {

            BmobQuery<TaskPoint> bmobQuery = new BmobQuery<>();
            bmobQuery.addWhereEqualTo("userID", userID);
            bmobQuery.setLimit(1);

            bmobQuery.findObjects(AddNewTask.this, new FindListener<TaskPoint>() {
                @Override
                public void onSuccess(List<TaskPoint> list) {
                    // No record yet: a new one starts at 9 minus the added rows. For example, 2
                    // added rows give 7.
                    if (list.size() == 0){
                        //没有tasks过，所以没设定积分
                        final TaskPoint taskPoint = new TaskPoint();
                        taskPoint.setUserID(userID);
                        taskPoint.setUserPoint(9 - viewList.size());
                        taskPoint.setUserName(userName);
                        taskPoint.setUserBlood(userBlood);
                        taskPoint.save(AddNewTask.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(int i, String s) {

                            }
                        });
                    }else{
                        // Existing record: the added-row count is subtracted. For example, 20
                        // points with 2 added rows become 18, and a single-step task subtracts
                        // nothing.
                        int point = list.get(0).getUserPoint();
                        String ID = list.get(0).getObjectId();
                        // A fresh object carrying only the fields to change is applied to the
                        // stored record through its object id.
                        final TaskPoint taskPoint = new TaskPoint();
                        taskPoint.setUserPoint(point - viewList.size());
                        // Name and blood are written only when the stored name is missing or
                        // empty, so existing values are left as they are.
                        if (list.get(0).getUserName() == null ||
                                list.get(0).getUserName().equals("")){
                            taskPoint.setUserBlood(userBlood);
                            taskPoint.setUserName(userName);
                        }
                        taskPoint.update(AddNewTask.this, ID, new UpdateListener() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any result message still queued, so it cannot run finish or show a snackbar after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The picker opens on the last accepted date. A date earlier than the day this screen opened,
     * or for an end date earlier than the step's start, is rejected, and an accepted date is
     * written into the given TextView.
     */
    private void ChoseTime(final TextView time, final TextView start) {

        // The picker opens on the last* date, so each new pick starts where the previous accepted
        // one ended.
        final DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based. Adding 1 gives the month written into the text,
                // and subtracting 1 gives Calendar's index again. For example, year Y, month index
                // 2 and day 5 produce "Y-3-5".
                monthOfYear += 1;
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, year);
                calendar2.set(Calendar.MONTH, monthOfYear - 1);
                calendar2.set(Calendar.DATE, dayOfMonth);
                //将小时至0
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                // Clearing the clock fields makes the comparison work by whole days.
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);
                calendar2.set(Calendar.MILLISECOND, 0);

                Calendar calendar3 = Calendar.getInstance();
                calendar3.set(Calendar.YEAR, onlyYear);
                calendar3.set(Calendar.MONTH, onlyMonth);
                calendar3.set(Calendar.DATE, onlyDay);
                // Parses text this method wrote earlier. For example, "Y-3-5" splits into Y, 3 and
                // 5, and the 3 becomes index 2.
                if (start != null) {
                    String[] startDay = start.getText().toString().split("-");
                    calendar3.set(Integer.parseInt(startDay[0]), Integer.parseInt(startDay[1]) - 1,
                            Integer.parseInt(startDay[2]));
                }
                //将小时至0
                calendar3.set(Calendar.HOUR_OF_DAY, 0);
                // Zeroed like calendar2, so a pick on the same day as the bound compares equal.
                calendar3.set(Calendar.MINUTE, 0);
                calendar3.set(Calendar.SECOND, 0);
                calendar3.set(Calendar.MILLISECOND, 0);


                // calendar3 is the opening day held in the only* fields, or for an end date the
                // step's start date, which was itself kept from going before today.
                if (calendar3.getTimeInMillis() > calendar2.getTimeInMillis()) {
                    Toast.makeText(AddNewTask.this, "不可小于任务开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Only a strictly earlier day is rejected, so an end date may equal its start.
                    // An accepted pick becomes the picker's next opening date, with the month
                    // stored 0-based.
                    lastYear = year;
                    lastMonth = monthOfYear - 1;
                    lastDay = dayOfMonth;

                    time.setText(year + "-" + (monthOfYear) + "-" + dayOfMonth);
                }
            }
        }, lastYear, lastMonth, lastDay);

        dialog.show(getFragmentManager(), "datePicker");
    }

    private void AddNewTask() {
        // Up to 29 added rows plus the fixed step make 30 steps. With 29 rows, 29 is not below 29,
        // so the snackbar shows instead.
        if (viewList.size() < 29) {
            LayoutInflater inflater = getLayoutInflater();
            // The parent supplies layout params while attachToRoot is false, and the row is added
            // explicitly on the next line.
            final View newTask = inflater.inflate(R.layout.new_task, (ViewGroup) findViewById(R.id.taskLayout), false);

            taskLayout.addView(newTask);
            // viewList order follows on-screen order, which CheckAndStart and AddTaskRunnable rely
            // on to find the last step and to list steps in sequence.
            viewList.add(newTask);

            // Flips the new row once around its X axis over 700 ms with a bounce.
            ObjectAnimator animator = ObjectAnimator.ofFloat(newTask, "rotationX", 0f, 360f);
            animator.setDuration(700);
            animator.setInterpolator(new BounceInterpolator());
            animator.start();

            final EditText newTaskText = (EditText) newTask.findViewById(R.id.newTaskText);
            // Focuses the new row's text and raises the soft keyboard, so the step can be typed at
            // once.
            newTaskText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) newTaskText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(newTaskText, 0);

            final TextView taskStartTime = (TextView) newTask.findViewById(R.id.taskStartTime);
            final TextView taskEndTime = (TextView) newTask.findViewById(R.id.taskEndTime);
            // Same placeholders as the fixed step, so the same "not set" comparisons apply to
            // every row.
            taskStartTime.setText("设置开始时间");
            taskEndTime.setText("设置结束时间");

            taskStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AddNewTask.this, "选择开始日期", Toast.LENGTH_LONG).show();
                    ChoseTime(taskStartTime, null);
                }
            });

            taskEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As for the fixed step, an end date needs this row's start, which ChoseTime
                    // parses as its lower bound.
                    if (!taskStartTime.getText().toString().equals("设置开始时间")) {
                        Toast.makeText(AddNewTask.this, "选择结束日期", Toast.LENGTH_LONG).show();
                        ChoseTime(taskEndTime, taskStartTime);
                    } else {
                        Toast.makeText(AddNewTask.this, "请先选择开始日期", Toast.LENGTH_LONG).show();
                    }
                }
            });

            final ImageView addButton = (ImageView) newTask.findViewById(R.id.addTask);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the fixed step: this row chains the next one only when its text
                    // and both dates are set, and calling AddNewTask again appends that row.
                    if (!newTaskText.getText().toString().equals("") &&
                            !taskStartTime.getText().toString().equals("设置开始时间") &&
                            !taskEndTime.getText().toString().equals("设置结束时间")) {
                        AddNewTask();
                        addButton.setVisibility(View.GONE);

                        TimeLink bottomLinkLeft = (TimeLink) newTask.findViewById(R.id.bottomLinkLeft);
                        TimeLink bottomLinkRight = (TimeLink) newTask.findViewById(R.id.bottomLinkRight);
                        bottomLinkRight.setVisibility(View.VISIBLE);
                        bottomLinkLeft.setVisibility(View.VISIBLE);
                    } else if (!taskStartTime.getText().toString().equals("设置开始时间") &&
                            !taskEndTime.getText().toString().equals("设置结束时间")) {
                        Snackbar.make(newTaskLayout, "请逐步填写任务", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(newTaskLayout, "请设置任务时间", Snackbar.LENGTH_LONG).show();
                    }
                }
            });

            ImageView closeTask = (ImageView) newTask.findViewById(R.id.closeTask);
            // Closing a row asks first, then removes it.
            closeTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    View view = LayoutInflater.from(AddNewTask.this).inflate(R.layout.activity_delete_note, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddNewTask.this);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.show();

                    TextView tx1 = (TextView) view.findViewById(R.id.deleteText);
                    tx1.setText("真要删除我啊？");

                    TextView cancel = (TextView) view.findViewById(R.id.deleteConfirm);
                    cancel.setText("确定");
                    TextView confirm = (TextView) view.findViewById(R.id.deleteCancel);
                    confirm.setText("取消");

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Squashes the row vertically over 700 ms with a bounce.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(newTask, "scaleY", 1f, 0f);
                            animator.setDuration(700);
                            animator.setInterpolator(new BounceInterpolator());
                            animator.start();

                            alertDialog.dismiss();
                            // The row is removed from both viewList and the layout, so validation,
                            // saving and the point count no longer see it.
                            viewList.remove(newTask);
                            taskLayout.removeView(newTask);

                            // Shows the add button on the new last row, or on the fixed step when
                            // no rows remain, so the chain can still be extended.
                            if (viewList.size() > 0) {
                                View finalTask = viewList.get(viewList.size() - 1);
                                ImageView finalButton = (ImageView) finalTask.findViewById(R.id.addTask);
                                finalButton.setVisibility(View.VISIBLE);
                            } else {
                                addTask.setVisibility(View.VISIBLE);
                            }
                        }
                    });


                }
            });
        } else {
            Snackbar.make(newTaskLayout, "最多只能有30个任务阶段", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void ShowIntroduce(){
        // Highlights the fixed step's text, its start-time view and the first add button in turn,
        // each with the delay set in the config.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "SHOW_ID_task");
        sequence.setConfig(config);
        sequence.addSequenceItem(task1, "分段设置任务", "知道嘞");
        sequence.addSequenceItem(task1StartTime, "设置各段任务的开始时间", "知道嘞");
        sequence.addSequenceItem(addTask, "添加新的任务链", "知道嘞");
        sequence.start();
    }

}
