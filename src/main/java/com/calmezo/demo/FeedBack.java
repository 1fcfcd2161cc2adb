/*
 * Collects feedback text and hands it to an email app. On send it rejects empty or blank text with
 * a toast. Otherwise it opens a mail compose screen with a fixed subject and the text as the body,
 * then closes itself.
 */
package com.calmezo.demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

//  意见反馈：写下反馈，像设置页的"吐槽"一样用邮件发出
public class FeedBack extends AppCompatActivity implements View.OnClickListener {
    private EditText feedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFF2196F3);
        toolbar.setTitle("意见反馈");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });
        feedText = (EditText) findViewById(R.id.feedText);
        TextView sendFeed = (TextView) findViewById(R.id.sendFeed);
        sendFeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming means that text made only of spaces or newlines counts as empty.
        String text = feedText.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(this, "写点什么吧", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_SENDTO with a mailto address lets only email apps answer, rather than any app
        // that can share text.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:feedback@mail.example"));
        data.putExtra(Intent.EXTRA_SUBJECT, "吐槽");
        data.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(data);
        // Closed right after the launch, so pressing back from the mail app returns past this form
        // and the typed text is not kept.
        finish();
    }
}
