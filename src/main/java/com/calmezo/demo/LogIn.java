/*
 * A dialog-sized screen that logs a user in, signs one up, or asks Bmob to send a password-reset
 * email, then caches the account's profile in the private "User" preferences. A click on the logIn
 * or signUp button copies both text fields into shared fields, shows a loading toast and starts a
 * Login or SignUp runnable on a new thread. That runnable chains Bmob callbacks and reports each
 * outcome to the handler as a message code. The handler ends the toast with success or error and,
 * on code 2, finishes the activity. The three text views only change which controls are visible.
 */
package com.calmezo.demo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;

import java.util.List;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * One onClick serves all six clickable views and dispatches on the view id.
 */
public class LogIn extends AppCompatActivity implements View.OnClickListener{


    private LoadToast loadToast;
    private EditText passWord;
    private EditText email;
    /**
     * Both are copied from the EditTexts in onClick before a worker thread starts; the runnables
     * and their Bmob callbacks read these fields later instead of the views.
     */
    private String mailText;
    private String passText;
    private Button signUp;
    private Button logIn;
    private Button forget;
    private TextView signUpText;
    private TextView logInText;
    private TextView forgetText;
    /**
     * The profile record that SignUp builds and saves only after the account sign-up succeeds.
     */
    private Users users;
    private Vibrator vibrator;
    private SharedPreferences preferences;
    /**
     * Opened in a success callback and filled across two nested callbacks. The puts reach storage
     * only when the query callback calls apply(), so on a query error they are dropped.
     */
    private SharedPreferences.Editor editor;
    private Animation animationOut;
    private Animation animationIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the window to 90% of the display width: 1080 px gives 972, and the cast truncates
        // any fraction.
        lp.width = (int)(display.getWidth() * 0.9);
        getWindow().setAttributes(lp);
        // The private store that the success callbacks write the cached account state into.
        preferences = getSharedPreferences("User",MODE_PRIVATE);
        passWord = (EditText) findViewById(R.id.passWord);
        email = (EditText) findViewById(R.id.email);
        signUp = (Button) findViewById(R.id.signUp);
        logIn = (Button) findViewById(R.id.logIn);
        forget = (Button) findViewById(R.id.forget);
        signUpText = (TextView) findViewById(R.id.signUpText);
        logInText = (TextView) findViewById(R.id.logInText);
        forgetText = (TextView) findViewById(R.id.forgetText);
        loadToast = new LoadToast(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        logIn.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forget.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        logInText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        animationOut = AnimationUtils.loadAnimation(this,R.anim.zoomout_from_center);
        animationIn = AnimationUtils.loadAnimation(this,R.anim.zoomin_from_center);
        // fillAfter keeps a view in the animation's end state after it finishes.
        animationOut.setFillAfter(true);
        animationIn.setFillAfter(true);
    }

    /**
     * The shake is a 10 px right-and-down translation whose progress follows a sine through counts
     * full cycles in 700 ms. The view swings between -10 and +10 px and ends where it started;
     * with counts 5, each swing takes 140 ms.
     */
    private Animation shakeAnimation(int counts){
        Animation translateAnimation= new TranslateAnimation(0,10,0,10);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(700);
        return translateAnimation;
    }

    /**
     * Runs on its own thread, but it only validates the input and starts Bmob's login with a
     * listener; the results go to the handler as codes.
     */
    private class Login implements Runnable{

