/*
 * Hosts the search screen: a SearchView above a ViewPager with three tabbed pages, SearchTags,
 * SearchResult and SearchResultFinish. A submitted query or a tag picked in SearchTags moves the
 * pager to page 1, and SearchResult then searches and passes the tag on to SearchResultFinish.
 * Once any search has run, loadSearch makes each scroll onto or selection of page 1 push the
 * current tag to SearchResultFinish again. The status bar is tinted on KitKat and later and the
 * window runs full screen before that. A "search" extra in the intent is submitted as a query once
 * the view is ready.
 */
package com.calmezo.demo;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SearchView;

import cn.bmob.v3.BmobUser;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class SearchPager extends AppCompatActivity implements SearchTags.OnTagSelectedListener, ViewPager.OnPageChangeListener {
    private SearchView search;
    private SearchTags searchTags;
    private SearchResult searchResult;
    private SearchResultFinish searchResultFinish;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    /**
     * Stays "0" unless a Bmob user is logged in and a stored ID is found.
     */
    private String userID = "0";
    /**
     * Turns true on the first query or tag and never resets, so page-change refreshes only start
     * after a search.
     */
    private boolean loadSearch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pager);
        // Runs before the status bar setup because that code pads searchLayout.
        initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //设置状态栏和底部导航栏颜色
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // The same colour is used for both the status bar and the navigation bar.
            tintManager.setTintColor(0xFF2196F3);

            //获得状态栏高度
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // With a translucent status bar the content would draw under the system bars, so the
            // layout is padded by the status bar height at the top and the navigation bar inset at
            // the bottom; false leaves the action bar height out.
            int statusBarHeight = config.getPixelInsetTop(false);//状态栏高度

            //设置界面占满屏幕
            searchLayout.setPadding(0, statusBarHeight, 0, config.getPixelInsetBottom());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        }
        // Runs after the window setup; it builds the toolbar, the pages and the listeners.
        initValue();
    }

    private void initView(){
        search = (SearchView) findViewById(R.id.search);
        searchLayout = (LinearLayout)findViewById(R.id.searchLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

    }

    private void initValue(){
        // The stored ID is read only when Bmob reports a logged-in user.
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        if (bmobUser != null){
            SharedPreferences sharedPreferences=getSharedPreferences("User", MODE_PRIVATE);
            userID = sharedPreferences.getString("UserId", "0");
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("搜索");
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The back arrow closes the screen with its own exit animation.
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });

        List<Fragment> listFragment = new ArrayList<>();
        searchTags = new SearchTags();
        searchResult = new SearchResult();
        searchResultFinish = new SearchResultFinish();
        // The same bundle becomes the arguments of all three pages, so each page reads the same
        // userID.
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);
        searchTags.setArguments(bundle);
        searchResult.setArguments(bundle);
        searchResultFinish.setArguments(bundle);
        listFragment.add(searchTags);
        listFragment.add(searchResult);
        listFragment.add(searchResultFinish);

        // Titles are listed in the same order as the fragments, one per page.
        List<String> pagerTitle = new ArrayList<>();
        pagerTitle.add("标签与历史");
        pagerTitle.add("正在复习");
        pagerTitle.add("已经完成");

        MyFragmentPagerAdapter myFragmentPagerAdapter= new MyFragmentPagerAdapter(getSupportFragmentManager(),listFragment,pagerTitle);
        viewPager.setAdapter(myFragmentPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("标签与历史"));
        tabLayout.addTab(tabLayout.newTab().setText("正在复习"));
        tabLayout.addTab(tabLayout.newTab().setText("已经完成"));
        // The first colour is for unselected tabs and the second for the selected tab.
        tabLayout.setTabTextColors(0xFF3498DB, 0xFF216897);
        tabLayout.setupWithViewPager(viewPager);

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadSearch = true;
                viewPager.setCurrentItem(1, true);
                // getTheTag works with SearchResult's views, so that page's view must already
                // exist when this runs.
                searchResult.getTheTag(query, searchResultFinish);
                searchTags.GetSearchString(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        viewPager.setOnPageChangeListener(this);
        // NoteDetail的搜索框传来的关键字，页面建好后照样搜索
        final String query = getIntent().getStringExtra("search");
        // The query is posted rather than set directly, so it is submitted only after the view is
        // attached, and the true flag sends it through onQueryTextSubmit.
        if (query != null) {
            search.post(new Runnable() {
                public void run() {
                    search.setQuery(query, true);
                }
            });
        }

    }
    @Override
    public void onTagSelectedListener(String tag) {
        loadSearch = true;
        viewPager.setCurrentItem(1, true);
        searchResult.getTheTag(tag, searchResultFinish);
        search.setQueryHint(tag);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This fires repeatedly during a scroll, and each call only makes SearchResult send its
        // current tag to SearchResultFinish again.
        if (loadSearch && position == 1) {
            searchResult.onResume();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Covers selecting page 1 through a tab or setCurrentItem as well as by swiping.
        if (loadSearch && position == 1){
            searchResult.onResume();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
