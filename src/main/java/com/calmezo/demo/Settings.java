/*
 * A settings screen that shows integer flags from the "Settings" preferences as switches and saves
 * each toggle at once. onCreate tints the system bars on KitKat and later, or goes fullscreen on
 * older systems, then sets up a toolbar whose back arrow takes the same path as the back key.
 * initView binds the switches, initVal restores their stored states (1 = on), and onCheckedChanged
 * stores 1 or 0 for each change. onClick opens a feedback mail, the NewRecord page, or a
 * single-choice dialog for the subject. The "free" flag saved here also chooses which picker
 * SetPoint opens.
 */
package com.calmezo.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.readystatesoftware.systembartint.SystemBarTintManager;

//设置
public class Settings extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    /**
     * Index into R.array.ke of the chosen subject, preselected when the dialog opens; defaults to
     * 0.
     */
    private int checkedWhich;
    private Switch openRing,openVibrate,openScreen,obsessive,free,openClip,receiveMessage,alwaysBackup;
    private TextView choseKe;
    private SharedPreferences preferences;
    /**
     * Holds the dialog returned by show() so the item listener can dismiss it.
     */
    private AlertDialog alertDialog1;
    private LinearLayout differentClass,settingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingLayout = (LinearLayout)findViewById(R.id.settingLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(0xff2196f3);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Pads the layout by the status-bar and navigation-bar insets so content does not sit
            // under the translucent bars.
            settingLayout.setPadding(0,config.getPixelInsetTop(false),0,config.getPixelInsetBottom());
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(0xff2196f3);
        }
        initView();
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(0xff2196f3);
        toolbar.setTitle("设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a null event; onKeyDown reads only keyCode.
                onKeyDown(KeyEvent.KEYCODE_BACK,null);
            }
        });
        initVal();
        TextView email = (TextView)findViewById(R.id.email);
        email.setOnClickListener(this);
        TextPaint textPaint = email.getPaint();
        textPaint.setFakeBoldText(true);
        TextView newRecord = (TextView)findViewById(R.id.newRecord);
        newRecord.setOnClickListener(this);
        TextPaint paint2 = newRecord.getPaint();
        paint2.setFakeBoldText(true);
    }

    private void initView(){
        openRing = (Switch)findViewById(R.id.openRing);
        openVibrate = (Switch)findViewById(R.id.openVibrate);
        openRing.setOnCheckedChangeListener(this);
        openVibrate.setOnCheckedChangeListener(this);
        openScreen = (Switch)findViewById(R.id.openScreen);
        openScreen.setOnCheckedChangeListener(this);
        receiveMessage = (Switch)findViewById(R.id.receiveMessage);
        receiveMessage.setOnCheckedChangeListener(this);
        free = (Switch)findViewById(R.id.free);
        free.setOnCheckedChangeListener(this);
        // This switch gets its listener only at the end of initVal, after its stored state is set.
        // Restoring it therefore writes nothing and shows no restart Snackbar. For the other
        // switches, a restored checked state calls onCheckedChanged, which writes the same value
        // back.
        obsessive = (Switch)findViewById(R.id.obsessive);
        openClip = (Switch)findViewById(R.id.openClip);
        openClip.setOnCheckedChangeListener(this);
        differentClass = (LinearLayout)findViewById(R.id.differentClass);
        choseKe = (TextView)findViewById(R.id.choseKe);
        alwaysBackup = (Switch)findViewById(R.id.alwaysBackup);
        alwaysBackup.setOnCheckedChangeListener(this);
    }
    private void initVal(){
        preferences = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        // Ring, vibrate, screen, messages and obsessive default to on (1); free, clip and
        // alwaysBackup default to off (0).
        int ifOpenRing = preferences.getInt("openRing",1);
        int ifOpenVibrate = preferences.getInt("openVibrate",1);
        int ifOpenScreen = preferences.getInt("openScreen",1);
        int ifOpenMessage = preferences.getInt("receiveMessage",1);
        int ifFree = preferences.getInt("free",0);
        int ifObsessive = preferences.getInt("obsessive",1);
        int ifClip = preferences.getInt("clip",0);
        int ifAlwaysBackup = preferences.getInt("alwaysBackup",0);
        if (ifOpenRing == 1){
            openRing.setChecked(true);
        }else {
            openRing.setChecked(false);
        }
        if (ifOpenVibrate == 1){
            openVibrate.setChecked(true);
        }else {
            openVibrate.setChecked(false);
        }
        if (ifOpenScreen == 1){
            openScreen.setChecked(true);
        }else {
            openScreen.setChecked(false);
        }
        if (ifOpenMessage == 1){
            receiveMessage.setChecked(true);
        }else {
            receiveMessage.setChecked(false);
        }
        // Turning free on hides the subject-choice row. onCheckedChanged repeats this when the
        // switch is toggled.
        if (ifFree == 1){
            free.setChecked(true);
            differentClass.setVisibility(View.GONE);
        }else {
            free.setChecked(false);
            differentClass.setVisibility(View.VISIBLE);
        }
        if (ifObsessive == 1){
            obsessive.setChecked(true);
        }else {
            obsessive.setChecked(false);
        }
        // Clip and backup are tested against 0 rather than 1, so any nonzero stored value counts
        // as on.
        if (ifClip == 0){
            openClip.setChecked(false);
        }else {
            openClip.setChecked(true);
        }
        if (ifAlwaysBackup == 0){
            alwaysBackup.setChecked(false);
        }else {
            alwaysBackup.setChecked(true);
        }
        obsessive.setOnCheckedChangeListener(this);
        // Shows the placeholder "选择分科.." until a subject has been chosen.
        choseKe.setText(preferences.getString("分科","选择分科.."));
        checkedWhich = preferences.getInt("checkedWhich",0);
        choseKe.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Build.VERSION.SDK is a string, so it is parsed; the custom exit animation runs only
            // when it is above 5.
            int version = Integer.valueOf(Build.VERSION.SDK);
            finish();
            if (version > 5){
                overridePendingTransition(R.anim.zoomin_from_center,R.anim.zoomout_turnright);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.email:
                // ACTION_SENDTO with a mailto URI targets email apps, with the subject and body
                // filled in.
                Intent data=new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:feedback@mail.example"));
                data.putExtra(Intent.EXTRA_SUBJECT, "吐槽");
                data.putExtra(Intent.EXTRA_TEXT, "总之先谢谢反馈喽");
                startActivity(data);
                break;
            case R.id.newRecord:
                startActivity(new Intent(this,NewRecord.class));
                overridePendingTransition(R.anim.zoomin_fromcenter,0);
                break;
            case R.id.choseKe:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                final String[] differentKe = getResources().getStringArray(R.array.ke);
                // Picking an item saves both its index and its name, updates the label, shows the
                // restart notice, and dismisses the dialog.
                alertDialog.setSingleChoiceItems(differentKe, checkedWhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choseKe.setText(differentKe[which]);
                        checkedWhich = which;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("checkedWhich",which);
                        editor.putString("分科",differentKe[which]);
                        editor.apply();
                        Snackbar.make(settingLayout,"设置成功,重启软件生效",Snackbar.LENGTH_SHORT).show();
                        alertDialog1.dismiss();
                    }
                });
                alertDialog1 = alertDialog.show();
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses one editor per change; the single apply at the end commits whichever key the
        // matching case set, and an unknown id commits nothing.
        SharedPreferences.Editor editor = preferences.edit();
        switch (buttonView.getId()){
            case R.id.openRing:
                if (isChecked){
                    editor.putInt("openRing",1);
                }else {
                    editor.putInt("openRing",0);
                }
                break;
            case R.id.openVibrate:
                if (isChecked){
                    editor.putInt("openVibrate",1);
                }else {
                    editor.putInt("openVibrate",0);
                }
                break;
            case R.id.openScreen:
                if (isChecked){
                    editor.putInt("openScreen",1);
                }else {
                    editor.putInt("openScreen",0);
                }
                break;
            case R.id.receiveMessage:
                if (isChecked){
                    editor.putInt("receiveMessage",1);
                    // Push delivery is resumed or stopped at once, together with the stored flag.
                    JPushInterface.resumePush(this);
                }else {
                    editor.putInt("receiveMessage",0);
                    JPushInterface.stopPush(this);
                }
                break;
            case R.id.free:
                if (isChecked){
                    editor.putInt("free",1);
                    differentClass.setVisibility(View.GONE);
                }else {
                    editor.putInt("free",0);
                    differentClass.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.obsessive:
                if (isChecked){
                    editor.putInt("obsessive",1);
                }else {
                    editor.putInt("obsessive",0);
                }
                // Only this switch and the subject choice announce that a restart is needed.
                Snackbar.make(settingLayout,"设置成功,重启软件生效",Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.openClip:
                if (isChecked){
                    editor.putInt("clip",1);
                }else {
                    editor.putInt("clip",0);
                }
                break;
            case R.id.alwaysBackup:
                if (isChecked){
                    editor.putInt("alwaysBackup",1);
                }else {
                    editor.putInt("alwaysBackup",0);
                }
                break;
            default:
                break;
        }
        editor.apply();
    }
}
