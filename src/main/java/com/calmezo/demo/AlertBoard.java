/*
 * Reads the note text and subject from the alarm intent, turns the Settings flags into sound and
 * vibration defaults, and posts a notification that opens NoteDetail for that subject. On Android
 * 8 and later, a channel matching that flag combination is created first. The subject's hashCode
 * serves as both the PendingIntent request code and the notification id.
 */
package com.calmezo.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
        //设置里的提醒时响铃、提醒时振动
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Any value other than 1 turns the option off, and a missing key counts as on.
        boolean ring = settings.getInt("openRing", 1) == 1;
        boolean vibrate = settings.getInt("openVibrate", 1) == 1;
        // For example, ring on with vibrate off gives DEFAULT_SOUND alone, and both off gives 0.
        int defaults = (ring ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        //Android 8起响铃振动由渠道决定，每种组合一个渠道
        String channel = CHANNEL + defaults;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, "复习提醒", NotificationManager.IMPORTANCE_DEFAULT);
            if (!ring) {
                notificationChannel.setSound(null, null);
            }
            notificationChannel.enableVibration(vibrate);
            // Creating a channel that already exists leaves its sound and vibration unchanged,
            // which is why each combination uses its own id.
            manager.createNotificationChannel(notificationChannel);
        }
        Intent noteIntent = new Intent(context, NoteDetail.class);
        noteIntent.putExtra("class", theClass);
        noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // theClass must be non-null or hashCode throws; a later alert for the same subject
        // replaces the earlier intent extras and notification.
        PendingIntent pi = PendingIntent.getActivity(context, theClass.hashCode(), noteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(theClass)
                .setContentText(content)
                .setContentIntent(pi)
                .setDefaults(defaults)
                .setAutoCancel(true);
        //每个科目一条通知
        manager.notify(theClass.hashCode(), builder.build());
    }
}
