/*
 * Works out the time left until a date written as yyyy-MM-dd, read as midnight at the start of
 * that day in the default time zone, for one list row. getLastTime maps the whole days left to a
 * level from 0 to 5. getTime starts a thread that once a second formats the time left in its
 * largest fitting unit and posts it to a main-thread handler, which writes it into the row's two
 * text views. The shared runTime flag ends the loop once the date has passed, or when the row no
 * longer shows this position or has left the window.
 */
package com.calmezo.demo;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//用于计算复习倒计时
public class CountTime {
    private TextView countTime, countUnit;
    private String futureTime, unit;
    private int position;
    /**
     * volatile so that changes made on the main thread by the handler or getLastTime are seen by
     * the counting thread.
     */
    private volatile boolean runTime = true;

    public CountTime(String futureTime, TextView countTime, TextView countUnit, int position){
        this.futureTime = futureTime;
        this.countTime = countTime;
        this.countUnit = countUnit;
        this.position = position;
    }

    public void getTime(){
        new Thread(new CountTimeThread()).start();
    }

    //根据剩余天数获得等级
    public int getLastTime(){
        int level = 0;
        Date futureDate = null;
        String futureTime = this.futureTime + " 00:00:00";
        //确定日期的格式化
        SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            futureDate = ddf.parse(futureTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long endTime = futureDate.getTime();
        long systemTime = System.currentTimeMillis();
        long cutTime = 0;
        if(endTime > systemTime)
            cutTime = endTime - systemTime;// 时间差值也就是毫秒差值
        // Whole days left, truncated: 2 days 23 hours gives 2 and level 2; under a day gives level
        // 1; a date already passed leaves cutTime 0 and gives level 0.
        int lastDays = (int) (cutTime / 1000) / 86400;
        if (lastDays < 1){
            if(cutTime == 0) {
                level = 0;
                // Also clears runTime, so a counting thread started later on this object exits at
                // once.
                runTime = false;
            }
            else
                level = 1;
        }
        else if (lastDays >= 1 && lastDays < 3)
            level = 2;
        else if (lastDays >= 3 && lastDays < 5)
            level = 3;
        else if (lastDays >= 5 && lastDays < 7)
            level = 4;
        else
            level = 5;
        return level;
    }

    private class CountTimeThread implements Runnable{
        @Override
        public void run() {
            Date futureDate = null;
            long cutTime = 0;
            String theFutureTime = futureTime + " 00:00:00";
            SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Ticks once a second until the target passes, getLastTime clears runTime, or the
            // handler does once the row shows another position or has left the window.
            while (runTime) {
                try {
                    futureDate = ddf.parse(theFutureTime);
                    long endTime = futureDate.getTime();
                    long systemTime = System.currentTimeMillis();
                    if (endTime > systemTime) {
                        cutTime = endTime - systemTime;
                        // Splits the seconds left into days, hours, minutes and seconds; for
                        // example, 90,061 s gives 1, 1, 1 and 1. Only one figure is shown: days if
                        // any, else hours, else minutes, so under a minute shows 0 minutes.
                        int lastTime = (int) (cutTime / 1000);
                        int lastDays = lastTime / 86400;
                        int lastHours = (lastTime - lastDays*86400) / 3600;
                        int lastMins = (lastTime - lastDays * 86400 - lastHours * 3600) / 60;
                        int lastSeconds = lastTime - lastDays * 86400 - lastHours * 3600 - lastMins * 60;
                        String finnalTime = "";
                        if(lastDays > 0){
                            finnalTime += lastDays + "";
                            unit = "天";
                        }
                        else {
                            if(lastHours >= 1) {
                                finnalTime += lastHours + "";
                                unit = "小时";
                            }
                            else{
                                finnalTime += lastMins + "";
                                unit = "分钟";
                            }
                        }
                        Message message = new Message();
                        message.what = 11;
                        message.obj = finnalTime;
                        // Message 11 carries only the number; the unit travels through the shared
                        // unit field.
                        handler.sendMessage(message);
                        Thread.sleep(1000);
                    }
                    else
                        runTime = false;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == 11){
                // List rows are recycled; once this view is bound to another position the tag
                // differs, or once the row has left the screen's window, the update is skipped and
                // the thread stops.
                int theId = (int)countTime.getTag();
                if(theId == position && countTime.getWindowToken() != null) {
                    String theCountTime = (String) msg.obj;
                    countTime.setText(theCountTime);
                    countUnit.setText(unit);
                }
                else
                    runTime = false;
            }
            super.handleMessage(msg);
        }
    };
}
