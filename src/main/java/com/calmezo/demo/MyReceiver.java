/*
 * Turns a tapped JPush notification into an activity launch, handing the notification's alert text
 * and a "from" value of 0 to GoodNoteUrl; other broadcast actions are ignored.
 */
package com.calmezo.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 用户点开推送通知：通知的文字交给 GoodNoteUrl 解析出文章
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent urlIntent = new Intent(context, GoodNoteUrl.class);
            urlIntent.putExtra("from", 0);
            urlIntent.putExtra("content", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK or the launch fails.
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(urlIntent);
        }
    }
}
