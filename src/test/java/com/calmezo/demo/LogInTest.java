/*
 * Drives the LogIn screen's three modes: sign-up, log-in and password reset. The Bmob calls behind
 * them keep their data in JSON files under the app's files directory. submit types the email and
 * password and presses a button, and the screen answers later from a worker thread through the
 * main looper. For that reason answer counts toasts before the click and waits for a new one,
 * while loading reads the last view added to the content frame. A successful sign-up or log-in
 * finishes the screen and fills the User preferences; a refusal leaves it open.
 */
package com.calmezo.demo;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    private static LogIn open() {
        return Robolectric.buildActivity(LogIn.class).setup().get();
    }

    /** Types into the fields and clicks the button; LogIn's worker thread answers via the main looper. */
    private static void submit(LogIn screen, String mail, String pass, int button) {
        ((EditText) screen.findViewById(R.id.email)).setText(mail);
        ((EditText) screen.findViewById(R.id.passWord)).setText(pass);
        screen.findViewById(button).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls about 3 s in 10 ms steps, idling the main looper so the worker thread's answer is
        // delivered.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Submits and returns the toast the screen answers with. */
    private static String answer(LogIn screen, String mail, String pass, int button) throws InterruptedException {
        // Counting before the click lets the wait spot a new toast even when its text repeats an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        submit(screen, mail, pass, button);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The loading toast's text: the running job, then its ✓ or ✗ mark. */
    private static String loading(LogIn screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Takes the content frame's last child as the loading toast, so this reads whatever view
        // was added most recently.
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void signUpLogInAndResetPassword() throws Exception {
        LogIn signUp = open();
        // The sign-up link reveals the sign-up button.
        signUp.findViewById(R.id.signUpText).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.signUp).getVisibility());
        submit(signUp, "tom@mail.cn", "pw1", R.id.signUp);
        waitFor(signUp::isFinishing);
        SharedPreferences user = signUp.getSharedPreferences("User", MODE_PRIVATE);
        assertEquals(1, user.getInt("hasUser", 0));
        assertEquals("tom@mail.cn", user.getString("UserEmail", null));
        // A new account gets a default display name.
        assertEquals("StudyMan", user.getString("UserName", null));
        String userId = user.getString("UserId", null);
        List<Users> rows = new ArrayList<>();
        // Queries the Users table to confirm that sign-up also wrote a profile row whose object id
        // is the one saved as UserId.
        BmobQuery<Users> query = new BmobQuery<>();
        query.addWhereEqualTo("userEmail", "tom@mail.cn");
        query.findObjects(signUp, new FindListener<Users>() {
            public void onSuccess(List<Users> list) {
                rows.addAll(list);
            }

            public void onError(int code, String msg) {
            }
        });
        // The query answers through the main looper; idling delivers it before the size is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.size());
        assertEquals(userId, rows.get(0).getObjectId());

        BmobUser.logOut(signUp);
        // Logging out and clearing the preferences makes the next screen a fresh log-in.
        user.edit().clear().commit();
        LogIn logIn = open();
        submit(logIn, "tom@mail.cn", "pw1", R.id.logIn);
        waitFor(logIn::isFinishing);
        assertNotNull(BmobUser.getCurrentUser(logIn));
        assertEquals(1, user.getInt("hasUser", 0));
        assertEquals(userId, user.getString("UserId", null));

        LogIn reset = open();
        reset.findViewById(R.id.forgetText).performClick();
        // Reset mode hides the password field, so an empty password is submitted.
        assertEquals(View.GONE, reset.findViewById(R.id.passWord).getVisibility());
        assertEquals("重置密码请求成功，请到您的邮箱进行密码重置操作", answer(reset, "tom@mail.cn", "", R.id.forget));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void wrongOrMissingInputIsRefusedAndTheScreenStays() throws Exception {
        LogIn first = open();
        // Creates the account that the refusals below run against.
        submit(first, "ann@mail.cn", "right", R.id.signUp);
        waitFor(first::isFinishing);

        LogIn screen = open();
        // In turn: a duplicate email, a malformed email, an empty field, a wrong password, an
        // unknown email, an empty password and a reset for an unknown email each give their own
        // toast.
        assertEquals("邮箱重复了TAT", answer(screen, "ann@mail.cn", "x", R.id.signUp));
        assertEquals("这不是邮箱吧喂！", answer(screen, "ann.mail.cn", "x", R.id.signUp));
        assertEquals("全部都要填哦", answer(screen, "", "x", R.id.signUp));
        assertEquals("用户名或密码错误", answer(screen, "ann@mail.cn", "wrong", R.id.logIn));
        assertEquals("用户名或密码错误", answer(screen, "bob@mail.cn", "right", R.id.logIn));
        assertEquals("全部都要填哦", answer(screen, "ann@mail.cn", "", R.id.logIn));
        assertEquals("艾玛重置失败了", answer(screen, "bob@mail.cn", "", R.id.forget));
        assertFalse(screen.isFinishing());

        // the account's profile row is gone: the login ends as failed
        new File(screen.getFilesDir(), "bmob/Users.json").delete();
        submit(screen, "ann@mail.cn", "right", R.id.logIn);
        // The loading text keeps its job and gains the failure mark, while the screen stays open.
        waitFor(() -> loading(screen).equals("✗ 正在登录.."));
        // the accounts cannot be read: the sign-up ends as failed
        Files.write(new File(screen.getFilesDir(), "bmob/_User.json").toPath(), "not json".getBytes());
        submit(screen, "cat@mail.cn", "pw", R.id.signUp);
        waitFor(() -> loading(screen).equals("✗ 正在注册.."));
        assertFalse(screen.isFinishing());
    }
}
