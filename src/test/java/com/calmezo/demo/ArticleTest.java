/*
 * Robolectric tests of the Article screen. The first test fills the cloud with four TtBmob rows
 * and checks each ViewPager tab. The second walks the drawer and header and follows into FeedBack,
 * Chat and Tasks. next() both reads the next started intent and checks which activity it names, so
 * every step is asserted.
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
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Article: three tabs that open their articles; the drawer's header and rows; FeedBack and Chat from it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void article(Application app, int id, String tag, String title) throws Exception {
        // Saves one article row; the url is built from the id, so each article has its own.
        save(app, TtBmob.class, "articleID", id, "articleTag", tag, "articleTitle", title, "articleUrl", "http://notes.example/" + id);
    }

    @Test
    public void tabsListTheirArticlesAndOpenOne() throws Exception {
        // The tag decides the tab: X∞ goes to ArticleX, 方法 to ArticleWay and 文章 to ArticleArticle,
        // giving counts of 1, 2 and 1.
        article(app, 1, "X∞", "X1");
        article(app, 2, "方法", "W2");
        article(app, 3, "方法", "W3");
        article(app, 4, "文章", "A4");
        Article screen = Robolectric.buildActivity(Article.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        Class<?>[] tabs = {ArticleX.class, ArticleWay.class, ArticleArticle.class};
        // The expected first row is the last one saved for its tag, so for 方法 it is W3, not W2.
        String[] newest = {"X1", "W3", "A4"};
        int[] counts = {1, 2, 1};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // Idling lets the pager attach the page's fragment before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tab = null;
            // Tabs are found by class among the manager's fragments, because the pager may hold
            // more than the current page.
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f.getClass() == tabs[page]) tab = f;
            RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.articleRecyclerView);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
            assertEquals(counts[page], list.getAdapter().getItemCount());
            TextView title = (TextView) list.getChildAt(0).findViewById(R.id.articleTitle);
            assertEquals(newest[page], title.getText().toString());
            title.performClick();
            Intent open = next(screen, GoodNoteUrl.class);
            assertEquals(newest[page], open.getExtras().getString("Blood"));
            // The opened article carries its id: 1, 3 and 4 for the three tabs' first rows.
            assertEquals(page == 0 ? 1 : page == 1 ? 3 : 4, open.getExtras().getInt("articleID"));
        }
    }

    @Test
    public void drawerOpensTheUserAreaAndTheOtherScreens() throws Exception {
        ActivityController<Article> controller = Robolectric.buildActivity(Article.class).setup();
        Article screen = controller.get();
        ListView drawer = (ListView) screen.findViewById(R.id.listView);
        screen.findViewById(R.id.nameText).performClick();
        next(screen, LogIn.class);
        // After the sign-in, pause and resume make the header read the name again.
        signIn(app, "amy@mail.cn", "Amy");
        controller.pause().resume();
        assertEquals("Amy", ((TextView) screen.findViewById(R.id.nameText)).getText().toString());
        screen.findViewById(R.id.headIcon).performClick();
        next(screen, UserSetting.class);

        // Drawer rows are clicked by position with a null view: 6 opens Settings, 5 FeedBack, 7
        // Chat and 2 Tasks.
        drawer.performItemClick(null, 6, 6);
        next(screen, Settings.class);
        drawer.performItemClick(null, 5, 5);
        FeedBack feedBack = Robolectric.buildActivity(FeedBack.class, next(screen, FeedBack.class)).setup().get();
        // An empty message is refused with a toast before any mail intent is started.
        feedBack.findViewById(R.id.sendFeed).performClick();
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) feedBack.findViewById(R.id.feedText)).setText("希望能导出错题");
        feedBack.findViewById(R.id.sendFeed).performClick();
        Intent mail = shadowOf(feedBack).getNextStartedActivity();
        // A filled message goes out as a mailto intent, with the text as EXTRA_TEXT.
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("希望能导出错题", mail.getStringExtra(Intent.EXTRA_TEXT));

        // One earlier message is stored, so the chat list starts with one row.
        save(app, ChatBmob.class, "userName", "Bob", "chatContent", "有人吗");
        drawer.performItemClick(null, 7, 7);
        Chat chat = Robolectric.buildActivity(Chat.class, next(screen, Chat.class)).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.chatList);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.chatText)).setText("我在");
        chat.findViewById(R.id.sendChat).performClick();
        waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals("我在", ((Map<?, ?>) messages.getAdapter().getItem(1)).get("content"));
        // The second stored row is the new message, saved under the signed-in name.
        assertEquals("Amy", rows(app, ChatBmob.class).getJSONObject(1).getString("userName"));

        drawer.performItemClick(null, 2, 2);
        Tasks tasks = Robolectric.buildActivity(Tasks.class, next(screen, Tasks.class)).setup().get();
        // Opening Tasks from the drawer finishes Article.
        assertTrue(screen.isFinishing());
        ListView tasksDrawer = (ListView) tasks.findViewById(R.id.listView);
        // Indexed by drawer position, with null where a row is not tested here.
        Class<?>[] rows = {null, null, null, Article.class, null, FeedBack.class, Settings.class, Chat.class};
        for (int row : new int[]{5, 6, 7, 3}) {
            tasksDrawer.performItemClick(null, row, row);
            next(tasks, rows[row]);
        }
        // After the loop, Tasks is finishing too.
        assertTrue(tasks.isFinishing());
    }
}
