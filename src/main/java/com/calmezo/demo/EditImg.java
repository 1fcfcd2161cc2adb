/*
 * Lets the user draw over the image file named by the url extra and saves the result back over
 * that same file. onCreate starts a background decode scaled close to the screen size. The
 * main-thread handler first receives the bitmap (what 0) and hands it to the DrawImg view, and
 * later receives the save outcome: 1 closes the activity, 2 leaves it open. Menu items switch
 * between pens and the eraser or start saving on another thread, and the back key or the toolbar's
 * up button asks before discarding edits.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.steamcrafted.loadtoast.LoadToast;

public class EditImg extends AppCompatActivity {
    /**
     * 编辑图片用的activity(涂鸦)
     */
    private DrawImg drawImg;
    private Toolbar toolbar;
    private String url;
    private Bitmap bitmap;
    private LinearLayout editLayout;
    private AlertDialog alertDialog;
    private LoadToast loadToast;

    /**
     * Runs on the main thread, and both worker runnables report here because the view and the
     * toast must be updated there. loadToast exists for cases 1 and 2, since those only follow a
     * save, which creates it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The decode thread sets the bitmap field before sending this message.
                    drawImg.setImageBitmap(bitmap);
                    drawImg.GetBitmap(bitmap);
                    break;
                case 1://保存成功
                    loadToast.success();
                    finish();
                    overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
                    //关闭该Activity
                    break;
                case 2://保存不成功
                    loadToast.error();
                    break;
            }
        }
    };

    /**
     * The back key only opens a confirmation dialog; the activity is finished by that dialog's
     * confirm button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击回退键的处理
        // The toolbar's up button calls this with a null event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//当是回退键时
            View reallyDelete = LayoutInflater.from(this).inflate(R.layout.activity_delete_note, null); //初始化界面
            AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
            deleteBuilder.setView(reallyDelete); //弹出一个对话框
            // Kept in a field so that both button listeners can dismiss it.
            alertDialog = deleteBuilder.show();

            TextView deleteText = (TextView) reallyDelete.findViewById(R.id.deleteText);
            deleteText.setText("放弃编辑？");
            TextView deleteConfirm = (TextView) reallyDelete.findViewById(R.id.deleteConfirm);
            deleteConfirm.setText("放弃");
            TextView deleteCancel = (TextView) reallyDelete.findViewById(R.id.deleteCancel);

            deleteCancel.setOnClickListener(new View.OnClickListener() {//取消点击事件监听器
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            deleteConfirm.setOnClickListener(new View.OnClickListener() {//确定放弃点击事件监听器
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    finish();
                    // Uses the same exit animation as a successful save.
                    overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
                }
            });
        }
        // Returns false for every key, including back, without calling the superclass.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_img);

        editLayout = (LinearLayout) findViewById(R.id.editLayout);

        //用于全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The navigation bar colour is set only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(Color.TRANSPARENT);//设置导航栏颜色，用于全屏

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("涂鸦");
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//用于返回
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//返回按钮点击事件
            @Override
            public void onClick(View view) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        Intent intent = getIntent();
        // The same path is read to load the image and overwritten when saving.
        url = intent.getStringExtra("url");
        drawImg = (DrawImg) findViewById(R.id.drawImg);

        // Decoding runs off the main thread; the view receives the bitmap when message 0 arrives.
        Thread thread = new Thread(new getNoteImg());
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//创建菜单
        getMenuInflater().inflate(R.menu.menu_edit_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//处理菜单点击的事件
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // finishDraw(false) runs on the main thread before the save thread asks the view
                // for its bitmap.
                drawImg.finishDraw(false);
                loadToast = new LoadToast(this);
                loadToast.setText("正在储存..");
                loadToast.setTranslationY(100);
                loadToast.show();
                new Thread(new SaveImg()).start();
                break;
            case R.id.action_pen_black:
                toolbar.setBackgroundColor(0xFF343434);
                // Each pen item tints the toolbar to match and passes 0 together with 1, 2 or 3 to
                // cleanPaint, for the black, blue and red items as the snackbars name them; the
                // eraser passes 1 with 0.
                drawImg.cleanPaint(0, 1);
                Snackbar.make(editLayout, "黑笔", Snackbar.LENGTH_SHORT)
                        .show();
                break;
            case R.id.action_pen_blue:
                toolbar.setBackgroundColor(0xFF2980B9);
                drawImg.cleanPaint(0, 2);
                Snackbar.make(editLayout, "蓝笔", Snackbar.LENGTH_SHORT)
                        .show();
                break;
            case R.id.action_pen_red:
                toolbar.setBackgroundColor(0xFFC0392B);
                drawImg.cleanPaint(0, 3);
                Snackbar.make(editLayout, "红笔", Snackbar.LENGTH_SHORT)
                        .show();
                break;
            case R.id.action_eraser:
                toolbar.setBackgroundColor(0xFFBDC3C7);
                drawImg.cleanPaint(1, 0);
                Snackbar.make(editLayout, "橡皮", Snackbar.LENGTH_SHORT)
                        .show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's bitmap as the activity is destroyed; System.gc only requests a
        // collection.
        drawImg.recycleBitmap();
        System.gc();
    }

    /**
     * Decodes url at a size close to the screen, falling back to the app icon when the file cannot
     * be decoded or memory runs out.
     */
    private class getNoteImg implements Runnable {
        @Override
        public void run() {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();//获得屏幕宽度
            int screenHeight = windowManager.getDefaultDisplay().getHeight();//获得屏幕高度

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只是解码图片的边界
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are allocated.
            BitmapFactory.decodeFile(url, options);

            // The sample size is the larger of the two integer ratios. For example, a 3000x4000
            // image on a 1080x1920 screen gives 3000/1080 = 2 and 4000/1920 = 2, so it decodes at
            // 1500x2000. An image smaller than the screen gives 0, which BitmapFactory treats as
            // 1, meaning full size.
            if (options.outWidth / screenWidth > options.outHeight / screenHeight)
                options.inSampleSize = options.outWidth / screenWidth;
            else
                options.inSampleSize = options.outHeight / screenHeight;//设置缩放比例

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;//释放
            options.inInputShareable = true;

            try {
                bitmap = BitmapFactory.decodeFile(url, options);
            } catch (OutOfMemoryError outOfMemoryError) {
            }
            // Catching OutOfMemoryError leaves bitmap null, so a missing or undecodable file and
            // an out-of-memory decode both end with the app icon shown.
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);

            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);//向handler发送信息，绘制图片
        }
    }

    /**
     * Writes the view's drawing to disk off the main thread and reports 1 or 2 to the handler.
     */
    private class SaveImg implements Runnable {
        @Override
        public void run() {
            Bitmap bitmap = drawImg.saveBitmap();
            // Writes the edited image beside the source file and then moves it over the file at url,
            // so a failed compress leaves the source as it was. PNG ignores the quality value 100.
            File photoFile = new File(url);
            File editFile = new File(url + ".edit");
            FileOutputStream fileOutputStream;
            Message message = new Message();
            try {
                fileOutputStream = new FileOutputStream(editFile);
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed close still reports success; a failed compress or move reports 2.
                message.what = saved && editFile.renameTo(photoFile) ? 1 : 2;
                editFile.delete(); //移动成功后它已不在；失败时删掉写了一半的文件
            } catch (FileNotFoundException e) {
                message.what = 2;
                e.printStackTrace();
            }
            // Sent on both paths through the try, so the toast leaves its loading state whether
            // the save worked or not.
            handler.sendMessage(message);
        }
    }
}
