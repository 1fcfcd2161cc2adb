/*
 * Starts the app process: opens the local database before any screen runs, registers
 * DownloadBroadcast for the "AboutDownload" action at runtime, and starts UpLoadService with
 * start=1 and the stored UserId when the Settings value alwaysBackup is 1 and a Bmob user is
 * signed in.
 */
package com.calmezo.demo;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.bmob.v3.BmobUser;

//  程序入口：先打开数据库，UseDatabase的静态方法从任何页面进入都能用
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UseDatabase.getInstance(this);
        //  下载结果的通知：Android 8 起隐式广播到不了清单里的接收器，所以在这里注册
        IntentFilter filter = new IntentFilter("AboutDownload");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must say whether other apps may send to it;
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            registerReceiver(new DownloadBroadcast(), filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new DownloadBroadcast(), filter);
        }
        //  设置了“总是备份”且已登录，则启动时备份
        if (getSharedPreferences("Settings", MODE_PRIVATE).getInt("alwaysBackup", 0) == 1
                && BmobUser.getCurrentUser(this) != null) {
            Intent upload = new Intent(this, UpLoadService.class);
            upload.putExtra("start", 1);
            // UserId falls back to "0" when none is stored.
            upload.putExtra("UserId", getSharedPreferences("User", MODE_PRIVATE).getString("UserId", "0"));
            startService(upload);
        }
    }
}
