/*
 * Shows a web page of study notes in a WebView and lets a signed-in user mark the page being
 * viewed as loved, stored as a UsersLove record in Bmob. Following a link records the URL and, for
 * a signed-in user, starts a thread that looks up an existing record; clicking the heart starts a
 * thread that saves or deletes one. Both threads report to the handler by message code, and only
 * the handler changes nowLoved and the heart icon. A spinner dialog tracks page loading, and a
 * background layout replaces the WebView after a load error.
 */
package com.calmezo.demo;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class GoodNoteDetail extends AppCompatActivity implements View.OnClickListener{
    private String url;
    private String urlTitle;
    /**
     * URL of the page most recently reached through a link; the love lookup, save and delete all
     * match on it together with userID.
     */
    private String urlNow;
    /**
     * userEmail and userID are read from the User preferences when a signed-in user follows a
     * link, with "0" when a key is absent.
     */
    private String userEmail;
    private String userID;
    private ProgressDialog progressDialog;
    private WebView webView;
    private Toolbar toolbar;
    private RelativeLayout webLayout;
    private LinearLayout bgLayout;
    private ImageButton loveWebNote;
    private SharedPreferences preferences;
    private LoadToast loadToast;
    /**
     * True when the current page is shown as loved; changed only by the handler after a server
     * reply.
     */
    private boolean nowLoved=false;
    /**
     * Object id of the matching UsersLove record, filled by the lookup in InitializeLove or
     * SaveLoveNote.
     */
    private String userLoveId;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * codes 1 and 2 come from SaveLoveNote, 3 and 22 from InitializeLove.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Code 1 is a finished save or delete, so the loved state flips to its
                    // opposite; a delete that found no record also lands here and shows the page
                    // as not loved.
                    loadToast.success();
                    if (!nowLoved){
                        nowLoved=true;
                        loveWebNote.setImageResource(R.mipmap.love_red_36);
                    }else{
                        nowLoved=false;
                        loveWebNote.setImageResource(R.mipmap.love_white_36);
                    }
                    break;
                case 22:
                    // The lookup failed, so the page is shown as not loved.
                    nowLoved=false;
                    loveWebNote.setImageResource(R.mipmap.love_white_36);
                    loveWebNote.setOnClickListener(GoodNoteDetail.this);
                    break;
                case 2:
                    // Code 2 is a failed save, delete or lookup before a delete; nowLoved stays as
                    // it was, and the snackbar reports no network whatever the error.
                    Snackbar.make(webLayout,"没有网络连接",Snackbar.LENGTH_SHORT).show();
                    loadToast.error();
                    break;
                case 3:
                    loveWebNote.setOnClickListener(GoodNoteDetail.this);
                    // msg.obj holds the number of matching records, boxed in InitializeLove; with
                    // the query limit of 1 it is 0 or 1.
                    int count=(int)msg.obj;
                    if (count!=0){
                        nowLoved=true;
                        loveWebNote.setImageResource(R.mipmap.love_red_36);
                    }else{
                        nowLoved=false;
                        loveWebNote.setImageResource(R.mipmap.love_white_36);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_note_detail);
        toolbar=(Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("独门秘籍");
        toolbar.setLogo(R.mipmap.menu_secret);
        // The same ARGB colour tints the system bars below.
        toolbar.setBackgroundColor(Color.argb(0xff,0xd3,0x54,0x00));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.zoomin_from_center,R.anim.zoomout_turnright);
                finish();
            }
        });
        webLayout=(RelativeLayout)findViewById(R.id.webLayout);
        /*
        *  适用于 Android 4.4 之后的版本
        * */
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
            SystemBarTintManager tintManager=new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.argb(0xff,0xd3,0x54,0x00));
            SystemBarTintManager.SystemBarConfig config=tintManager.getConfig();
            webLayout.setPadding(0,config.getPixelInsetTop(false),0,config.getPixelInsetBottom());
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        bgLayout=(LinearLayout)findViewById(R.id.bgLayout);
        loveWebNote=(ImageButton)findViewById(R.id.loveWebNote);
        loveWebNote.setOnClickListener(this);

        // The start page is loaded directly rather than through shouldOverrideUrlLoading, so
        // urlNow stays null and no love lookup runs until a link is followed.
        url="http://a.example/studyman_way.html";
        webView=(WebView)findViewById(R.id.webView);
        webView.loadUrl(url);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许 WebView 使用 JavaScript
        // Any progress below 100 opens or updates the spinner, and 100 closes it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Kept as the title saved with a new love record.
                urlTitle=title;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress==100){
                    CloseDialog();
                }
                else{
                    OpenDialog(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Following a link hides the error background in case a previous load failed.
                bgLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if (isNetworkConnected(GoodNoteDetail.this)){
                    // The link is loaded here while online; offline, only the snackbar is shown.
                    view.loadUrl(url);
                    // The three index pages never get a heart; any other page is a note that can
                    // be loved.
                    if ((url.equals("http://a.example/studyman_study.html"))||(url.equals("http://a.example/studyman_way.html"))||(url.equals("http://a.example/studyman_article.html"))){
                        loveWebNote.setVisibility(View.GONE);
                    }else{
                        loveWebNote.setVisibility(View.VISIBLE);
                        urlNow=url;
                        BmobUser bmobUser=BmobUser.getCurrentUser(GoodNoteDetail.this);
                        if (bmobUser!=null){
                            loveWebNote.setVisibility(View.VISIBLE);
                            preferences=getSharedPreferences("User",MODE_PRIVATE);
                            userEmail=preferences.getString("UserEmail","0");
                            userID=preferences.getString("UserId","0");
                            // The lookup reports code 3 or 22; until it does, nowLoved and the
                            // icon still show whatever the previous page left.
                            new Thread(new InitializeLove()).start();
                        }else{
                            loveWebNote.setVisibility(View.GONE);
                        }
                    }

                }else{
                    Snackbar.make(webLayout,"没有网络连接",Snackbar.LENGTH_SHORT).show();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error swaps the WebView for the background layout until a reload or a
                // followed link swaps them back.
                bgLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
    }
    /*
    *   进度条函数
    * */
    private void OpenDialog(int newProgress) {
        // The dialog is created on the first progress below 100 and reused for later updates until
        // CloseDialog nulls it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(newProgress);
            progressDialog.setMessage("正在加载...");
            progressDialog.show();
        } else {
            progressDialog.setProgress(newProgress);
        }
    }
    private void CloseDialog() {
        if (progressDialog != null) {
            // Nulling the field makes the next page load create a fresh dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //覆盖手机返回按键
        if((keyCode == KeyEvent.KEYCODE_BACK)){
            // Back steps through the WebView history first and leaves the activity only when there
            // is none, with the same transition as the toolbar arrow.
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                overridePendingTransition(R.anim.zoomin_from_center,R.anim.zoomout_turnright);
                finish();
            }
        }
        // False is returned for every key, including back.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_good_note_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_refresh:
                // Hides the error background, as following a link does; a failed reload shows it again.
                bgLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                break;
            case R.id.action_settings:
                startActivity(new Intent(GoodNoteDetail.this,Settings.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /*
    *   检查网络连接
    * */
    public boolean isNetworkConnected(Context context){
        // Returns false when context is null or there is no active network; otherwise reports
        // whether the active network is available.
        if (context!=null){
            ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
            if (networkInfo!=null){
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
    /*
    * 喜欢好的内容
    * */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loveWebNote:
                // The heart spins once around its X axis on every click, even when offline.
                ObjectAnimator animator=ObjectAnimator.ofFloat(loveWebNote,"rotationX",0.0f, 360.0f);
                animator.setDuration(400);
                animator.setInterpolator(new BounceInterpolator());
                animator.start();
                if (isNetworkConnected(GoodNoteDetail.this)){
                    // A new LoadToast is made per click, and the handler later calls success or
                    // error on the latest one.
                    loadToast=new LoadToast(GoodNoteDetail.this);
                    loadToast.setTranslationY(100);
                    // The text names the action SaveLoveNote will pick from nowLoved: save when
                    // not loved, delete when loved.
                    if (!nowLoved){
                        loadToast.setText("正在储存..");
                    }else{
                        loadToast.setText("正在删除..");
                    }
                    loadToast.show();
                    new Thread(new SaveLoveNote()).start();
                }else{
                    Snackbar.make(webLayout,"没有网络连接",Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private class SaveLoveNote implements Runnable{
        @Override
        public void run() {
            // nowLoved is read when the thread runs: a loved page has its record found by userID
            // and urlNow and deleted, an unloved page gets a new record.
            if (nowLoved){
                BmobQuery<UsersLove> usersLoveBmobQuery=new BmobQuery<UsersLove>();
                usersLoveBmobQuery.addWhereEqualTo("userID",userID);
                usersLoveBmobQuery.addWhereEqualTo("userUrl",urlNow);
                usersLoveBmobQuery.setLimit(1);
                usersLoveBmobQuery.findObjects(GoodNoteDetail.this, new FindListener<UsersLove>() {
                    @Override
                    public void onSuccess(List<UsersLove> object) {
                        if (object.size() != 0) {
                        // With the limit of 1 the loop keeps the id of the single match.
                        for (UsersLove usersLove : object) {
                            userLoveId = usersLove.getObjectId();
                        }
                        // A new object carrying only the found id is used to delete the record by
                        // that id.
                        UsersLove usersLove = new UsersLove();
                        usersLove.setObjectId(userLoveId);
                        usersLove.delete(GoodNoteDetail.this, new DeleteListener() {
                            @Override
                            public void onSuccess() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        });
                    }else{
                        // No record left to delete: the note is already not loved.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                });
            }else{
                UsersLove usersLove=new UsersLove();
                usersLove.setUserEmail(userEmail);
                usersLove.setUserID(userID);
                usersLove.setUserTitle(urlTitle);
                usersLove.setUserUrl(urlNow);
                // A URL too short to hold a tag after "studyman_" (index 26) is saved without one.
                String lastOne=urlNow.length()>26?urlNow.substring(26,27):"";
                String tagName=null;
                // length is the expected size of the tag word, chosen by its first letter: "w"
                // gives 3, "s" gives 5, "a" gives 7, anything else 0.
                int length=0;
                switch(lastOne){
                    case "w":
                        length=3;
                        break;
                    case "s":
                        length=5;
                        break;
                    case "a":
                        length=7;
                        break;
                    default:
                        break;
                }
                // For example, text from index 26 starting "study" gives tag "study" and tagName
                // 错题, while text starting "sample" also picks length 5 but gives "sampl", which
                // matches nothing; a URL shorter than 26 plus length gives an empty tag.
                String tag=urlNow.length()>=26+length?urlNow.substring(26,26+length):"";
                switch(tag){
                    case "study":
                        tagName="错题";
                        break;
                    case "way":
                        tagName="方法";
                        break;
                    case "article":
                        tagName="文章";
                        break;
                    default:
                        break;
                }
                /*
                *   设置 usersLove 的 tag 属性，即，方法/文章/错题
                * */
                if (tagName!=null){
                    usersLove.setUserTag(tagName);
                }
                // Code 1 flips the heart to loved; code 2 leaves it as it was.
                usersLove.save(GoodNoteDetail.this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        Message message=new Message();
                        message.what=1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }
    /*
    *   初始化时查看用户是否已经喜欢过这条 Note
    * */
    private class InitializeLove implements Runnable{
        @Override
        public void run() {
            // Looks up at most one record for this user and page; a reply sends its size as code
            // 3, and an error sends code 22.
            BmobQuery<UsersLove> usersLoveBmobQuery=new BmobQuery<UsersLove>();
            usersLoveBmobQuery.addWhereEqualTo("userID",userID);
            usersLoveBmobQuery.addWhereEqualTo("userUrl",urlNow);
            usersLoveBmobQuery.setLimit(1);
            usersLoveBmobQuery.findObjects(GoodNoteDetail.this, new FindListener<UsersLove>() {
                @Override
                public void onSuccess(List<UsersLove> object) {
                    if (object.size()!=0){
                        for (UsersLove usersLove:object){
                            // The id is stored in userLoveId, which SaveLoveNote overwrites with
                            // its own lookup before deleting.
                            userLoveId=usersLove.getObjectId();
                        }
                    }
                    Message message=new Message();
                    message.what=3;
                    message.obj=object.size();
                    handler.sendMessage(message);
                }

                @Override
                public void onError(int code, String msg) {
                    Message message=new Message();
                    message.what=22;
                    handler.sendMessage(message);
                }
            });
        }
    }
}
