package com.calmezo.demo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 复习提醒的闹钟到点（ChoseNoteAlert设定）：发一条通知，点开进入该科目的错题列表
 */
public class AlertBoard extends BroadcastReceiver {
    private static final String CHANNEL = "noteAlert";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        String theClass = intent.getStringExtra("theClass");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "复习提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent noteIntent = new Intent(context, NoteDetail.class);
        noteIntent.putExtra("class", theClass);
        noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, theClass.hashCode(), noteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(theClass)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true);
        //每个科目一条通知
        manager.notify(theClass.hashCode(), builder.build());
    }
}
