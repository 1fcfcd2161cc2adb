/*
 * Tests GoodNoteUrl, the article screen with comment and love counts, love, share and comment
 * buttons, along with StudyManComment and the push-notification route into an article. Cloud rows
 * are seeded with PlayServer.save and checked by reading the per-model JSON files through rows. A
 * love or unlove changes the shown count at once, but it is written to UsersLove only when the
 * back key leaves the screen. The tests therefore wait for the row count after pressing back.
 */
package com.calmezo.demo;

import static com.calmezo.demo.PlayServer.rows;
import static com.calmezo.demo.PlayServer.save;
import static com.calmezo.demo.PlayServer.signIn;
import static com.calmezo.demo.PlayServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/** GoodNoteUrl: counts, love kept on leaving, share, comments (StudyManComment), and the push path. */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleTest {
    /**
     * Article 7's address, which is also the userUrl the love rows carry.
     */
    private static final String URL = "http://notes.example/studyman_way7.html";
    /**
     * The tests, the screens and PlayServer all use this context, so its files and preferences are
     * shared.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This holds the last opened screen's controller, so a test can pause and resume the same
     * instance.
     */
    private static ActivityController<GoodNoteUrl> shown;

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Article 7 as the tabs send it; waits for its counts and, signed in, for the love lookup. */
    private static GoodNoteUrl open(boolean signedIn) throws Exception {
        // These bundle keys and values are what the article tabs send.
        Bundle bundle = new Bundle();
        bundle.putString("BloodUrl", URL);
        bundle.putString("Blood", "学习方法");
        bundle.putInt("articleID", 7);
        bundle.putString("articleTag", "方法");
        // The screen is only created at first, so the love icon's starting Drawable can be
        // captured before the screen loads its state.
        ActivityController<GoodNoteUrl> screen = Robolectric.buildActivity(GoodNoteUrl.class, new Intent().putExtras(bundle)).create();
        GoodNoteUrl a = screen.get();
        shown = screen;
        ImageView love = (ImageView) a.findViewById(R.id.love);
        Drawable before = love.getDrawable();
        screen.start().resume().visible();
        // The comment count leaving "0" shows the counts arrived; when signed in, a new love
        // Drawable shows the love lookup finished.
        waitFor(() -> !text(a, R.id.commentNum).equals("0") && (!signedIn || love.getDrawable() != before));
        return a;
    }

    @Test
    public void readLoveShareAndComment() throws Exception {
        // Article 7 gets two comments, article 8 gets one that must not be counted, and another
        // user's love makes article 7's love count 1.
        save(app, CommentBmob.class, "articleID", 7, "userName", "Ann", "comment", "好文", "commentTime", "2016-05-01 10:00");
        save(app, CommentBmob.class, "articleID", 7, "userName", "Bob", "comment", "收藏了", "commentTime", "2016-05-02 10:00");
        save(app, CommentBmob.class, "articleID", 8, "userName", "Bob", "comment", "别处", "commentTime", "2016-05-02 10:00");
        save(app, UsersLove.class, "articleID", 7, "userID", "someone", "userUrl", URL);

        GoodNoteUrl out = open(false);
        // Only article 7's two comments are counted.
        assertEquals("2", text(out, R.id.commentNum));
        out.findViewById(R.id.love).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signed out, love only shows a snackbar, whose action opens LogIn, and the love count
        // stays 1.
        assertEquals("还没注册/登录..", text(out, android.support.design.R.id.snackbar_text));
        out.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(LogIn.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", text(out, R.id.loveNum));

        String me = signIn(app, "amy@mail.cn", "Amy");
        GoodNoteUrl a = open(true);
        a.findViewById(R.id.love).performClick();
        // The count rises on screen at once, but no row is written yet.
        assertEquals("2", text(a, R.id.loveNum));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back writes the pending love, taking the table from one row to two.
        waitFor(() -> rowCount(UsersLove.class) == 2);
        // Index 1 is the new row, after the other user's seeded one.
        JSONObject loved = rows(app, UsersLove.class).getJSONObject(1);
        assertEquals(me, loved.getString("userID"));
        assertEquals("amy@mail.cn", loved.getString("userEmail"));
        assertEquals(URL, loved.getString("userUrl"));
        assertEquals("学习方法", loved.getString("userTitle"));
        assertEquals("方法", loved.getString("userTag"));
        assertEquals(7, loved.getInt("articleID"));

        GoodNoteUrl b = open(true);
        // The reopened screen finds the saved love, and clicking again unloves and drops the count
        // to 1.
        assertEquals("2", text(b, R.id.loveNum));
        b.findViewById(R.id.love).performClick();
        assertEquals("1", text(b, R.id.loveNum));
        b.findViewById(R.id.share).performClick();
        // Share goes through a chooser whose inner intent carries the article address as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back deletes this user's love row, leaving only the seeded one.
        waitFor(() -> rowCount(UsersLove.class) == 1);

        GoodNoteUrl c = open(true);
        c.findViewById(R.id.comment).performClick();
        // The comment button finishes the article screen and starts StudyManComment.
        assertTrue(c.isFinishing());
        Intent toComments = shadowOf(c).getNextStartedActivity();
        StudyManComment comments = Robolectric.buildActivity(StudyManComment.class, toComments).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.commentList);
        // Only article 7's two comments are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) comments.findViewById(R.id.commentText)).setText("写得好");
        comments.findViewById(R.id.sendComment).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The newest comment is item 0, with the signed-in user's name.
        Map<?, ?> newest = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("写得好", newest.get("comment"));
        assertEquals("Amy", newest.get("name"));
        // Index 3 is the new comment, after the three seeded comment rows.
        assertEquals(7, rows(app, CommentBmob.class).getJSONObject(3).getInt("articleID"));
    }

    @Test
    public void aLoveNotYetSentOutlivesTheShareChooser() throws Exception {
        save(app, CommentBmob.class, "articleID", 7, "userName", "Ann", "comment", "好文", "commentTime", "2016-05-01 10:00");
        String me = signIn(app, "amy@mail.cn", "Amy");
        GoodNoteUrl a = open(true);
        a.findViewById(R.id.love).performClick();
        // The love is still pending when share opens the chooser.
        a.findViewById(R.id.share).performClick();
        // someone comments meanwhile; back from the chooser, the screen reads its counts again
        save(app, CommentBmob.class, "articleID", 7, "userName", "Bob", "comment", "同感", "commentTime", "2016-05-02 10:00");
        // Resuming after the chooser makes the screen read its counts again, so the new comment
        // shows.
        shown.pause().resume();
        waitFor(() -> text(a, R.id.commentNum).equals("2"));
        // The re-read shows 1: the love made before the chooser is still counted even though no
        // row has been written.
        assertEquals("1", text(a, R.id.loveNum));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back then writes that kept love as the table's only row.
        waitFor(() -> rowCount(UsersLove.class) == 1);
        assertEquals(me, rows(app, UsersLove.class).getJSONObject(0).getString("userID"));
    }

    /** -1 while a worker is still writing the table. */
    private int rowCount(Class<?> type) {
        try {
            return rows(app, type).length();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void anOpenedPushOpensItsArticle() throws Exception {
        // One comment on article 12 gives its screen a comment count to wait for.
        save(app, CommentBmob.class, "articleID", 12, "userName", "Ann", "comment", "好文", "commentTime", "2016-05-01 10:00");
        // What the push SDK does when the user opens a notification: hand it to the receiver the manifest names
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "【文章No.12】高考前的最后一周");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        // The receiver is found through the manifest's registration for this action, then created
        // by reflection and called directly.
        assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, push);
        Intent opened = shadowOf(app).getNextStartedActivity();
        GoodNoteUrl a = Robolectric.buildActivity(GoodNoteUrl.class, opened).setup().get();
        // The number in the alert's brackets picks the article page, and the text after the
        // brackets becomes the shown title.
        assertEquals("http://notes.example/studyman_article12.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("高考前的最后一周", text(a, R.id.aName));
        // The screen reached from the push reads article 12's one comment.
        waitFor(() -> text(a, R.id.commentNum).equals("1"));
    }
}
