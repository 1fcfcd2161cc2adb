/*
 * Loads the stored profile into the form in onCreate. On save, it copies the form into member
 * fields and hands them to a background SaveUser thread. That thread writes the values to
 * preferences first, then asks Bmob to update the Users row picked by UserId. The result comes
 * back to the UI thread through handler as message 1 or 2. The backup and restore buttons start
 * services, passing the stored UserId.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

//  编辑个人信息：用户名、座右铭、年级、大学入学年份存进"User"，用户名也写进云端的Users
public class SettingUsers extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences preferences;
    private EditText setName, setBlood, setYear;
    private TextView setGrade;
    /**
     * A snapshot of the form, taken on the UI thread in onClick and then read by SaveUser on its
     * own thread.
     */
    private String name, blood, grade, year;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views. What 1 means the cloud update succeeded; what 2 means it failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(SettingUsers.this, "保存成功", Toast.LENGTH_SHORT).show();
                    // The screen closes only after the cloud update succeeds.
                    finish();
                    overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
                    break;
                case 2:
                    // On failure the screen stays open, but SaveUser has already written the local
                    // values.
                    Toast.makeText(SettingUsers.this, "网络不给力，用户名没有同步到云端", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_users);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xFF2196F3);
        toolbar.setTitle("编辑个人信息");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_arrow_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.zoomin_from_center, R.anim.zoomout_turnright);
            }
        });
        setName = (EditText) findViewById(R.id.setName);
        setBlood = (EditText) findViewById(R.id.setBlood);
        setGrade = (TextView) findViewById(R.id.setGrade);
        setYear = (EditText) findViewById(R.id.setYear);
        TextView saveUser = (TextView) findViewById(R.id.saveUser);
        setGrade.setOnClickListener(this);
        saveUser.setOnClickListener(this);
        findViewById(R.id.backupNotes).setOnClickListener(this);
        findViewById(R.id.restoreNotes).setOnClickListener(this);

        preferences = getSharedPreferences("User", MODE_PRIVATE);
        String oldName = preferences.getString("UserName", "StudyMan");
        // StudyMan is the default name, so it leaves the field empty rather than showing the
        // default as if the user had typed it.
        if (oldName != null && !oldName.equals("StudyMan"))
            setName.setText(oldName);
        setBlood.setText(preferences.getString("Blood", "颠覆自己"));
        setGrade.setText(preferences.getString("Grade", "高中"));
        // The year is filled in only if one was saved before; contains is checked first, so the
        // 2015 fallback is never shown.
        if (preferences.contains("userYear"))
            setYear.setText("" + preferences.getInt("userYear", 2015));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backupNotes:      //  备份到云端，结束时UpLoadService自己停下
                // Both service intents carry the stored UserId, or 0 when none is stored.
                startService(new Intent(this, UpLoadService.class).putExtra("start", 1).putExtra("UserId", preferences.getString("UserId", "0")));
                Toast.makeText(this, "开始备份", Toast.LENGTH_SHORT).show();
                break;
            case R.id.restoreNotes:     //  从云端恢复，结果由DownloadBroadcast通知
                startService(new Intent(this, DownloadService.class).putExtra("start", 1).putExtra("UserId", preferences.getString("UserId", "0")));
                Toast.makeText(this, "开始恢复", Toast.LENGTH_SHORT).show();
                break;
            case R.id.setGrade:
                // The dialog lists the grade string array. The chosen entry goes only into
                // setGrade's text, which the save branch reads later.
                final String[] grades = getResources().getStringArray(R.array.grade);
                new AlertDialog.Builder(this).setTitle("年级")
                        .setItems(grades, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setGrade.setText(grades[which]);
                            }
                        }).show();
                break;
            case R.id.saveUser:
                name = setName.getText().toString().trim();
                blood = setBlood.getText().toString().trim();
                grade = setGrade.getText().toString();
                year = setYear.getText().toString().trim();
                // Only the name is required. An empty motto or year is dealt with inside SaveUser.
                if (name.equals("")) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap starts a new thread, so repeated taps each write preferences and
                    // send another update.
                    new Thread(new SaveUser()).start();
                }
                break;
        }
    }

    private class SaveUser implements Runnable {
        @Override
        public void run() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("UserName", name);
            // An empty motto falls back to the same default that onCreate shows.
            editor.putString("Blood", blood.equals("") ? "颠覆自己" : blood);
            editor.putString("Grade", grade);
            // Only exactly four digits are stored: 2015 is saved, but 15 or 20a5 is skipped and
            // any earlier userYear stays. The check also keeps parseInt from failing.
            if (year.matches("\\d{4}"))
                editor.putInt("userYear", Integer.parseInt(year));
            // apply queues the write without blocking this thread; it is called before the cloud
            // update starts.
            editor.apply();
            Users users = new Users();
            users.setUserName(name);
            // Only the user name is sent. The stored UserId picks the row to update, with 0 used
            // when none is stored.
            users.update(SettingUsers.this, preferences.getString("UserId", "0"), new UpdateListener() {
                @Override
                public void onSuccess() {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(int i, String s) {
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }
}
