/*
 * Fills a home-screen banner. Worker threads read the newest article and the newest flagged banner
 * image from the Bmob backend, and, when asked, seed the local subject table once. The backend
 * listeners store the article fields and post the image URL to a Handler. The Handler sets the
 * summary text, makes that text open GoodNoteUrl with the article's URL, title, number and tag,
 * and loads the image with Glide. Any failure or empty result shows a fixed greeting instead.
 */
package com.calmezo.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;

import java.util.List;

public class HeadBanner {
    private TextView bloooood;
    private ImageView bannerImg;
    private Context context;
    /**
     * These article fields are filled by SetBanner's first query and read later by the click
     * listener set for message 1.
     */
    private int articleID;
    private String articleUrl;
    private String articleTitle;
    private String articleSummary;
    private String articleTag;

    /**
     * Both threads start at once; the subject seeding runs only when setNum is 1, and the banner
     * fetch always runs.
     */
    public HeadBanner(Context context, TextView blood, ImageView banner, int setNum) {
        this.context = context;
        this.bloooood = blood;
        this.bannerImg = banner;
        if (setNum == 1)
            new Thread(new SetCustom()).start();
        new Thread(new SetBanner()).start();
    }

    // Inserts the default school subjects once, when the "free" setting is on
    private class SetCustom implements Runnable {
        @Override
        public void run() {
            SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // Subjects are inserted only when the "free" setting is 1 and the "hasBaseClass" flag
            // is still 0; the flag is then set to 1, so later runs skip this block.
            if (settings.getInt("free", 0) == 1) {
                SharedPreferences hasClass = context.getSharedPreferences("hasClass", Context.MODE_PRIVATE);
                int k = hasClass.getInt("hasBaseClass", 0);
                if (k == 0) {
                    DataBase dataBase = new DataBase(context);
                    SQLiteDatabase db = dataBase.getWritableDatabase();
                    // One ContentValues is reused: each put overwrites the same two keys, so each
                    // insert adds a single subject row, nine in all, sharing one colour.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("className", "数学");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "语文");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "英语");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "物理");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "化学");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "生物");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "政治");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "历史");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    contentValues.put("className", "地理");
                    contentValues.put("classColor", 0xFF2196F3);
                    db.insert("class", null, contentValues);
                    SharedPreferences.Editor editor = hasClass.edit();
                    editor.putInt("hasBaseClass", 1);
                    editor.apply();
                    db.close();
                    dataBase.close();
                }
            }
        }

    }

    private class SetBanner implements Runnable{
        @Override
        public void run() {
            // Fetches the article with the highest articleID. An empty result takes the failed
            // query's path (message 0).
            BmobQuery<TtBmob> tMax = new BmobQuery<>();
            tMax.setLimit(1);
            tMax.order("-articleID");
            tMax.findObjects(context, new FindListener<TtBmob>() {
                @Override
                public void onSuccess(List<TtBmob> list) {
                    if (list.isEmpty()) {
                        onError(0, null);
                        return;
                    }
                    TtBmob tt = list.get(0);
                    articleUrl = tt.getArticleUrl();
                    articleTitle = tt.getArticleTiele();
                    articleSummary = tt.getArticleSummary();
                    articleID = tt.getArticleID();
                    articleTag = tt.getArticleTag();
                    // The second query picks the flagged banner with the highest bannerID. It
                    // starts only after an article was found, so message 1 always has the article
                    // fields set.
                    BmobQuery<ClassBanner> ban = new BmobQuery<>();
                    ban.addWhereEqualTo("isBanner", 1);
                    ban.order("-bannerID");
                    ban.setLimit(1);
                    ban.findObjects(context, new FindListener<ClassBanner>() {
                        @Override
                        public void onSuccess(List<ClassBanner> list) {
                            if (list.isEmpty()) {
                                onError(0, null);
                                return;
                            }
                            ClassBanner b = list.get(0);
                            String bannerUrl = b.getBannerUrl();
                            // Message 1 carries only the image URL; the text comes from the fields
                            // stored above.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = bannerUrl;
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

                @Override
                public void onError(int i, String s) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that constructs the HeadBanner, so view changes run there
     * rather than in the backend callbacks.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // The fallback sets no click listener, so tapping the text does nothing unless
                    // an earlier message 1 set one.
                    bloooood.setText("Hey Mr.Tiny.\nYour dream is so BIG.");
                    break;
                case 1:
                    bloooood.setText(articleSummary);
                    bloooood.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same extras keys that GoodNoteUrl.onCreate reads on its
                            // non-push path.
                            Intent urlIntent = new Intent(context, GoodNoteUrl.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("BloodUrl", articleUrl);
                            bundle.putString("Blood", articleTitle);
                            bundle.putInt("articleID", articleID);
                            bundle.putString("articleTag", articleTag);
                            urlIntent.putExtras(bundle);
                            context.startActivity(urlIntent);
                        }
                    });
                    // The sky image shows until the banner image has loaded.
                    Glide.with(context)
                            .load((String)msg.obj)
                            .placeholder(R.mipmap.sky)
                            .crossFade()
                            .into(bannerImg);
                    break;
                default:
                    break;
            }
        }
    };
}
