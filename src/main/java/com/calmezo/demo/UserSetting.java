/*
 * Shows the user's page: a tinted or full-screen window, a toolbar titled with the stored user
 * name, and a ViewPager holding the UserInfro and UserCollection fragments under two tab titles.
 * Each menu action vibrates briefly, then opens Settings or SettingUsers, or asks the user to
 * confirm logging out. Logging out runs on a background thread that calls BmobUser.logOut, removes
 * the cached user keys from the "User" preferences, and sends message 1 to the main-thread
 * handler. The handler then finishes the activity with the same exit animation as the toolbar's
 * back arrow. The preferences and the dialog are kept in fields because listeners and the worker
 * thread reach them after onCreate.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobUser;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class UserSetting extends AppCompatActivity {

    private Toolbar toolbar;
    private SharedPreferences preferences;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private List<Fragment> listFragment;
    private List<String> pagerTitle;
    private Vibrator vibrator;
    private AlertDialog alertDialog;
    /**
     * The values are durations in milliseconds: wait 0, then vibrate for 50; vibrate is called
     * with repeat -1, so the pattern plays once.
     */
    private long[] pattern = {0, 50};    // 停止 开启
    private RelativeLayout userLayout;

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread; that is where the finish requested by the LogOut worker thread takes place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, which is the value LogOut sends after clearing the
            // preferences.
            if (msg.what == 1) {
                UserSetting.this.finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        userLayout = (RelativeLayout) findViewById(R.id.userLayout);
        // On KitKat and later the status bar is made translucent and tinted. The layout is then
        // padded by the status and navigation bar insets so content is not drawn under them. Older
        // versions switch to full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(0xFF2196F3);

            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // getPixelInsetTop(false) leaves the action bar height out, because the toolbar here
            // is part of the layout itself.
            userLayout.setPadding(0, config.getPixelInsetTop(false), 0, config.getPixelInsetBottom());
        } else {
            Window window = UserSetting.this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFF2196F3);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.app_icon);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        // The back arrow leaves with the same finish and animation pair that the logout handler
        // uses.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSetting.this.finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });

        // This "User" store is what onResume reads for the title and what LogOut clears.
        preferences = getSharedPreferences("User", MODE_PRIVATE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTab);

        // Fragments and titles are added in the same order, so index 0 pairs the info fragment
        // with its title and index 1 pairs the collection fragment with its title.
        UserInfro userInfro = new UserInfro();
        UserCollection userCollection = new UserCollection();
        listFragment = new ArrayList<>();
        listFragment.add(userInfro);
        listFragment.add(userCollection);
        pagerTitle = new ArrayList<>();
        pagerTitle.add("个人信息");
        pagerTitle.add("收藏与记录");
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTab);
        int pagerTabStripColor = 0xFF2185F3;
        pagerTabStrip.setBackgroundColor(pagerTabStripColor);
        pagerTabStrip.setTextColor(0xFFFFFFFF);
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(0xFFFFFFFF);
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragment, pagerTitle);
        viewPager.setAdapter(myFragmentPagerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is read in onResume rather than onCreate, so a name saved on another screen
        // shows on return. When no name is stored, the default string matches and the toolbar
        // shows a fixed personal-info title instead.
        String setName = preferences.getString("UserName", "设置个人信息");
        if (setName.equals("设置个人信息")) {
            toolbar.setTitle("个人信息");
        } else {
            toolbar.setTitle(setName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The vibration fires for every selected item, including items not matched by the switch.
        vibrator.vibrate(pattern, -1);
        switch (id) {
            //动作监听
            case R.id.action_settings:
                Intent settingIntent = new Intent(UserSetting.this, Settings.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.zoomin_fromright, R.anim.zoomout_toleft);
                break;
            case R.id.action_logOut:
                AlertDialog.Builder builder = new AlertDialog.Builder(UserSetting.this);
                builder.setTitle("确认退出？");
                // The negative button, labelled as confirmation, starts the logout on a new
                // thread; that thread touches the UI only through the handler.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Thread thread = new Thread(new LogOut());
                        thread.start();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alertDialog is the field set by builder.show() below, which has already
                        // returned before any button can be clicked.
                        alertDialog.dismiss();
                    }
                });
                alertDialog = builder.show();
                break;
            case R.id.action_settingUsers:
                Intent settingIntent2 = new Intent(UserSetting.this, SettingUsers.class);
                startActivity(settingIntent2);
                overridePendingTransition(R.anim.zoomin_fromright, R.anim.zoomout_toleft);
                break;
        }
        // The superclass result is returned for every item, whether or not the switch handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a worker thread started from the logout confirmation; it must reach the UI only
     * through handler.
     */
    private class LogOut implements Runnable {
        @Override
        public void run() {
//            注销
            BmobUser.logOut(UserSetting.this);
            BmobUser.getCurrentUser(UserSetting.this);
//            获取编辑器,清除缓存设置值
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("Grade");
            editor.remove("UserName");
            editor.remove("Blood");
            editor.remove("UserEmail");
            editor.remove("UserId");
            editor.remove("hasUser");
            editor.apply();
            // Message 1 makes the handler finish the activity on the main thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
