package com.calmezo.demo;

import android.app.Application;

//  程序入口：先打开数据库，UseDatabase的静态方法从任何页面进入都能用
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        UseDatabase.getInstance(this);
    }
}
