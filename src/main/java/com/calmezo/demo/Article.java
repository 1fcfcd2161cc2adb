/*
 * Builds a screen with a navigation drawer and three swipeable tab pages, each a fragment that
 * lists articles of one tag. onCreate inflates the layout, looks up the views, adjusts the system
 * bars by platform level, then initVal sets up the toolbar, the drawer toggle, the drawer header,
 * the pager and the drawer menu, in that order. The drawer's ListView carries a non-selectable
 * header with the user's avatar, name and a second text line, refreshed in every onResume from
 * HeadInfro and the current BmobUser. A drawer row tap closes the drawer and either finishes this
 * screen or starts another one, while onPostCreate and onConfigurationChanged keep the toggle icon
 * in step with the drawer.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class Article extends AppCompatActivity {
    /**
     * Root content layout; on KitKat and later it is padded by the system bar heights so content
     * clears the translucent bars.
     */
    private LinearLayout articleLayout;
    private DrawerLayout drawerLayout;
    /**
     * Created in initVal; onPostCreate, onConfigurationChanged and onOptionsItemSelected all use
     * it, so it must exist before any of them runs.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * Drawer list whose position 0 is the head_view header, so the menu rows that AddMainMenu
     * fills in follow from position 1.
     */
    private ListView listView;
    private CircleImageView headIcon;
    private TextView nameText;
    private TextView blood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // Must run before the version checks below, which pad articleLayout.
        initView();

        // On KitKat and later the status bar becomes translucent and SystemBarTintManager paints a
        // background behind the status and navigation bars; the root layout is then padded by the
        // status bar height at the top (action bar excluded) and the navigation bar height at the
        // bottom so nothing is drawn beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(0xFF2196F3);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            articleLayout.setPadding(0, config.getPixelInsetTop(false), 0, config.getPixelInsetBottom());
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        // Lollipop and later can color the navigation bar directly; it gets the same value as the
        // tint manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(0xFF2196F3);
        }
        // Runs after the view lookups so the toolbar, drawer toggle and header exist before
        // onPostCreate syncs the toggle.
        initVal();
    }

    private void initView() {
        articleLayout = (LinearLayout)findViewById(R.id.articleLayout);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        listView = (ListView)findViewById(R.id.listView);
    }

    private void initVal() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("独门秘籍");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Opening or closing the drawer invalidates the options menu so onPrepareOptionsMenu runs
        // again for the new drawer state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout, R.string.draw_open, R.string.draw_close) {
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

        LayoutInflater inflater = getLayoutInflater();
        getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because ListView attaches header views itself.
        View view = inflater.inflate(R.layout.head_view, null);
        headIcon = (CircleImageView)view.findViewById(R.id.headIcon);
        nameText = (TextView)view.findViewById(R.id.nameText);
        blood = (TextView)view.findViewById(R.id.blood);

        // Passing false for isSelectable keeps the header from being clicked, so onItemClick never
        // receives position 0.
        listView.addHeaderView(view, null, false);
        AddPager();
        AddMenu();
    }

    /**
     * The order of listFragment sets the page order and pagerTitle follows it, so page 0 is
     * ArticleX, 1 ArticleWay and 2 ArticleArticle; each fragment queries the tag equal to its
     * title here.
     */
    private void AddPager() {
        ArticleArticle articleArticle = new ArticleArticle();
        ArticleWay articleWay = new ArticleWay();
        ArticleX articleX = new ArticleX();
        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(articleX);
        listFragment.add(articleWay);
        listFragment.add(articleArticle);
        List<String> pagerTitle = new ArrayList<>();
        pagerTitle.add("X∞");
        pagerTitle.add("方法");
        pagerTitle.add("文章");
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listFragment, pagerTitle);
        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(myFragmentPagerAdapter);
        TabLayout tabLayout = (TabLayout)findViewById(R.id.sliding_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("X∞"));
        tabLayout.addTab(tabLayout.newTab().setText("方法"));
        tabLayout.addTab(tabLayout.newTab().setText("文章"));
        // Ties tab selection and page swipes together in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void AddMenu() {
        new AddMainMenu(listView, this, 3);
        changeMenu();
    }

    private void changeMenu() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every tap closes the drawer first; positions 3 and 4 have no case, so for them
                // nothing else happens.
                drawerLayout.closeDrawer(listView);
                switch (position) {
                    // Position 1 only finishes, returning to whatever screen lies beneath this
                    // one.
                    case 1:
                        finish();
                        break;
                    // Position 2 swaps this screen for Tasks: the new activity starts and this one
                    // finishes.
                    case 2:
                        Intent tasksIntent = new Intent(Article.this, Tasks.class);
                        startActivity(tasksIntent);
                        finish();
                        break;
                    // Positions 5 to 7 open a screen on top and keep this one alive, so each moves
                    // the checked mark back to position 3, the value also handed to AddMainMenu,
                    // instead of leaving the tapped row marked.
                    case 5:
                        Intent feedIntent = new Intent(Article.this, FeedBack.class);
                        startActivity(feedIntent);
                        overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        listView.setItemChecked(3, true);
                        break;
                    case 6:
                        Intent settingIntent = new Intent(Article.this, Settings.class);
                        startActivity(settingIntent);
                        overridePendingTransition(R.anim.zoomin_fromright, 0);
                        listView.setItemChecked(3, true);
                        break;
                    case 7:
                        startActivity(new Intent(Article.this, Chat.class));
                        overridePendingTransition(R.anim.zoomin_fromright, 0);
                        listView.setItemChecked(3, true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means a name, avatar or login change made in LogIn or UserSetting shows
        // as soon as the user comes back.
        SetUserInfro();
    }

    private void SetUserInfro() {
        //设置头像和用户名
        HeadInfro headInfro = new HeadInfro(this);
        // The literal name StudyMan is not shown; a prompt text takes its place.
        String theName = headInfro.GetName();
        if (theName.equals("StudyMan")) {
            nameText.setText("设置用户名");
        }
        else {
            nameText.setText(theName);
        }
        blood.setText(headInfro.GetBlood());
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        // When logged in, the header opens UserSetting and shows the stored head image. Otherwise it
        // opens LogIn and shows the app icon. The listeners are replaced on every resume.
        if(bmobUser != null) {
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GotoUserPage();
                }
            });
            headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GotoUserPage();
                }
            });
            headInfro.SetHead(headIcon);
        }
        else {
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Article.this, LogIn.class));
                    overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                }
            });
            headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Article.this, LogIn.class));
                    overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                }
            });
            headIcon.setImageResource(R.mipmap.app_icon);
        }
    }

    /**
     * Used by both logged-in header listeners; the drawer is closed first so it is shut when the
     * user returns.
     */
    private void GotoUserPage() {
        drawerLayout.closeDrawer(listView);
        Intent intent = new Intent(Article.this, UserSetting.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin_fromright, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state is restored, so the toggle icon matches the drawer's restored
        // open or closed state.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle re-read the new configuration so its icon stays consistent after a
        // rotation.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns the default result; drawer open and close reach this method only through
        // invalidateOptionsMenu.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action; any other item goes to the toggle, which
        // opens or closes the drawer for the home button.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
