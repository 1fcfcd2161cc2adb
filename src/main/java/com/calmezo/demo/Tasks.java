/*
 * Builds the screen in onCreate: it finds the views, tints or hides the system bars, then wires
 * the toolbar, drawer toggle, drawer header, add button, tabs and drawer menu. Each onResume reads
 * the sign-in state into userID and then reloads the own-task list. A background GetMyTasks query
 * posts its rows to handler, which passes them to SetMyTasks to build a fresh adapter. Tab changes
 * go to ShowPage, which shows either that list or a newly created fragment. The list load, the
 * shared-task fragment and the finished-tasks screen each read userID at the moment they use it.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务链: the signed-in user's own task chains in progress, the shared task wall (OthersTasks) and
 * the points ranking (TaskRanking) in three tabs, with the app's navigation drawer (row 2).
 */
public class Tasks extends AppCompatActivity {
    /**
     * The root layout, padded on KitKat and later so content clears the translucent system bars.
     */
    private LinearLayout tasksLayout;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private ListView listView;
    private CircleImageView headIcon;
    private TextView nameText;
    private TextView blood;

    private CoordinatorLayout myTaskLayout;
    private FrameLayout fragmentLayout;
    private RecyclerView myTaskRecyclerView;
    private TextView noTaskText;
    /**
     * Replaced with a new adapter on every load, never updated in place.
     */
    private MyTaskAdapter myTaskAdapter;
    /**
     * "0" while nobody is signed in, as in the other task screens.
     */
    private String userID = "0";

