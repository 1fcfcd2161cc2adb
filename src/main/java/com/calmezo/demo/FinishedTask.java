/*
 * Shows the completed tasks and the execution point score for the user id passed in the launching
 * intent, all read from a Bmob backend. onCreate wires the views and a loading toast, then each
 * onResume starts two separate loads: SetMyTasks fills the RecyclerView, and a background
 * GetTaskNum query fetches the point total. The handler chains the score path: message 1 starts
 * SetHeadImg to find the grade image, message 2 shows that image and the points, and message 0
 * offers a retry. The point field is shared by these runnables and the handler, while the loading
 * toast is closed by the task-list callbacks or the no-user branch.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class FinishedTask extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView myTaskRecyclerView;
    private LinearLayout taskLayout;
    private Vibrator vibrator;
    private FloatingActionButton addTask;
    private TextView taskNumFinished;
    private ImageView topImg;
    private MyTaskAdapter myTaskAdapter;
    /**
     * The value "0" marks that there is no user; onCreate replaces it with the intent extra, and
     * onResume checks it before querying anything.
     */
    private String userID = "0";
    private LoadToast loadToast;
    /**
     * Written by the GetTaskNum callback and read later by SetHeadImg and handler case 2; it stays
     * 0 until a TaskPoint record is found.
     */
    private int point = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished_task);

        //折叠栏
        CollapsingToolbarLayout collapsingToolbarLayout = ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));
        collapsingToolbarLayout.setContentScrimColor(0xfff44336); //滚动栏颜色
        collapsingToolbarLayout.setTitle("任务记录 ");

        userID = getIntent().getStringExtra("userID");

        initView();
        initVal();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        taskLayout = (LinearLayout) findViewById(R.id.taskLayout);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        addTask = (FloatingActionButton) findViewById(R.id.addTask);
        myTaskRecyclerView = (RecyclerView) findViewById(R.id.myTaskRecyclerView);
        myTaskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        myTaskRecyclerView.setHasFixedSize(true);
        taskNumFinished = (TextView) findViewById(R.id.taskNumFinished);
        topImg = (ImageView) findViewById(R.id.topImg);
    }

    private void initVal() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xfff44336);
        }
        addTask.setOnClickListener(new View.OnClickListener() {
            // No initial delay, then a 50 ms buzz; the -1 passed to vibrate means the pattern is
            // not repeated.
            long[] pattern = {0,50};
            @Override
            public void onClick(View v) {
                vibrator.vibrate(pattern, -1);
                startActivity(new Intent(FinishedTask.this, AddNewTask.class));
                overridePendingTransition(R.anim.zoomin_fromright, 0);
                // This screen closes after opening AddNewTask, so Back from there does not return
                // here.
                finish();
            }
        });
        // Created only once, from onCreate; SetMyTasks and the no-user branch finish it and set it
        // to null, so retries started later from onResume run without a loader.
        if(loadToast == null){
            loadToast = new LoadToast(FinishedTask.this);
            loadToast.setText("正在加载..");
            loadToast.setTranslationY(100);
            loadToast.show();
        }
    }

    /**
     * Looks up the user's TaskPoint record and stores its score. A hit sends message 1, and an
     * error sends message 0. An empty result sends nothing, so the header keeps its placeholder
     * and no score text.
     */
    private class GetTaskNum implements Runnable {
        @Override
        public void run() {
            BmobQuery<TaskPoint> query = new BmobQuery<TaskPoint>();
            query.addWhereEqualTo("userID", userID);
            // Only the first matching record is used, so a second record for the same user is
            // ignored.
            query.setLimit(1);
            query.findObjects(FinishedTask.this, new FindListener<TaskPoint>() {
                @Override
                public void onSuccess(List<TaskPoint> object) {
                    if(object.size()>0){
                        point = object.get(0).getUserPoint();
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onError(int code, String msg) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views even though the queries are started from worker
     * threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //执行力等级显示
                case 2:{
                    //头像
                    String headURL = (String) msg.obj;
                    // Using the application context ties the image load to the app rather than to
                    // this activity.
                    Glide.with(getApplicationContext())
                            .load(headURL)
                            .centerCrop()
                            .placeholder(R.mipmap.try_your_best)
                            .crossFade()
                            .into(topImg);

                    //执行力
                    taskNumFinished.setText(point+"执行力");
                    break;
                }
                case 1: {
                    // Runs only after point has been set, so the grade lookup sees the fetched
                    // score.
                    new Thread(new SetHeadImg()).start();
                    break;
                }
                case 0:{
                    Snackbar.make(taskLayout,"网络出错..",Snackbar.LENGTH_LONG)
                            .setAction("刷新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calling onResume directly runs both queries again, not just the
                                // one that failed.
                                onResume();
                            }
                            }).show();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    //设置执行力等级图标
    private class SetHeadImg implements Runnable{
        @Override
        public void run() {
            // Maps the score to one of four grades: below 15 is 1, 15 to 29 is 2, 30 to 89 is 3,
            // and 90 or more is 4. For example, 45 points gives grade 3, and a negative score
            // falls into grade 1.
            int grade;
            if(point < 15){
                grade = 1;
            }else if(point >= 15 && point < 30){
                grade = 2;
            }else if(point >= 30 && point < 90){
                grade = 3;
            }else {
                grade = 4;
            }
            BmobQuery<TaskGradeImg> query = new BmobQuery<TaskGradeImg>();
            // Fetches the image record for that grade; its success result always moves on to
            // message 2.
            query.addWhereEqualTo("grade",grade);
            query.setLimit(1);
            query.findObjects(FinishedTask.this, new FindListener<TaskGradeImg>() {
                @Override
                public void onSuccess(List<TaskGradeImg> object) {
                    //这一等级没有图片时不带地址，Glide留着占位图，执行力照常显示
                    String headURL = object.isEmpty() ? null : object.get(0).getGradeUrl();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = headURL;
                    handler.sendMessage(message);
                }
                @Override
                public void onError(int code, String msg) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses a string equality check against the "0" default set on the field.
        if(!userID.equals("0")){
            new Thread(new GetTaskNum()).start();
            SetMyTasks();
        }else{
            // Closes the loader as a success even though nothing loaded, so it does not keep
            // spinning.
            if(loadToast != null){
                loadToast.success();
                loadToast = null;
            }
            Snackbar.make(taskLayout, "还没注册/登录..", Snackbar.LENGTH_LONG).show();
        }
    }

    private void SetMyTasks() {
        // Fetches up to 100 of this user's tasks marked completed = 1; the "-" prefix sorts them
        // newest first by creation time.
        BmobQuery<TasksBmob> query = new BmobQuery<TasksBmob>();
        query.addWhereEqualTo("userID", userID);
        query.addWhereEqualTo("completed",1);
        query.order("-createdAt");
        query.setLimit(100);
        query.findObjects(this, new FindListener<TasksBmob>() {
            @Override
            public void onSuccess(List<TasksBmob> object) {
                // An empty result still gets an adapter below, so rows from an earlier load are
                // replaced by an empty list.
                if (object.size() == 0) {
                    Snackbar.make(taskLayout, "没有已完成记录..", Snackbar.LENGTH_LONG).show();
                }
                // A new adapter is built on every successful load, so the click listener must be
                // attached again each time.
                myTaskAdapter = new MyTaskAdapter(object);
                myTaskRecyclerView.setAdapter(myTaskAdapter);
                myTaskRecyclerView.setVisibility(View.VISIBLE);

                //点击事件
                myTaskAdapter.setOnItemClickListener(new MyTaskAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String taskID, int completeNum, int position, int percent) {
                        Intent taskIntent = new Intent(FinishedTask.this, MyTaskDetail.class);
                        // Passes the clicked row's task id, completion count and percent, along
                        // with the user id and a myTask flag of 1.
                        taskIntent.putExtra("myTask", 1);
                        Bundle bundle = new Bundle();
                        bundle.putString("taskID", taskID);
                        bundle.putInt("completeNum", completeNum);
                        bundle.putString("userID", userID);
                        bundle.putInt("percent", percent);
                        taskIntent.putExtras(bundle);
                        startActivity(taskIntent);
                        // Unlike the add button, this does not finish the screen, so returning
                        // from the detail screen calls onResume again and reloads both the list
                        // and the score.
                        overridePendingTransition(R.anim.zoomin_fromright, 0);
                    }
                });
                if(loadToast != null){
                    loadToast.success();
                    loadToast = null;
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Marks the loader as failed and then drops it, so a retry does not show it again.
                if(loadToast != null){
                    loadToast.error();
                    loadToast = null;
                }
                Snackbar.make(taskLayout, "网络出错..TAT", Snackbar.LENGTH_LONG)
                        .setAction("刷新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onResume();
                            }
                        }).show();
            }
        });
    }
}
