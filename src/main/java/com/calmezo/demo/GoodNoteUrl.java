/*
 * Shows one study article in a full-screen WebView and lets a signed-in user love, comment on or
 * share it. onCreate takes the URL, title, tag and article number either from a push message's
 * text or from intent extras, then initView and initValue wire up the views and the WebView. On
 * each onResume, while the option bar is still shown, worker threads query the Bmob backend for
 * the user's love record and for the comment and love counts. Their replies come back as messages
 * to one Handler, which updates the views. Taps on the heart only change local flags, and the
 * change is saved or deleted on the server when the screen is left through onKeyDown.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import java.io.File;
import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

public class GoodNoteUrl extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout bgLayout;
    private TextView aName;
    private TextView commentNum;
    private TextView loveNum;
    private LinearLayout optionLayout;
    private RelativeLayout webLayout;
    private WebView webView;
    private ImageView love;
    private LoadToast loadToast;
    /**
     * Cleared once the WebView follows a link away from the starting article URL; from then on
     * onResume no longer refreshes the love state and counts.
     */
    private boolean optionVisivle = true;
    /**
     * Love state as shown to the user; each tap on the heart flips it.
     */
    private boolean stillLove;
    /**
     * Love state as last read from the server; onKeyDown compares it with stillLove to decide
     * whether to save, delete or do nothing.
     */
    private boolean nowLoved = false;
    private int articleID;
    /**
     * Comment count from the first query in SetNum, held here until the love count arrives and
     * message 4 shows both.
     */
    private int cNum;
    private String userEmail;
    /**
     * "0" stands for no signed-in user; it stays so until CheckIfLove finds one, and love taps are
     * refused while it holds.
     */
    private String userID = "0";
    /**
     * Object id of this user's love record for the page, found by InitializeLove and used by
     * DeleteLove.
     */
    private String userLoveId;

    /**
     * Creates and shows the loading toast only when none exists; the field is never cleared, so
     * after the first page load later progress updates do not show it again.
     */
    private void OpenDialog() {
        if (loadToast == null) {
            loadToast = new LoadToast(this);
            loadToast.setText("正在加载..");
            loadToast.setTranslationY(100);
            loadToast.show();
        }
    }

    /**
     * Marks the loading toast as finished, if one was ever created.
     */
    private void CloseDialog() {
        if (loadToast != null)
            loadToast.success();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_note_url);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(0xFF2196F3);
        Intent urlIntent = getIntent();
        // A missing extra defaults to 1, which takes the extras path below.
        int from = urlIntent.getIntExtra("from", 1);
        String url, title, aTag;
        if (from == 0) {
            // Opened from a push message: tag, article number and title are parsed from its text
            String content = urlIntent.getStringExtra("content");
            // The tag is the text from just after the first "【" up to index 3, the article number
            // is the text from index 6 up to the first "】", and the title is everything after that
            // "】"; parseInt throws if the number text is not an integer.
            aTag = content.substring(content.indexOf("【") + 1, 3);
            title = content.substring(content.indexOf("】") + 1);
            String tmpID = content.substring(6, content.indexOf("】"));
            this.articleID = Integer.parseInt(tmpID);
            // Each known tag picks a page family on the notes site and appends the article number;
            // an unknown tag falls back to the site root.
            switch (aTag) {
                case "错题":
                    url = "http://notes.example/studyman_study" + tmpID + ".html";
                    break;
                case "文章":
                    url = "http://notes.example/studyman_article" + tmpID + ".html";
                    break;
                case "方法":
                    url = "http://notes.example/studyman_way" + tmpID + ".html";
                    break;
                case "X∞":
                    url = "http://notes.example/studyman_xxx" + tmpID + ".html";
                    break;
                default:
                    url = "http://notes.example";
                    break;
            }
        } else {
            Bundle bundle = urlIntent.getExtras();
            url = bundle.getString("BloodUrl");
            title = bundle.getString("Blood");
            this.articleID = bundle.getInt("articleID");
            aTag = bundle.getString("articleTag");
        }
        initView(title, aTag, url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sync the love state with the server only when it changed while viewing
            if (isNetworkConnected(this)) {
                // nowLoved true with stillLove false means the user removed a saved love, so the
                // record is deleted; nowLoved false with stillLove true saves a new record.
                if (nowLoved) {
                    if (!stillLove)
                        new Thread(new DeleteLove()).start();
                }
                else {
                    if (stillLove)
                        new Thread(new SaveLove()).start();
                }
            }
            // Finishing does not wait for the save or delete; those complete through their
            // listeners after the screen is gone.
            finish();
        }
        return false;
    }

    private void initView(String title, String aTag, String url) {
        this.aName = (TextView) findViewById(R.id.aName);
        this.aName.setText(title);
        // The tag is kept on the title view and the starting URL on the WebView, and SaveLove,
        // InitializeLove and the share action read them back from there.
        this.aName.setTag(aTag);
        this.love = (ImageView) findViewById(R.id.love);
        this.loveNum = (TextView) findViewById(R.id.loveNum);
        this.commentNum = (TextView) findViewById(R.id.commentNum);
        ImageView comment1 = (ImageView) findViewById(R.id.comment);
        comment1.setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        this.love.setOnClickListener(this);
        this.webLayout = (RelativeLayout) findViewById(R.id.webLayout);
        this.bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
        this.optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        this.webView = (WebView) findViewById(R.id.webView);
        this.webView.loadUrl(url);
        // The tag keeps the starting URL even after navigation, so shouldOverrideUrlLoading can
        // tell when the user has left the article.
        this.webView.setTag(url);

        initValue();
    }

    private void initValue(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow goes through the back-key path, so a love change is synced here
        // too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        this.webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the one passed in, and it is the text that
                // SaveLove later stores.
                aName.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; only 100 closes the toast, and any earlier value
                // calls OpenDialog, which does nothing after the first load.
                if (newProgress == 100)
                    CloseDialog();
                else
                    OpenDialog();
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both views are shown again in case an earlier load error hid them.
                optionLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                if (isNetworkConnected(GoodNoteUrl.this))
                    view.loadUrl(url);
                else
                    Snackbar.make(webLayout, "没有网络连接", Snackbar.LENGTH_SHORT).show();
                // Any URL other than the starting one hides the love/comment/share bar for good,
                // since nothing sets optionVisivle back to true.
                if (!url.equals(webView.getTag())) {
                    optionLayout.setVisibility(View.GONE);
                    optionVisivle = false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error, the background layout replaces the page and the option bar.
                bgLayout.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });
    }

    private void initVal(){
        // Skipped once the user has navigated away from the article, so the counts and love state
        // are not fetched for other pages.
        if (optionVisivle) {
            CheckIfLove();
            new Thread(new SetNum()).start();
        }
    }

    private void CheckIfLove(){
        // With a signed-in Bmob user, the email and id are read from the "User" preferences (a
        // missing entry reads as "0") and the love lookup starts; without one, the id is reset to
        // "0", which blocks love taps.
        BmobUser bmobUser = BmobUser.getCurrentUser(this);
        if (bmobUser != null) {
            SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
            this.userEmail = preferences.getString("UserEmail", "0");
            this.userID = preferences.getString("UserId", "0");
            new Thread(new InitializeLove()).start();
        } else {
            this.userID = "0";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts and love state are fetched again, for
        // example after coming back from the login screen.
        initVal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies, so backend callbacks that arrive after destroy do not touch this
        // screen's views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a love record from the current title text, the starting URL, the tag and the article
     * number, then saves it; both outcomes are ignored.
     */
    private class SaveLove implements Runnable{
        @Override
        public void run() {
            UsersLove usersLove = new UsersLove();
            usersLove.setUserEmail(userEmail);
            usersLove.setUserID(userID);
            usersLove.setUserTitle(aName.getText().toString());
            usersLove.setUserUrl((String)webView.getTag());
            usersLove.setUserTag((String)aName.getTag());
            usersLove.setArticleID(articleID);
            usersLove.save(GoodNoteUrl.this, new SaveListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }

    /**
     * Deletes the record found by InitializeLove by its object id; the outcome is ignored.
     */
    private class DeleteLove implements Runnable{
        @Override
        public void run() {
            UsersLove usersLove = new UsersLove();
            usersLove.setObjectId(userLoveId);
            usersLove.delete(GoodNoteUrl.this, new DeleteListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }

    /**
     * Chains two counts for this article: comments, kept in cNum, then loves, sent as message 4. A
     * failure in either sends message 0, which leaves the love count text unchanged.
     */
    private class SetNum implements Runnable{
        @Override
        public void run() {
            BmobQuery<CommentBmob> query = new BmobQuery<>();
            query.addWhereEqualTo("articleID", articleID);
            query.count(GoodNoteUrl.this, CommentBmob.class, new CountListener() {
                @Override
                public void onSuccess(int count) {
                    cNum = count;
                    BmobQuery<UsersLove> query = new BmobQuery<>();
                    query.addWhereEqualTo("articleID", articleID);
                    query.count(GoodNoteUrl.this, UsersLove.class, new CountListener() {
                        @Override
                        public void onSuccess(int count) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = count;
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
     * Looks for at most one love record by this user for this page URL. Message 3 carries the list
     * size (0 or 1), the record's id is kept for a later delete, and an error sends message 22.
     */
    private class InitializeLove implements Runnable {
        @Override
        public void run() {
            BmobQuery<UsersLove> query = new BmobQuery<>();
            query.addWhereEqualTo("userID", userID);
            query.addWhereEqualTo("userUrl", webView.getTag());
            query.setLimit(1);
            query.findObjects(GoodNoteUrl.this, new FindListener<UsersLove>() {
                @Override
                public void onSuccess(List<UsersLove> list) {
                    if (list.size() != 0) {
                        for (UsersLove usersLove : list) {
                            userLoveId = usersLove.getObjectId();
                        }
                    }
                    Message message = new Message();
                    message.what = 3;
                    message.obj = list.size();
                    handler.sendMessage(message);
                }

                @Override
                public void onError(int i, String s) {
                    Message message = new Message();
                    message.what = 22;
                    handler.sendMessage(message);
                }
            });
        }
    }
    /**
     * Created without a looper argument on the thread that builds the activity, so every view
     * update from the backend replies runs on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    commentNum.setText("null");
                    break;
                case 3:
                    int sum = (int)msg.obj;
                    // A love change not yet sent (the flags differ) stays while the server still
                    // holds the state it was made against; it is sent on leaving.
                    if (stillLove != nowLoved && nowLoved == (sum != 0))
                        break;
                    // Example: a server count of 1 with no pending change sets both flags true and
                    // shows the red heart; a count of 0 sets both false and shows the white one.
                    if (sum != 0){
                        nowLoved = true;
                        stillLove = true;
                        love.setImageResource(R.mipmap.love_red_36);
                    }else{
                        nowLoved = false;
                        stillLove = false;
                        love.setImageResource(R.mipmap.love_white_36);
                    }
                    break;
                case 4:
                    // Example: 3 comments and a server love count of 5 show 3 and 5, or 6 if the
                    // user has loved without sending yet (stillLove true, nowLoved false), or 4 in
                    // the opposite case.
                    commentNum.setText("" + cNum);
                    // The server count does not hold a change not yet sent, so it is added here.
                    loveNum.setText("" + ((int)msg.obj + (stillLove == nowLoved ? 0 : stillLove ? 1 : -1)));
                    break;
                case 22:
                    // A failed lookup leaves a change not yet sent as it is.
                    if (stillLove != nowLoved)
                        break;
                    // With no pending change, a failed lookup shows the heart as not loved.
                    nowLoved = false;
                    stillLove = false;
                    love.setImageResource(R.mipmap.love_white_36);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only for a non-null context whose active network reports itself available; no
     * active network gives false.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.love:
                // Only a signed-in user (id other than "0") may toggle. Each tap flips stillLove
                // and moves the shown count by one, and nothing reaches the server until the
                // screen is left. The count text must parse as an integer, or parseInt throws.
                if (!userID.equals("0"))
                    if (stillLove) {
                        stillLove = false;
                        love.setImageResource(R.mipmap.love_white_36);
                        int LoveNum = Integer.parseInt(loveNum.getText().toString()) - 1;
                        loveNum.setText("" + LoveNum);
                    } else {
                        stillLove = true;
                        love.setImageResource(R.mipmap.love_red_36);
                        int LoveNum = Integer.parseInt(loveNum.getText().toString()) + 1;
                        loveNum.setText("" + LoveNum);
                    }
                else {
                    // Otherwise, a snackbar offers to open the login screen.
                    Snackbar.make(webLayout, "还没注册/登录..", Snackbar.LENGTH_LONG)
                            .setAction("注册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(GoodNoteUrl.this, LogIn.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                                }
                            })
                            .show();
                }
                break;
            case R.id.comment:
                Intent commentIntent = new Intent(this, StudyManComment.class);
                commentIntent.putExtra("articleID", articleID);
                startActivity(commentIntent);
                overridePendingTransition(R.anim.zoomin_fromright, 0);
                // Opening the comments also closes this screen through the back path, which syncs
                // any love change first.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.share:
                Toast.makeText(this, "正在加载分享链接...", Toast.LENGTH_SHORT).show();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the starting article URL from the WebView tag, not a page navigated to
                // later.
                sendIntent.putExtra(Intent.EXTRA_TEXT, (String)webView.getTag());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "分享文章链接至"));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_good_note_url, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_refresh:
                webView.reload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks dir recursively and counts the files and folders it removes. Each child is deleted
     * when its lastModified time, in milliseconds since the epoch, is below numDays, so the
     * argument acts as a cutoff time. A folder's contents are handled before the folder itself, so
     * it can be empty when its own delete is tried. A null or non-directory dir gives 0, and any
     * exception stops the walk with the count reached so far.
     */
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
}