        @Override
        public void run() {
            // A blank email or password short-circuits to code 1 without contacting Bmob; a field
            // holding only a space counts as filled.
            if (mailText.equals("") || passText.equals("")){
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
            else {
                BmobUser user = new BmobUser();
                // The email doubles as the username, matching how SignUp registers accounts.
                user.setUsername(mailText);
                user.setPassword(passText);
                user.login(LogIn.this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        // After a successful login, if no current user is cached, the result is
                        // treated as generic failure 3.
                        BmobUser curUser = BmobUser.getCurrentUser(LogIn.this);
                        if (curUser!=null){
                            editor = preferences.edit();
                            editor.putInt("hasUser",1);
                            editor.putString("UserEmail",mailText);
                            BmobQuery<Users> userQuery = new BmobQuery<>();
                            // Looks up the profile row by email to fill the remaining cached
                            // fields.
                            userQuery.addWhereEqualTo("userEmail", mailText);
                            userQuery.setLimit(1);
                            userQuery.findObjects(LogIn.this, new FindListener<Users>() {
                                @Override
                                public void onSuccess(List<Users> list) {
                                    // setLimit(1) means at most one row, so message 2 and apply()
                                    // happen at most once. On an empty result nothing is applied,
                                    // so hasUser and UserEmail are not saved either, and message 3
                                    // reports the failure.
                                    for (Users userInfo : list){
                                        editor.putString("UserName",userInfo.getUserName());
                                        editor.putString("UserId",userInfo.getObjectId());
                                        editor.putString("URL",userInfo.getHeadUrl());
                                        editor.putString("localURL",userInfo.getLocalUrl());
                                        editor.apply();
                                        Message message = new Message();
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                    if (list.isEmpty()){
                                        Message message = new Message();
                                        message.what = 3;
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    Message message = new Message();
                                    message.what = 3;
                                    handler.sendMessage(message);
                                }
                            });
                        }
                        else{
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Message message = new Message();
                        // Code 101 is the handler's wrong-username-or-password case.
                        message.what = 101;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Registers the account, saves a matching Users record, then queries that record back to learn
     * its objectId. Each step starts only from the previous step's success callback.
     */
    private class SignUp implements Runnable{

        @Override
        public void run() {
            if (passText.equals("") || mailText.equals("")){
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
            else{
                final BmobUser user = new BmobUser();
                // The email is also stored as the username, so Login can sign in with it.
                user.setEmail(mailText);
                user.setUsername(mailText);
                user.setPassword(passText);
                users = new Users();
                users.setUserEmail(mailText);
                users.setHeadUrl("");
                user.signUp(LogIn.this, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        // The profile is saved only after the account exists, so a rejected
                        // sign-up creates no Users row.
                        users.save(LogIn.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                BmobUser nowUser = BmobUser.getCurrentUser(LogIn.this);
                                if (nowUser!=null){
                                    editor = preferences.edit();
                                    editor.putInt("hasUser",1);
                                    // New accounts get default cached values; only UserId has to
                                    // come from the server.
                                    editor.putString("UserName","StudyMan");
                                    editor.putString("UserEmail",mailText);
                                    editor.putString("URL","");
                                    editor.putString("localURL","");
                                    BmobQuery<Users> userQuery = new BmobQuery<>();
                                    userQuery.addWhereEqualTo("userEmail",mailText);
                                    userQuery.setLimit(1);
                                    userQuery.findObjects(LogIn.this, new FindListener<Users>() {
                                        @Override
                                        public void onSuccess(List<Users> list) {
                                            for (Users userInfo : list){
                                                editor.putString("UserId",userInfo.getObjectId());
                                                // Because of setLimit(1), this apply() and message 2
                                                // run at most once.
                                                editor.apply();
                                                Message message = new Message();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            }
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            Message message = new Message();
                                            message.what = 3;
                                            handler.sendMessage(message);
                                        }
                                    });
                                }
                                else{
                                    Message message = new Message();
                                    message.what = 3;
                                    handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Message message = new Message();
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Message message = new Message();
                        // The raw Bmob error code becomes msg.what here. 202 and 301 have their
                        // own cases; any other code takes the generic failure of code 3.
                        message.what = i;
                        handler.sendMessage(message);
                    }
                });
            }
        }
    }


    // 1: empty input, 2: success, 3: generic failure, others: Bmob error codes (without a case of
    // their own, they fail as 3 does)
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    loadToast.error();
                    Toast.makeText(LogIn.this,"全部都要填哦",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    loadToast.success();
                    // Only success closes the screen; every error case leaves it open for another
                    // try.
                    finish();
                    break;
                case 3:
                // Java matches 202, 301 and 101 exactly even though they come after default, so
                // default catches only codes with no case of their own.
                default:
                    loadToast.error();
                    break;
                case 202:
                    loadToast.error();
                    // Both 202 and 301 concern the address, so the email field is the one shaken.
                    email.setAnimation(shakeAnimation(5));
                    Toast.makeText(LogIn.this,"邮箱重复了TAT",Toast.LENGTH_SHORT).show();
                    break;
                case 301:
                    loadToast.error();
                    email.setAnimation(shakeAnimation(5));
                    Toast.makeText(LogIn.this,"这不是邮箱吧喂！",Toast.LENGTH_SHORT).show();
                    break;
                case 101:
                    loadToast.error();
                    Toast.makeText(LogIn.this,"用户名或密码错误",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * No delay, then 50 ms of vibration; the repeat index of -1 in onClick plays it once.
     */
    private  long pattern[] = {0,50};
    @Override
    public void onClick(View v) {
        // Every click gives this short buzz, the view-switching text links included.
        vibrator.vibrate(pattern,-1);
        switch (v.getId()){
            case R.id.logIn:
                passText = passWord.getText().toString();
                mailText = email.getText().toString();
                loadToast.setText("正在登录..");
                loadToast.setTranslationY(100);
                loadToast.show();
                new Thread(new Login()).start();
                break;
            case R.id.signUp:
                passText = passWord.getText().toString();
                mailText = email.getText().toString();
                loadToast.setText("正在注册..");
                loadToast.setTranslationY(100);
                loadToast.show();
                new Thread(new SignUp()).start();
                break;
            case R.id.forget:
                // An empty email field does nothing and shows no message. The reset request goes
                // out directly, without a loading toast or a worker thread.
                if (!email.getText().toString().equals("")){
                    BmobUser.resetPasswordByEmail(this, email.getText().toString(), new ResetPasswordByEmailListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(LogIn.this,"重置密码请求成功，请到您的邮箱进行密码重置操作",Toast.LENGTH_SHORT).show();
                            // The screen closes only after a successful request; after a failure
                            // it stays open.
                            finish();
                        }
                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(LogIn.this,"艾玛重置失败了",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.forgetText:
                // Forgot-password mode hides the password field, all three links and the login and
                // signup buttons. The email field is left as it is, and forget is the only button
                // shown.
                passWord.setVisibility(View.GONE);
                forgetText.setVisibility(View.GONE);
                logInText.setVisibility(View.GONE);
                signUpText.setVisibility(View.GONE);
                logIn.setVisibility(View.GONE);
                signUp.setVisibility(View.GONE);
                forget.setVisibility(View.VISIBLE);
                break;
            case R.id.logInText:
                // Login mode shows the login button and hides signup, and the link offered
                // switches to the signup one.
                logIn.setVisibility(View.VISIBLE);
                logInText.setVisibility(View.GONE);
                signUpText.setVisibility(View.VISIBLE);
                signUp.setVisibility(View.GONE);
                break;
            case R.id.signUpText:
                // Mirror of the logInText case: signup button shown, login hidden, and the link
                // offered switches to the login one.
                signUpText.setVisibility(View.GONE);
                logInText.setVisibility(View.VISIBLE);
                signUp.setVisibility(View.VISIBLE);
                logIn.setVisibility(View.GONE);
                break;
        }
    }
}
