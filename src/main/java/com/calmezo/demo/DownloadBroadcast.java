/*
 * Turns the result code in the "download" extra into a notification: 0 started, 1 finished, 2
 * stopped, 3 nothing to fetch, 4 failed.
 */
package com.calmezo.demo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int which;
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setTicker("StudyMan");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.app_icon);
        // The pattern alternates off and on durations in milliseconds, starting with a delay of 0.
        builder.setVibrate(new long[]{0,50,100,150});
        // A missing extra gives -1, which sets no title or text.
        which = intent.getIntExtra("download", -1);
        switch (which) {
            case 0:
                builder.setContentTitle("开始下载数据");
                builder.setContentText("请耐心等待..");
                break;
            case 1:
                builder.setContentTitle("下载已完成");
                builder.setContentText("可以继续愉快的玩耍啦");
                break;
            case 2:
                builder.setContentTitle("下载已停止");
                builder.setContentText("下次开启下载后会继续进行");
                break;
            case 3:
                builder.setContentTitle("别闹。。=_=");
                builder.setContentText("并没有什么可以下载啊喂。。");
                break;
            case 4:
                builder.setContentTitle("下载失败");
                builder.setContentText("艾玛失败了。。下次再试试吧");
                break;
            default:break;
        }
        Notification notification = builder.getNotification();
        // The code doubles as the notification ID, so a repeated code replaces its own earlier
        // notification. Different codes appear side by side, so the start notice with ID 0 stays
        // next to the finish notice with ID 1.
        manager.notify(which, notification);
    }
}
