/*
 * Shows the comments for one article and lets the user post new ones. GetComments queries Bmob on
 * a background thread, stores the result in comments and sends message 1, which rebuilds the list
 * through ShowComments. A successful post clears the input and starts GetComments again; a network
 * failure on either path ends as message 0. Posting needs both a Bmob session and a stored UserId.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//  文章的评论：GoodNoteUrl 带着 "articleID" 打开，列出这篇文章的评论，登录后可以发表评论
public class StudyManComment extends AppCompatActivity implements View.OnClickListener {
    /**
     * 0 when the opening Intent has no articleID. It filters the query and tags each new comment.
     */
    private int articleID;
    private LinearLayout commentLayout;
    private ListView commentList;
    private TextView noComment;
    private EditText commentText;
    /**
     * Written by the query callback and read by ShowComments, which must run only after message 1
     * has set it.
     */
    private List<CommentBmob> comments;

    /**
     * Bound to the main thread because the activity is created there, so the list, input and toast
     * updates happen here rather than in the Bmob callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:     //  评论列表
                    ShowComments();
                    break;
                case 2:     //  发表成功，重新载入
                    commentText.setText("");
                    Toast.makeText(StudyManComment.this, "评论成功", Toast.LENGTH_SHORT).show();
                    // Reloads from the cloud instead of adding the new comment locally, so the
                    // list keeps the server's order and limit.
                    new Thread(new GetComments()).start();
                    break;
                case 0:
                    Toast.makeText(StudyManComment.this, "网络不给力..", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_man_comment);
        articleID = getIntent().getIntExtra("articleID", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFF2196F3);
        toolbar.setTitle("评论");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentList = (ListView) findViewById(R.id.commentList);
        noComment = (TextView) findViewById(R.id.noComment);
        commentText = (EditText) findViewById(R.id.commentText);
        TextView sendComment = (TextView) findViewById(R.id.sendComment);
        sendComment.setOnClickListener(this);
        // The first load starts as soon as the views are found.
        new Thread(new GetComments()).start();
    }

    /**
     * Turns each comment into a map with three keys. SimpleAdapter copies the keys into
     * comment_item's text views by matching the from and to arrays by index.
     */
    private void ShowComments() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (CommentBmob commentBmob : comments) {
            Map<String, String> row = new HashMap<>();
            row.put("name", commentBmob.getUserName());
            row.put("comment", commentBmob.getComment());
            row.put("time", commentBmob.getCommentTime());
            rows.add(row);
        }
        commentList.setAdapter(new SimpleAdapter(this, rows, R.layout.comment_item,
                new String[]{"name", "comment", "time"}, new int[]{R.id.commentName, R.id.commentContent, R.id.commentTime}));
        // The placeholder text shows only when the query returned no rows.
        noComment.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only sendComment is registered with this listener, so onClick needs no switch on the id.
        final String text = commentText.getText().toString().trim();
        SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
        final String userID = preferences.getString("UserId", "0");
        // Treated as signed out if either check fails: no Bmob session, or no stored UserId. The
        // snackbar's action opens LogIn.
        if (BmobUser.getCurrentUser(this) == null || userID.equals("0")) {
            Snackbar.make(commentLayout, "还没注册/登录..", Snackbar.LENGTH_LONG)
                    .setAction("注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(StudyManComment.this, LogIn.class));
                            overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        }
                    })
                    .show();
        } else if (text.equals("")) {
            Toast.makeText(this, "写点什么吧", Toast.LENGTH_SHORT).show();
        } else {
            // The name falls back to StudyMan when it is missing, and again below if the stored
            // value is null.
            String name = preferences.getString("UserName", "StudyMan");
            final CommentBmob commentBmob = new CommentBmob();
            commentBmob.setArticleID(articleID);
            commentBmob.setUserID(userID);
            commentBmob.setUserName(name == null ? "StudyMan" : name);
            commentBmob.setComment(text);
            // The timestamp comes from the device's local clock, as text to the minute, not from
            // the server.
            commentBmob.setCommentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            // The save runs on a new thread, and its result reaches the UI only as handler message
            // 2 or 0.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    commentBmob.save(StudyManComment.this, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            handler.sendEmptyMessage(0);
                        }
                    });
                }
            }).start();
        }
    }

    //  新的在前
    private class GetComments implements Runnable {
        @Override
        public void run() {
            BmobQuery<CommentBmob> query = new BmobQuery<>();
            // Fetches only this article's comments, 50 at most.
            query.addWhereEqualTo("articleID", articleID);
            query.order("-createdAt");
            query.setLimit(50);
            query.findObjects(StudyManComment.this, new FindListener<CommentBmob>() {
                @Override
                public void onSuccess(List<CommentBmob> list) {
                    // The list is stored before message 1 is sent, so ShowComments finds it when
                    // the message arrives.
                    comments = list;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError(int i, String s) {
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }
}