    /**
     * what 1: the own tasks in progress arrived in obj; what 0: the query failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The action reruns CreateList, which checks userID again before querying.
                    Snackbar.make(myTaskLayout, "网络出错..", Snackbar.LENGTH_LONG).setAction("刷新", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CreateList();
                        }
                    }).show();
                    break;
                case 1:
                    // msg.obj is typed Object. Only GetMyTasks sends what 1, and its obj is always
                    // the List<TasksBmob> from the query.
                    @SuppressWarnings("unchecked")
                    List<TasksBmob> list = (List<TasksBmob>) msg.obj;
                    SetMyTasks(list);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        initView();

        // On KitKat and later the status bar is made translucent and both bars are tinted. The
        // root is then padded by the status bar's top inset and the navigation bar's bottom inset,
        // so views do not sit under them. Older versions go fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(0xFFC0392B);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            tasksLayout.setPadding(0, config.getPixelInsetTop(false), 0, config.getPixelInsetBottom());
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        // On Lollipop and later the navigation bar color is also set directly on the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xFFC0392B);
        }
        // Must run after initView, because it uses drawerLayout and listView, which initView
        // finds.
        initVal();
    }

    private void initView() {
        tasksLayout = (LinearLayout)findViewById(R.id.tasksLayout);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        listView = (ListView)findViewById(R.id.listView);
        myTaskLayout = (CoordinatorLayout)findViewById(R.id.myTaskLayout);
        fragmentLayout = (FrameLayout)findViewById(R.id.fragmentLayout);
        noTaskText = (TextView)findViewById(R.id.noTaskText);
        myTaskRecyclerView = (RecyclerView)findViewById(R.id.myTaskRecyclerView);
        // The RecyclerView needs a layout manager before any adapter rows can show.
        myTaskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initVal() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("任务链");
        setSupportActionBar(toolbar);
        // Shows the home button, which the drawer toggle uses in onOptionsItemSelected to open and
        // close the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.draw_open, R.string.draw_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // The header takes list position 0, so the menu rows count from 1.
        View view = LayoutInflater.from(this).inflate(R.layout.head_view, null);
        headIcon = (CircleImageView)view.findViewById(R.id.headIcon);
        nameText = (TextView)view.findViewById(R.id.nameText);
        blood = (TextView)view.findViewById(R.id.blood);
        // false makes the header unselectable as a list item; clicks on it reach only the openHead
        // listeners set in SetUserInfro.
        listView.addHeaderView(view, null, false);

        FloatingActionButton addTask = (FloatingActionButton)findViewById(R.id.addTask);
        addTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Tasks.this, AddNewTask.class));
                overridePendingTransition(R.anim.zoomin_fromright, 0);
            }
        });

        TabLayout tabLayout = (TabLayout)findViewById(R.id.sliding_tabs);
        // The order of the tabs fixes the positions ShowPage receives: 0 is the own list, 1 the
        // shared tasks and 2 the ranking.
        tabLayout.addTab(tabLayout.newTab().setText("我的任务"));
        tabLayout.addTab(tabLayout.newTab().setText("共同战线"));
        tabLayout.addTab(tabLayout.newTab().setText("排行榜"));
        // The listener is attached after the tabs exist, so ShowPage first runs when the user
        // changes tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ShowPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        AddMenu();
    }

    /**
     * Page 0 is this screen's own list. Pages 1 and 2 put a new OthersTasks or TaskRanking into
     * fragmentLayout, so each visit loads the newest rows.
     */
    private void ShowPage(int page) {
        // Exactly one of the two containers is visible at a time.
        myTaskLayout.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        fragmentLayout.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
        if (page == 0) {
            return;
        }
        Fragment fragment;
        if (page == 1) {
            fragment = new OthersTasks();
            Bundle bundle = new Bundle();
            // Passes userID as it is at the moment of the tab change, "0" when signed out.
            bundle.putString("userID", userID);
            fragment.setArguments(bundle);
        } else {
            fragment = new TaskRanking();
        }
        // replace removes whichever fragment was there before, so only one page fragment is held
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, fragment).commit();
    }

    private void AddMenu() {
        // Builds the drawer rows with 2 as this screen's row. The click handler below reselects
        // row 2 after it opens another screen.
        new AddMainMenu(listView, this, 2);
        changeMenu();
    }

    private void changeMenu() {
        // Positions without a case, this screen's own row among them, only close the drawer.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes first, on every item click.
                drawerLayout.closeDrawer(listView);
                switch (position) {
                    case 1:
                        // Back to the main screen beneath this one.
                        finish();
                        break;
                    case 3:
                        // Position 3 replaces this screen with Article, as Article's 2 does with Tasks.
                        startActivity(new Intent(Tasks.this, Article.class));
                        finish();
                        break;
                    case 5:
                        startActivity(new Intent(Tasks.this, FeedBack.class));
                        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        listView.setItemChecked(2, true);
                        break;
                    case 6:
                        startActivity(new Intent(Tasks.this, Settings.class));
                        overridePendingTransition(R.anim.zoomin_fromright, 0);
                        listView.setItemChecked(2, true);
                        break;
                    case 7:
                        startActivity(new Intent(Tasks.this, Chat.class));
                        overridePendingTransition(R.anim.zoomin_fromright, 0);
                        listView.setItemChecked(2, true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a sign-in, a new task or a finished stage shows on return.
        SetUserInfro();
        // Must follow SetUserInfro, because CreateList reads the userID that SetUserInfro has just
        // set.
        CreateList();
    }

    private void SetUserInfro() {
        HeadInfro headInfro = new HeadInfro(this);
        String theName = headInfro.GetName();
        // StudyMan is the default name, so the header shows a prompt to set a name instead.
        if (theName.equals("StudyMan")) {
            nameText.setText("设置用户名");
        }
        else {
            nameText.setText(theName);
        }
        blood.setText(headInfro.GetBlood());
        // userID is taken from HeadInfro only while a Bmob session exists; otherwise it is forced
        // to "0", whatever id is stored.
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        if (bmobUser != null) {
            userID = headInfro.GetUserID();
            headInfro.SetHead(headIcon);
        }
        else {
            userID = "0";
            headIcon.setImageResource(R.mipmap.app_icon);
        }
        // Signed in, the header opens the user's page, as Article's does; signed out, LogIn.
        final Class<?> headTarget = bmobUser != null ? UserSetting.class : LogIn.class;
        View.OnClickListener openHead = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(listView);
                startActivity(new Intent(Tasks.this, headTarget));
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
            }
        };
        // Set again on every resume, so the header's target follows the current sign-in state.
        nameText.setOnClickListener(openHead);
        headIcon.setOnClickListener(openHead);
    }

    /**
     * The own task chains not yet completed, newest first.
     */
    private void CreateList() {
        if (userID.equals("0")) {
            // The list is cleared so no earlier user's tasks remain. Since userID is "0",
            // SetMyTasks keeps noTaskText hidden and the snackbar explains the empty list.
            SetMyTasks(new ArrayList<TasksBmob>());
            Snackbar.make(myTaskLayout, "还没注册/登录..", Snackbar.LENGTH_LONG).setAction("注册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Tasks.this, LogIn.class));
                    overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                }
            }).show();
            return;
        }
        // Each call starts a new thread. GetMyTasks gets its own copy of the id, so a later change
        // to the field does not affect a query already running.
        new Thread(new GetMyTasks(userID)).start();
    }

    private class GetMyTasks implements Runnable {
        /**
         * Shadows the activity's field; this copy is fixed when the thread is created.
         */
        private String userID;

        public GetMyTasks(String userID) {
            this.userID = userID;
        }

        @Override
        public void run() {
            BmobQuery<TasksBmob> query = new BmobQuery<TasksBmob>();
            query.addWhereEqualTo("userID", userID);
            query.addWhereEqualTo("completed", 0);
            query.order("-createdAt");
            // Returns at most the 100 newest unfinished chains; older ones are not shown.
            query.setLimit(100);
            query.findObjects(Tasks.this, new FindListener<TasksBmob>() {
                @Override
                public void onSuccess(List<TasksBmob> list) {
                    // Hands the rows to the main-thread handler, which alone touches the views.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = list;
                    handler.sendMessage(message);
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

    private void SetMyTasks(List<TasksBmob> list) {
        // The empty text shows only for a signed-in user with no rows. With userID "0" and an
        // empty list it stays hidden, because the sign-in snackbar covers that case.
        noTaskText.setVisibility(list.size() == 0 && !userID.equals("0") ? View.VISIBLE : View.GONE);
        myTaskAdapter = new MyTaskAdapter(list);
        myTaskRecyclerView.setAdapter(myTaskAdapter);
        // The click listener is attached to each new adapter, so every fresh list gets it.
        myTaskAdapter.setOnItemClickListener(new MyTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String taskID, int completeNum, int position, int percent) {
                // The same extras FinishedTask sends: 1 marks the user's own task.
                Intent taskIntent = new Intent(Tasks.this, MyTaskDetail.class);
                taskIntent.putExtra("myTask", 1);
                Bundle bundle = new Bundle();
                bundle.putString("taskID", taskID);
                bundle.putInt("completeNum", completeNum);
                bundle.putString("userID", userID);
                bundle.putInt("percent", percent);
                taskIntent.putExtras(bundle);
                startActivity(taskIntent);
                overridePendingTransition(R.anim.zoomin_fromright, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, so a query result that arrives late does not reach views after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer state is restored, so the toolbar indicator matches whether the
        // drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so it stays in step with the drawer.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu_tasks items in the toolbar.
        getMenuInflater().inflate(R.menu.menu_tasks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 任务记录: the completed tasks and the point total.
        if (item.getItemId() == R.id.action_finished) {
            Intent finishedIntent = new Intent(Tasks.this, FinishedTask.class);
            // Passes the current userID, which is "0" when nobody is signed in.
            finishedIntent.putExtra("userID", userID);
            startActivity(finishedIntent);
            overridePendingTransition(R.anim.zoomin_fromright, 0);
            return true;
        }
        // The toggle handles the home button, opening or closing the drawer, before the default
        // handling runs.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
