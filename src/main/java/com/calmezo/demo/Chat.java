/*
 * Runs a cloud chat room. A background runnable queries the newest 50 ChatBmob messages, stores
 * them in the shared messages field and posts what=1, and the handler rebuilds the list on the
 * main thread. Sending builds a ChatBmob from the text box and the User preferences and saves it
 * off the main thread. A successful save posts what=2, which clears the box and reloads, and any
 * failure posts what=0 for a toast. Messages load on every resume, on pull-to-refresh and after
 * each successful send.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//  聊天室：登录的用户通过云端发消息，下拉刷新看新消息
public class Chat extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout chatLayout;
    private SwipeRefreshLayout chatFresh;
    private ListView chatList;
    private EditText chatText;
    /**
     * Written by the query callback just before it posts what=1 and read only in the handler's
     * case 1, so the list shows whichever result arrived last.
     */
    private List<ChatBmob> messages;

    /**
     * Created on the main thread, so its messages run there and may touch views; the cloud
     * callbacks reach the screen only through what codes 0, 1 and 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, success or failure, stops the refresh spinner, so a pull never leaves
            // it spinning once the cloud answers.
            chatFresh.setRefreshing(false);
            switch (msg.what) {
                case 1:     //  最近的消息，旧的在上
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (ChatBmob chatBmob : messages) {
                        Map<String, String> row = new HashMap<>();
                        row.put("name", chatBmob.getUserName());
                        row.put("content", chatBmob.getChatContent());
                        row.put("time", chatBmob.getChatTime());
                        rows.add(row);
                    }
                    chatList.setAdapter(new SimpleAdapter(Chat.this, rows, R.layout.comment_item,
                            new String[]{"name", "content", "time"}, new int[]{R.id.commentName, R.id.commentContent, R.id.commentTime}));
                    // Scrolls to the last row, which is the newest message because the list runs
                    // from oldest to newest.
                    chatList.setSelection(rows.size() - 1);
                    break;
                case 2:     //  发送成功
                    chatText.setText("");
                    // Reloading after a send shows the new message along with any others posted in
                    // the meantime.
                    new Thread(new GetMessages()).start();
                    break;
                case 0:
                    Toast.makeText(Chat.this, "网络不给力..", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFF2196F3);
        toolbar.setTitle("聊天室");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });
        chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
        chatList = (ListView) findViewById(R.id.chatList);
        chatText = (EditText) findViewById(R.id.chatText);
        TextView sendChat = (TextView) findViewById(R.id.sendChat);
        sendChat.setOnClickListener(this);
        chatFresh = (SwipeRefreshLayout) findViewById(R.id.chatFresh);
        chatFresh.setColorSchemeColors(0xFF66CCCC, 0xFFD35400);
        chatFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new GetMessages()).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new GetMessages()).start();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so a box holding only spaces counts as empty and nothing is sent.
        String text = chatText.getText().toString().trim();
        SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
        String userID = preferences.getString("UserId", "0");
        // Two checks must both pass: a signed-in Bmob user and a stored UserId other than the
        // default "0". Otherwise a Snackbar offers LogIn and nothing is saved.
        if (BmobUser.getCurrentUser(this) == null || userID.equals("0")) {
            Snackbar.make(chatLayout, "还没注册/登录..", Snackbar.LENGTH_LONG)
                    .setAction("注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Chat.this, LogIn.class));
                            overridePendingTransition(R.anim.zoomin_fromcenter, 0);
                        }
                    })
                    .show();
        } else if (!text.equals("")) {
            String name = preferences.getString("UserName", "StudyMan");
            final ChatBmob chatBmob = new ChatBmob();
            chatBmob.setUserID(userID);
            chatBmob.setUserName(name == null ? "StudyMan" : name);
            chatBmob.setChatContent(text);
            // The time is display text in month-day hour:minute form with no year; ordering uses
            // the cloud's createdAt, not this string.
            chatBmob.setChatTime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // chatBmob is final so that the anonymous runnable can capture it.
                    chatBmob.save(Chat.this, new SaveListener() {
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

    //  取最新的50条，再按时间先后排
    private class GetMessages implements Runnable {
        @Override
        public void run() {
            BmobQuery<ChatBmob> query = new BmobQuery<>();
            // The minus sign sorts descending, so the limit keeps the newest 50: with 60 messages
            // the query returns the 60th down to the 11th.
            query.order("-createdAt");
            query.setLimit(50);
            query.findObjects(Chat.this, new FindListener<ChatBmob>() {
                @Override
                public void onSuccess(List<ChatBmob> list) {
                    // Reversing puts them oldest first, here the 11th to the 60th, so the newest
                    // sits at the bottom as in a chat.
                    Collections.reverse(list);
                    messages = list;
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
