/*
 * Shows the notes of one subject and manages that subject. The subject name arrives in the "class"
 * extra and its color in "color". Both style the bars and toolbar and later flow into the note
 * query, the opened notes and the add-note screen. On each onResume, CreateList starts a thread
 * that calls SetInfro, which posts the query and list setup to handler and then starts another
 * thread whose cardClickEvent posts the add-note listener setup to handler. The menu opens search,
 * settings, a subject editor whose result renames and recolors this screen, and a dialog that
 * deletes the subject together with its notes.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class NoteDetail extends AppCompatActivity{

    private DataBase dataBase;
    private SwipeListView swipeListView;
    private SwipeListViewAdapter adapter;
    private SQLiteDatabase rSQLiteDatabase;
    private Cursor cursor;
    private String theClass;
    private Toolbar toolbar;
    private RelativeLayout rLayout;
    private SystemBarTintManager tintManager;
    private ImageButton addNewNote;
    private Vibrator vibrator;
    /**
     * Created with the activity on the main thread, so every post to it from the worker threads
     * runs UI work there.
     */
    private Handler handler = new Handler();
    /**
     * No delay, then 50 ms of vibration; the repeat index of -1 passed to vibrate plays it once.
     */
    private long[] pattern = {0,50}; //气泡点击震动属性
    private RelativeLayout noInfro;
    /**
     * Starts from the "color" extra, or 0xFF00C0DA when that extra is absent, and is replaced when
     * the subject editor returns a new color.
     */
    private int theColor;
    private AlertDialog alertDialog;
    /**
     * Set from the first visible row when a note is opened and restored after the next rebuild.
     */
    private int listPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        Intent intent = getIntent();
        theClass = intent.getStringExtra("class"); //获取传来的Class
        theColor = intent.getIntExtra("color", 0xFF00C0DA); //获取传来的color
        rLayout = (RelativeLayout)findViewById(R.id.rLayout);
        // From KitKat on, the status bar is made translucent and tinted with the subject color,
        // and the root layout is padded by the bar insets so content does not sit under the bars.
        // Older versions go fullscreen instead. tintManager exists only on the first path.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this); //透明通知栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(theColor); //设置通知栏背景
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // getPixelInsetTop(false) leaves out the action bar height, since the toolbar is part
            // of this layout.
            rLayout.setPadding(0,config.getPixelInsetTop(false),0,config.getPixelInsetBottom());
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //沉浸式效果
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("错题本");
        toolbar.setSubtitle(theClass);
        toolbar.setBackgroundColor(theColor);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition must follow finish directly to replace the exit
                // animation.
                finish();
                overridePendingTransition(R.anim.zoomin_from_center,R.anim.zoomout_turnright);
            }
        });
        addNewNote = (ImageButton)findViewById(R.id.addNewNote);
        swipeListView = (SwipeListView)findViewById(R.id.swipeListView);
        dataBase = new DataBase(this);
        noInfro = (RelativeLayout)findViewById(R.id.noInfro);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_detail, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search); //actionBar中的搜索框
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint("搜索错题原因");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() { //SearchView监听
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The typed query goes to SearchPager under "search"; nothing is filtered on this
                // screen.
                Intent intent = new Intent(NoteDetail.this, SearchPager.class);
                intent.putExtra("search",query);
                startActivity(intent);
                // Returning false lets SearchView run its default submit handling after
                // SearchPager is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false; //关闭实时查询，按了enter才查询
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_settings:
                Intent settingIntent = new Intent(this, Settings.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.zoomin_fromright, R.anim.zoomout_toleft);
                break;
            case R.id.action_classSettings:
                // AddNewClass gets reClass=1 plus the current name and color; request code 1 is
                // what onActivityResult matches.
                Intent reClass = new Intent(this, AddNewClass.class);
                reClass.putExtra("reClass",1);
                reClass.putExtra("className",theClass);
                reClass.putExtra("classColor",theColor);
                startActivityForResult(reClass, 1);
                overridePendingTransition(R.anim.zoomin_fromcenter,0);
                break;
            case R.id.action_classDelete:
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(NoteDetail.this);
                deleteBuilder.setMessage("删除科目 " + theClass + "\n此科目下的笔记将同时删除");
                deleteBuilder.setTitle("确认删除?");
                // The delete action is on the negative button and cancel on the positive one;
                // alertDialog is set by show() before either can be clicked.
                deleteBuilder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the class row whose className matches, then the notes tagged
                        // with that name. The count query means the note delete only runs when at
                        // least one note exists. finish then leaves this screen, since its subject
                        // is gone.
                        SQLiteDatabase wSQLiteDatabase = dataBase.getWritableDatabase();
                        SQLiteDatabase rSQLiteDatabase = dataBase.getReadableDatabase();
                        wSQLiteDatabase.delete("class", "className=?", new String[]{theClass});
                        Cursor cursor = rSQLiteDatabase.query("note", null, "tag=?", new String[]{theClass}, null, null, null);
                        if(cursor.getCount()!=0){
                            wSQLiteDatabase.delete("note", "tag=?", new String[]{theClass});
                        }
                        cursor.close();
                        alertDialog.dismiss();
                        finish();
                    }
                });
                deleteBuilder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = deleteBuilder.show();
                break;
        }

        // Every case also falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // rSQLiteDatabase is assigned before cursor in SetInfro, so it is non-null here whenever
        // cursor is.
        if(cursor!=null) {
            cursor.close();
            rSQLiteDatabase.close();
            dataBase.close();
        }
    }

    /**
     * Only request 1 with result 1 and non-null data is applied, and a missing color extra keeps
     * the current color. Because onActivityResult runs before onResume, the rebuild that follows
     * already queries with the new name and passes the new color on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&resultCode==1&&data!=null){
            String newClassName = data.getStringExtra("className");
            int newClassColor = data.getIntExtra("classColor",theColor);
            theColor = newClassColor;
            theClass = newClassName;
            // tintManager only exists on KitKat and up, hence the same version check as in
            // onCreate.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                tintManager.setTintColor(newClassColor);}
            toolbar.setSubtitle(newClassName);
            toolbar.setBackgroundColor(newClassColor);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        CreateList();
    }

    /**
     * The thread only forwards to SetInfro, which posts everything to handler, so the list work
     * still runs on the main thread.
     */
    private void CreateList(){ //创建List
        new Thread(){
            @Override
            public void run(){
                SetInfro();
            }
        }.start();
    }

    private void SetInfro(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                rSQLiteDatabase = dataBase.getReadableDatabase();
                // Highest _noteId comes first. The cursor stays open for the adapter and for the
                // front-view clicks below, until the next resume replaces it.
                if(cursor!=null) cursor.close();
                cursor = rSQLiteDatabase.query("note",new String[]{"content","pic","time","tag","roundTime","_noteId"}, "tag=?",
                        new String[]{theClass}, null, null, "_noteId DESC",null);
                // The adapter receives the open database along with the cursor.
                adapter = new SwipeListViewAdapter(NoteDetail.this,swipeListView,cursor,rSQLiteDatabase);
                swipeListView.setAdapter(adapter);
                // With no notes, the database and cursor are closed right away and the empty view
                // is shown; the swipe listener is not set on this path.
                if(cursor.getCount()==0){
                    noInfro.setVisibility(View.VISIBLE);
                    rSQLiteDatabase.close();
                    cursor.close();
                }else{
                    noInfro.setVisibility(View.GONE);
                    swipeListView.setSelection(listPosition);
                    swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
                        public void onListChanged(){ //List改变，删除item时触发事件
                            super.onListChanged();
                            swipeListView.closeOpenedItems(); //关闭已经打开的item
                        }
                        // Moves the shared cursor to the clicked row to read its _noteId, which
                        // Note receives together with the current color.
                        public void onClickFrontView(int position){
                            cursor.moveToPosition(position);
                            int noteId = cursor.getInt(cursor.getColumnIndex("_noteId"));
                            // Build.VERSION.SDK is the API level as a string, so version>5 lets
                            // the slide transition run only from API 6 upwards.
                            int version = Integer.valueOf(Build.VERSION.SDK); //Android系统版本判定
                            Intent noteDetail = new Intent(NoteDetail.this, Note.class);
                            noteDetail.putExtra("noteId",noteId);
                            noteDetail.putExtra("noteColor",theColor);
                            listPosition = swipeListView.getFirstVisiblePosition(); //点击时获取List position
                            startActivity(noteDetail);
                            if(version>5){
                                overridePendingTransition(R.anim.zoomin_fromright, R.anim.zoomout_toleft);
                            }
                        }
                    });
                }
                // Started after the list setup on every rebuild; each new click listener replaces
                // the one set on the previous resume.
                new Thread(){
                    public void run(){
                        cardClickEvent();
                    }
                }.start();
            }
        });
    }

    /**
     * Posts to handler so the listener is set on the main thread even though this is called from a
     * worker thread.
     */
    private void cardClickEvent(){ //添加错题
        handler.post(new Runnable() {
            public void run(){
                addNewNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrator.vibrate(pattern,-1);
                        // theClass is read at click time, so a renamed subject is passed under its
                        // new name.
                        Intent choseIntent = new Intent(NoteDetail.this,ChoseMethod.class);
                        choseIntent.putExtra("hasClass",theClass); //传递当前科目
                        startActivity(choseIntent);
                    }
                });
            }
        });
    }

}
