/*
 * Lets the user pick tags from a per-user global tag list stored on a Bmob server, in a fullscreen
 * window 90% of the display wide. SetTags runs the server query on a worker thread, stores the
 * list in allTags, and posts a code to handler, which updates the views. Tapped tags collect in
 * tagGroup2. editTag switches to backLayout, and confirmTag copies tagGroup3's tags into tagGroup.
 * choseTag returns the picked tags with result code 1 and starts CheckNew, which merges them into
 * the user's server record. A userID of "0" skips every server step.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class AllTags extends AppCompatActivity implements TagGroup.OnTagClickListener, View.OnClickListener{
    private TextView noTags, choseTag, editTag, cancelTag, confirmTag;
    private TagGroup tagGroup, tagGroup2, tagGroup3;
    private LinearLayout fontLayout, backLayout;
    /**
     * Set only when the server query finds a record; otherwise it stays null, and CheckNew uses
     * that to choose the base of its merge.
     */
    private List<String> allTags;
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tags);

        // Hides the status bar, and from KitKat on also the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Narrows the window to 90% of the display width, truncated to int; on a 1080-pixel-wide
        // display that is 972.
        layoutParams.width = (int)(display.getWidth() * 0.9);
        getWindow().setAttributes(layoutParams);

        initView();
    }

    private void initView() {
        userID = getIntent().getStringExtra("userID");
        noTags = (TextView) findViewById(R.id.noTags);
        choseTag = (TextView) findViewById(R.id.choseTag);
        editTag = (TextView) findViewById(R.id.editTag);
        tagGroup = (TagGroup) findViewById(R.id.tagGroup);
        tagGroup2 = (TagGroup) findViewById(R.id.tagGroup2);
        tagGroup3 = (TagGroup) findViewById(R.id.tagGroup3);
        cancelTag = (TextView) findViewById(R.id.cancelTag);
        confirmTag = (TextView) findViewById(R.id.confirmTag);
        fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        initVal();
    }

    private void initVal() {
        choseTag.setOnClickListener(this);
        editTag.setOnClickListener(this);
        cancelTag.setOnClickListener(this);
        confirmTag.setOnClickListener(this);
        // A userID of "0" shows a login prompt instead of tags, with no tag click listener and no
        // server query; the four buttons still get their listener.
        if (userID.equals("0")) {
            noTags.setText("请先登录");
            noTags.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.GONE);
            tagGroup.setOnTagClickListener(null);
        } else {
            tagGroup.setOnTagClickListener(this);
            new Thread(new SetTags()).start();
        }
    }

    /**
     * Created on the main thread, so it applies the codes posted by SetTags there: 0 means the
     * query failed, 1 means there are no usable tags, and 2 means allTags is ready to show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    noTags.setVisibility(View.VISIBLE);
                    noTags.setText("网络错误");
                    tagGroup.setVisibility(View.GONE);
                    break;
                case 1:
                    noTags.setVisibility(View.VISIBLE);
                    noTags.setText("暂无全局标签\n通过下方可直接添加全局标签");
                    tagGroup.setVisibility(View.GONE);
                    break;
                case 2:
                    noTags.setVisibility(View.GONE);
                    tagGroup.setVisibility(View.VISIBLE);
                    tagGroup.setTags(allTags);
                    // The edit group gets the same list, so editing begins from the current global
                    // tags.
                    tagGroup3.setTags(allTags);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取服务器上用户全局标签并显示
     */
    private class SetTags implements Runnable {
        @Override
        public void run() {
            BmobQuery<AllTagsBmob> query = new BmobQuery<>();
            query.addWhereEqualTo("userID", userID);
            // Only the first record for this userID is read.
            query.setLimit(1);
            query.findObjects(AllTags.this, new FindListener<AllTagsBmob>() {
                @Override
                public void onSuccess(List<AllTagsBmob> object) {
                    // No record for this user counts as having no tags (code 1).
                    if (object.size() == 0) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        allTags = object.get(0).getAllTags();
                        // An empty list, or one whose first entry is an empty string, also counts
                        // as having no tags and posts code 1.
                        if (allTags.size() > 0) {
                            if (allTags.get(0).equals("")) {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Message message = new Message();
                    // A failed query posts code 0, shown as a network error.
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onTagClick(String s) {
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list that would reject
        // add. A tag that is already chosen only shows a toast, so taps never add duplicates to
        // tagGroup2.
        List<String> chosedTags = new ArrayList<>(Arrays.asList(tagGroup2.getTags()));
        if (chosedTags.contains(s)) {
            Toast.makeText(this, "标签已选择", Toast.LENGTH_SHORT).show();
        } else {
            chosedTags.add(s);
            tagGroup2.setTags(chosedTags);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.choseTag:
                if (!userID.equals("0")) {
                    String[] tags = tagGroup2.getTags();
                    // A result with code 1 and the tags is set only when at least one tag is
                    // chosen; otherwise finish runs with no result set here.
                    if (tags.length > 0) {
                        intent = new Intent();
                        intent.putExtra("tags", tags);
                        setResult(1, intent);
                    }
                    //在全局标签列表不存在的新的自定义标签添加至服务器
                    new Thread(new CheckNew()).start();
                }
                // finish() runs on every path through this case, including the not-logged-in one,
                // while CheckNew may still be running.
                finish();
                break;
            case R.id.editTag:
                backLayout.setVisibility(View.VISIBLE);
                fontLayout.setVisibility(View.GONE);
                break;
            case R.id.confirmTag:
                String[] tags2 = tagGroup3.getTags();
                // Only the displayed list changes here; nothing goes to the server until choseTag
                // starts CheckNew, which merges from tagGroup.
                tagGroup.setTags(tags2);
                // Same empty rule as in SetTags: no tags, or a first entry that is an empty
                // string, shows the empty message.
                if (tags2.length == 0 || tags2[0].equals("")) {
                    noTags.setVisibility(View.VISIBLE);
                    noTags.setText("暂无全局标签\n通过下方可直接添加全局标签");
                    tagGroup.setVisibility(View.GONE);
                } else {
                    noTags.setVisibility(View.GONE);
                    tagGroup.setVisibility(View.VISIBLE);
                }
            // confirmTag has no break and falls through to here, so both buttons go back from the
            // edit view to fontLayout.
            case R.id.cancelTag:
                fontLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 检查自定义标签是否存在于该服务器用户的标签列表
     */
    private class CheckNew implements Runnable {
        @Override
        public void run() {
            BmobQuery<AllTagsBmob> query = new BmobQuery<>();
            query.addWhereEqualTo("userID", userID);
            query.setLimit(1);
            query.findObjects(AllTags.this, new FindListener<AllTagsBmob>() {
                @Override
                public void onSuccess(List<AllTagsBmob> object) {
                    if (object.size() == 0) {
                        // With no record yet, a new one is created that holds just the chosen
                        // tags.
                        AllTagsBmob allTagsBmob = new AllTagsBmob();
                        allTagsBmob.setUserID(userID);
                        List<String> tags1 = Arrays.asList(tagGroup2.getTags());
                        allTagsBmob.setAllTags(tags1);
                        allTagsBmob.save(AllTags.this, new SaveListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                // choseTag calls finish() right after starting this thread, so the
                                // toast uses the application context rather than the activity.
                                Toast.makeText(getApplicationContext(), "标签同步失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // The merge starts from the displayed tagGroup, including any confirmTag
                        // edits, or from the server's list when SetTags got none, and appends chosen
                        // tags not already present, keeping order. For example, [a,b] plus chosen
                        // [b,c] gives [a,b,c].
                        List<String> webTag = new ArrayList<>(allTags != null ? Arrays.asList(tagGroup.getTags()) : object.get(0).getAllTags());
                        String objectID = object.get(0).getObjectId();
                        List<String> tags1 = Arrays.asList(tagGroup2.getTags());
                        for (int i = 0; i < tags1.size(); i++) {
                            if (!webTag.contains(tags1.get(i))) {
                                webTag.add(tags1.get(i));
                            }
                        }
                        // The update goes to the existing record by its objectId and carries the
                        // merged list.
                        AllTagsBmob allTagsBmob = new AllTagsBmob();
                        allTagsBmob.setAllTags(webTag);
                        allTagsBmob.update(AllTags.this, objectID, new UpdateListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.makeText(getApplicationContext(), "标签同步失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued from SetTags so the handler does not touch views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
