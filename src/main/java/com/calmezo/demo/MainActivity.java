/*
 * Main screen with a navigation drawer and three tabbed pages. onCreate sets up the toolbar and
 * drawer toggle, puts a non-selectable header with avatar, name and a blood text line above the
 * drawer list, and maps menu clicks to activities by position. It then binds a ViewPager of three
 * fragments to the tabs. onResume refreshes the header from HeadInfro each time the screen
 * returns. It also routes header taps to user settings or to login, depending on whether a Bmob
 * user is signed in. onPostCreate, configuration changes and options item clicks keep the toggle
 * in step with the drawer.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：错题本和两个倒计时页，和 Article 一样的抽屉菜单
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private ListView listView;
    private CircleImageView headIcon;
    private TextView nameText;
    private TextView blood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.draw_open, R.string.draw_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        listView = (ListView)findViewById(R.id.listView);
        View view = getLayoutInflater().inflate(R.layout.head_view, null);
        headIcon = (CircleImageView)view.findViewById(R.id.headIcon);
        nameText = (TextView)view.findViewById(R.id.nameText);
        blood = (TextView)view.findViewById(R.id.blood);
        // Passing false for isSelectable keeps the header from being clicked or checked. It still
        // occupies position 0, though, so menu entries start at position 1.
        listView.addHeaderView(view, null, false);
        new AddMainMenu(listView, this, 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(listView);
                // The click position indexes this array, with position 0 being the header. Null
                // entries, at positions 1 and 4, start nothing and only close the drawer. For
                // example, position 3 opens Article.
                Class<?>[] screens = {null, null, Tasks.class, Article.class, null, FeedBack.class, Settings.class, Chat.class};
                if (screens[position] != null) {
                    startActivity(new Intent(MainActivity.this, screens[position]));
                    overridePendingTransition(R.anim.zoomin_fromright, 0);
                }
                // 回到主界面时仍选中第一项
                listView.setItemChecked(1, true);
            }
        });

        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new List1Viewpager());
        listFragment.add(new TaskLayout());
        listFragment.add(new List4());
        List<String> pagerTitle = new ArrayList<>();
        pagerTitle.add("错题本");
        pagerTitle.add("倒计时");
        pagerTitle.add("高考");
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragment, pagerTitle));
        // All three pages stay alive, so the notes page keeps its inner pager after another tab.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout)findViewById(R.id.sliding_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录、改名之后回来，抽屉头部随之更新
        final HeadInfro headInfro = new HeadInfro(this);
        // A stored name equal to "StudyMan" is replaced on screen by a prompt to set a user name.
        nameText.setText(headInfro.GetName().equals("StudyMan") ? "设置用户名" : headInfro.GetName());
        blood.setText(headInfro.GetBlood());
        // Login state is read once per resume, so the listener built here opens UserSetting or
        // LogIn according to the state at that moment. A login made elsewhere takes effect at the
        // next onResume.
        final boolean logged = BmobUser.getCurrentUser(this) != null;
        View.OnClickListener headClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(listView);
                startActivity(new Intent(MainActivity.this, logged ? UserSetting.class : LogIn.class));
                overridePendingTransition(R.anim.zoomin_fromcenter, 0);
            }
        };
        nameText.setOnClickListener(headClick);
        headIcon.setOnClickListener(headClick);
        if (logged) {
            headInfro.SetHead(headIcon);
        } else {
            headIcon.setImageResource(R.mipmap.app_icon);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restoration, so the toggle's icon matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item so the home button opens or closes the
        // drawer. Any other item falls through to the default handling.
        return actionBarDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
