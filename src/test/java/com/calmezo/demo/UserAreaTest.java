/*
 * Walks one signed-in user through UserSetting under Robolectric. The test seeds data with
 * PlayServer's signIn and save, opens the page, and checks the shown fields, the loved-articles
 * list and the activity each button or menu item starts. It then edits the account in SettingUsers
 * and expects the change in the "User" preferences, the Users rows and the resumed page, and it
 * ends by logging out. Where a result comes through a later callback, the test waits for it with
 * waitFor before asserting.
 */
package com.calmezo.demo;

import static com.calmezo.demo.PlayServer.rows;
import static com.calmezo.demo.PlayServer.save;
import static com.calmezo.demo.PlayServer.signIn;
import static com.calmezo.demo.PlayServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.bmob.v3.BmobUser;

/** UserSetting: the info page, loved articles and records, account settings (SettingUsers), log out. */
@RunWith(RobolectricTestRunner.class)
public class UserAreaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(UserSetting a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void infoCollectionAccountAndLogOut() throws Exception {
        String me = signIn(app, "amy@mail.cn", "Amy");
        save(app, UsersLove.class, "userID", me, "userTitle", "三步读题法", "userTag", "方法", "articleID", 3,
                "userUrl", "http://notes.example/studyman_way3.html");
        // This loved article is saved under another userID. The list is expected to hold one row,
        // so this row must be left out.
        save(app, UsersLove.class, "userID", "someone", "userTitle", "别人的", "userTag", "文章", "articleID", 4);
        ActivityController<UserSetting> page = Robolectric.buildActivity(UserSetting.class).setup();
        UserSetting user = page.get();
        Toolbar bar = (Toolbar) user.findViewById(R.id.toolBar);
        assertEquals("Amy", bar.getTitle().toString());
        assertEquals("Amy", text(user, R.id.infroName));
        // The test never sets a motto or grade before this point, so these are the values it
        // expects on a freshly signed-in user's page.
        assertEquals("颠覆自己", text(user, R.id.infroBlood));
        assertEquals("高中", text(user, R.id.infroGrade));
        assertEquals("amy@mail.cn", text(user, R.id.infroEmail));

        ListView loves = (ListView) user.findViewById(R.id.loveList);
        waitFor(() -> loves.getAdapter() != null);
        assertEquals(1, loves.getAdapter().getCount());
        // Clicking the first row should open GoodNoteUrl, with the row's userUrl as BloodUrl and
        // its articleID, here 3.
        loves.performItemClick(null, 0, 0);
        Intent article = shadowOf(user).getNextStartedActivity();
        assertEquals(GoodNoteUrl.class.getName(), article.getComponent().getClassName());
        assertEquals("http://notes.example/studyman_way3.html", article.getExtras().getString("BloodUrl"));
        assertEquals(3, article.getExtras().getInt("articleID"));
        user.findViewById(R.id.trainRecord).performClick();
        assertEquals(AllTrain.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        user.findViewById(R.id.examRecord).performClick();
        Intent exams = shadowOf(user).getNextStartedActivity();
        assertEquals(ChoseExamChart.class.getName(), exams.getComponent().getClassName());
        assertEquals(1, exams.getIntExtra("request", 0));
        // With "free" set to 1 in the "Settings" preferences, the same exam record button is
        // expected to open CloseClass instead of ChoseExamChart. commit() writes before the click,
        // so the setting is already visible to it.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("free", 1).commit();
        user.findViewById(R.id.examRecord).performClick();
        assertEquals(CloseClass.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

        shadowOf(user).clickMenuItem(R.id.action_settingUsers);
        SettingUsers account = Robolectric.buildActivity(SettingUsers.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals("Amy", ((EditText) account.findViewById(R.id.setName)).getText().toString());
        ((EditText) account.findViewById(R.id.setName)).setText("Amy Lee");
        ((EditText) account.findViewById(R.id.setBlood)).setText("越努力越幸运");
        account.findViewById(R.id.setGrade).performClick();
        // Item 4, the fifth in the grade list, is the one the later check expects to be saved as
        // "大学党".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ((EditText) account.findViewById(R.id.setYear)).setText("2017");
        account.findViewById(R.id.saveUser).performClick();
        // The checks below read saved values, so they wait until SettingUsers is finishing after
        // the save click.
        waitFor(account::isFinishing);
        SharedPreferences prefs = app.getSharedPreferences("User", Context.MODE_PRIVATE);
        assertEquals("越努力越幸运", prefs.getString("Blood", null));
        assertEquals("大学党", prefs.getString("Grade", null));
        assertEquals(2017, prefs.getInt("userYear", 0));
        assertEquals("Amy Lee", rows(app, Users.class).getJSONObject(0).getString("userName"));
        // Pausing and resuming the same activity, rather than building a new one, expects the page
        // to reload the name and grade when it resumes. bar still refers to the same toolbar.
        page.pause().resume();
        assertEquals("Amy Lee", bar.getTitle().toString());
        assertEquals("大学党", text(user, R.id.infroGrade));

        shadowOf(user).clickMenuItem(R.id.action_logOut);
        // Here the negative button is the one that confirms logging out. Afterwards both the Bmob
        // sign-in and the "UserId" preference are expected to be cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(user::isFinishing);
        assertNull(BmobUser.getCurrentUser(app));
        assertNull(prefs.getString("UserId", null));
    }
}
