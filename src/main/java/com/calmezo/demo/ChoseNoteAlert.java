/*
 * Lets the user turn a review reminder for one subject on or off, pick its time of day and set a
 * repeat interval in days. It saves the choice in the alertName table and schedules or cancels a
 * matching AlarmManager broadcast to AlertBoard. onCreate reads the subject from the launching
 * intent, derives a per-subject request code, wires the views and preloads any stored reminder for
 * that subject. The switches and text views fill pickTimeHour, pickTimeMinute, alertTime and
 * alertRound. Confirm then inserts, updates or deletes the row, depending on whether one existed
 * at load time, and returns hasAlert and the chosen values to the caller.
 */
package com.calmezo.demo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class ChoseNoteAlert extends AppCompatActivity implements View.OnClickListener {
    private TextView alertTextView, repeatTextView;
    private Switch alertSwitch, repeatSwitch;
    private RelativeLayout repeatLayout;
    private TextView alertConfirm, alertCancel;

    private String[] repeat;
    /**
     * Hour and minute used to schedule the alarm; they are overwritten by the stored time, by the
     * current time when the picker opens, and by the picked time.
     */
    private int pickTimeHour = 0, pickTimeMinute = 0;
    private int alertChecked = 0;//用来判断闹钟开关
    private int usedAlertChecked = 0;//用来判断数据库中是否存在
    /**
     * Repeat interval in days, where 0 means no repeat; SetAlert multiplies it into the alarm
     * interval.
     */
    private int alertRound;
    private String theClass, alertTime;
    /**
     * Request code for the PendingIntent, one per subject, so each subject's alarm is replaced or
     * cancelled without touching the others.
     */
    private int ALERT_FLAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_note_alert);
        //尺寸适应
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sizes the dialog-style window to 90% of the display width; for example, a 1080 px
        // display gives 972 px.
        p.width = (int)(d.getWidth() * 0.9);
        getWindow().setAttributes(p);

        Intent getIntent = getIntent();
        theClass = getIntent.getStringExtra("theClass");
        // Each of the nine known subject names gets its own code from 1 to 9, and any other name
        // falls back to the shared code 0.
        switch (theClass) {
            case "数学":
                ALERT_FLAG = 1;
                break;
            case "语文":
                ALERT_FLAG = 2;
                break;
            case "英语":
                ALERT_FLAG = 3;
                break;
            case "政治":
                ALERT_FLAG = 4;
                break;
            case "历史":
                ALERT_FLAG = 5;
                break;
            case "地理":
                ALERT_FLAG = 6;
                break;
            case "物理":
                ALERT_FLAG = 7;
                break;
            case "化学":
                ALERT_FLAG = 8;
                break;
            case "生物":
                ALERT_FLAG = 9;
                break;
            default:
                ALERT_FLAG = 0;
                break;
        }

        // Views must be found before listeners are attached and fields are filled; SetClick runs
        // after SetInfro, so checking the switches while loading stored data fires no listener and
        // opens no picker.
        initView();
        initVal();
        SetInfro();
        SetClick();
    }

    private void initView(){
        alertTextView = (TextView) findViewById(R.id.alertTextView);
        repeatTextView = (TextView) findViewById(R.id.repeatTextView);
        alertSwitch = (Switch) findViewById(R.id.alertSwitch);
        repeatSwitch = (Switch) findViewById(R.id.repeatSwitch);
        repeatLayout = (RelativeLayout) findViewById(R.id.repeatLayout);
        alertConfirm = (TextView) findViewById(R.id.alertConfirm);
        alertCancel = (TextView) findViewById(R.id.alertCancel);
    }
    private void initVal(){
        alertTextView.setOnClickListener(this);
        repeatTextView.setOnClickListener(this);
        alertCancel.setOnClickListener(this);
        alertConfirm.setOnClickListener(this);
        // Labels for the repeat dialog; the chosen index i becomes i+1 days in RepeatAlert.
        repeat = getResources().getStringArray(R.array.repeat);
    }

    //根据数据库情况填入已有数据
    private void SetInfro(){
        // Reads the rows of the alertName table whose alertClass equals this subject; only the
        // first row is used.
        Cursor c = UseDatabase.getDataWhere("alertName", "alertClass", theClass, null);
        if (c.getCount() != 0){
            // Both flags are set: the reminder starts switched on, and confirm will update the row
            // instead of inserting one.
            usedAlertChecked = alertChecked = 1;
            c.moveToFirst();
            alertSwitch.setChecked(true);
            alertTime = c.getString(c.getColumnIndex("alertTime"));
            alertTextView.setText(alertTime);
            //只改重复时闹钟仍按已存的时间（没选时间时存的是空）
            if (alertTime != null) {
                // The time is parsed back from the form TimeAlert writes without zero padding; for
                // example, "7:5" gives hour 7 and minute 5.
                pickTimeHour = Integer.parseInt(alertTime.split(":")[0]);
                pickTimeMinute = Integer.parseInt(alertTime.split(":")[1]);
            }
            //初始化时显示repeat和switch控件
            repeatLayout.setVisibility(View.VISIBLE);
            // The stored interval is loaded even when it is 0, so confirming without changes
            // writes back the same value.
            alertRound = c.getInt(c.getColumnIndex("alertRepeat"));
            //为0说明不用重复
            if(alertRound != 0){
                repeatSwitch.setChecked(true);
                repeatTextView.setText(alertRound + "天/次");
            }
        }
        c.close();
    }

    private void SetClick(){
        alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on always opens the time picker; switching off only hides the repeat
                // row and clears alertChecked, leaving alertTime and alertRound as they were for
                // confirm to ignore.
                if(isChecked){
                    alertChecked = 1;
                    repeatLayout.setVisibility(View.VISIBLE);
                    TimeAlert();
                }
                else {
                    repeatLayout.setVisibility(View.GONE);
                    alertChecked = 0;
                }
            }
        });

        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking repeat resets alertRound, so confirm stores and sets no repeat.
                if(isChecked)
                    RepeatAlert();
                else
                    alertRound = 0;
            }
        });
    }

    /**
     * Sets the hour and minute to the current time before showing the picker, so a picker
     * dismissed without a choice leaves the current time of day as the scheduled time.
     */
    private void TimeAlert(){
        Calendar calendar = Calendar.getInstance();
        pickTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickTimeMinute = calendar.get(Calendar.MINUTE);
        // The final true shows a 24-hour clock, matching the HOUR_OF_DAY values used everywhere
        // else.
        TimePickerDialog dialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        pickTimeHour = hourOfDay;
                        pickTimeMinute = minute;
                        // The time is stored unpadded; for example, 9 and 5 give "9:5", which
                        // SetInfro splits on ':' when the screen opens again.
                        alertTime = pickTimeHour + ":"+ pickTimeMinute;
                        alertTextView.setText(alertTime);
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        );
        dialog.show(getFragmentManager(), "timePicker");
    }

    //设置闹钟自动推送复习复习的频率，频率单位为天
    private void RepeatAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 is only preselected, so alertRound changes only when an item is tapped; tapping
        // index 2 gives 3 days.
        builder.setSingleChoiceItems(repeat, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertRound = which + 1;
                repeatTextView.setText(alertRound + "天");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds an intent to AlertBoard with the same request code as SetAlert; PendingIntent
     * matching ignores extras, so this finds and cancels the subject's alarm before its row is
     * deleted.
     */
    private void DeleteAlert(){
        Intent intent = new Intent(this, AlertBoard.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, ALERT_FLAG, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(pi);
        //按科目删除数据库中的提醒
        UseDatabase.delete("alertName","alertClass",theClass);
    }

    /**
     * Runs when a row existed at load time; it overwrites time and repeat by subject and then
     * reschedules, which replaces the earlier alarm with the same PendingIntent.
     */
    private void UpdateAlert(){
        //用户已经设置过class的提醒之后选择更新
        ContentValues values = new ContentValues();
        values.put("alertTime", alertTime);
        values.put("alertRepeat", alertRound);
        UseDatabase.update(values, "alertName", "alertClass", theClass);
        SetAlert();
    }

    /**
     * Runs when no row existed for this subject at load time; the new row carries the subject so
     * later loads, updates and deletes find it.
     */
    private void InsertAlert(){
        //用户还没有设置该class的提醒
        ContentValues values = new ContentValues();
        values.put("alertTime", alertTime);
        values.put("alertRepeat", alertRound);
        values.put("alertClass", theClass);
        UseDatabase.insert(values, "alertName");
        SetAlert();
    }

    private void SetAlert(){
        // The AlertBoard broadcast carries the message text and the subject, and it uses the
        // per-subject request code so later calls for this subject reach the same alarm.
        Intent i = new Intent(this, AlertBoard.class);
        i.putExtra("content", "该复习错题了呦");
        i.putExtra("theClass", theClass);
        PendingIntent pi = PendingIntent.getBroadcast(this, ALERT_FLAG, i, 0);
        Calendar calendar = Calendar.getInstance();
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Only hour and minute change; the seconds stay from now. A time earlier than now starts
        // tomorrow, so the reminder doesn't fire at once.
        calendar.set(Calendar.HOUR_OF_DAY, pickTimeHour);
        calendar.set(Calendar.MINUTE, pickTimeMinute);
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The interval is alertRound days in milliseconds; for example, 3 gives 259,200,000, and
        // the 1000L makes the product a long so large day counts don't overflow int.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 24 * 3600 * 1000L * alertRound, pi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alertTextView:
                // State is set here because, when the switch is already on, checking it again
                // fires no listener.
                alertChecked = 1;
                repeatLayout.setVisibility(View.VISIBLE);
                if (alertSwitch.isChecked()) TimeAlert(); //开关关着时由开关的监听打开时间选择
                else alertSwitch.setChecked(true);
                break;
            case R.id.alertCancel:
                finish();
                break;
            case R.id.alertConfirm:
                Intent confirmIntent = new Intent();
                // alertChecked is the switch state at confirm time, while usedAlertChecked records
                // whether a row existed when the screen opened; together they choose delete,
                // insert or update.
                if (alertChecked == 0){
                    confirmIntent.putExtra("hasAlert", 0);
                    //如果选择的就是“无”并且数据库中已有其班级的提醒的情况下
                    //把数据库删除
                    if (usedAlertChecked == 1)
                    {
                        DeleteAlert();
                    }
                } else {
                    confirmIntent.putExtra("hasAlert", 1);
                    confirmIntent.putExtra("alertTime", alertTime);
                    confirmIntent.putExtra("alertRound", alertRound);
                    if (usedAlertChecked == 0)
                    {
                        //新的班级闹钟提醒
                       InsertAlert();
                    }
                    else {
                        //已经有了该班级的闹钟
                        //原以前的数据更新,按科目
                        UpdateAlert();
                    }
                    Toast.makeText(this,"已设置闹铃提醒"+pickTimeHour+":"+pickTimeMinute+", "+alertRound+"天重复一次",Toast.LENGTH_SHORT).show();
                }
                // Result code 1 is returned whether the reminder is on or off, and the caller
                // tells them apart by hasAlert; cancel finishes without setting a result.
                setResult(1,confirmIntent);
                finish();
                break;
            case R.id.repeatTextView:
                if (repeatSwitch.isChecked()) RepeatAlert(); //开关关着时由开关的监听打开重复选择
                else repeatSwitch.setChecked(true);
                break;
            default:
                break;
        }
    }
}
