/*
 * Drives a search from NoteDetail's toolbar into SearchPager and checks SearchPager's tag cloud,
 * search history and result pages against notes seeded through Notes and rows saved through Bmob.
 * Both tests share the Notes database, so clean runs after each one. The page and results helpers
 * reach into SearchPager's fragments by their position in the fragment manager to read its
 * widgets. The history lives in the "Search" preferences under "historyTag" as entries each
 * followed by a comma, and the tests check both that a search adds to it and that a signed-out
 * search leaves it unchanged.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;
import me.gujun.android.taggroup.TagGroup;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Runs after every test so notes added by one test cannot change the counts seen by the next.
     */
    @After
    public void clean() throws Exception {
        Notes.clean();
    }
    /**
     * Outcomes are ignored here; the tests idle the main looper and inspect the resulting state
     * instead of waiting on callbacks.
     */
    private static final SaveListener NOTHING = new SaveListener() {
        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
        }
    };

    /**
     * Fragment i is taken in the order the support fragment manager lists them; a fragment whose
     * view is not created yet makes getView() return null and this throws.
     */
    private static View page(SearchPager pager, int i, int id) {
        Fragment f = pager.getSupportFragmentManager().getFragments().get(i);
        return f.getView().findViewById(id);
    }

    /**
     * A hidden list counts as zero results, so a page showing its empty state reads 0 rather than
     * whatever its adapter still holds.
     */
    private static int results(SearchPager pager, int i) {
        RecyclerView list = (RecyclerView) page(pager, i, R.id.noteRecyclerView);
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    @Test
    public void searchNotesByTagFromNoteDetailAndTheTagCloud() throws Exception {
        Notes.freshDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // a signed-in user with tags on the server and one earlier search
        BmobUser user = new BmobUser();
        user.setUsername("xiaoming");
        user.setPassword("123456");
        user.signUp(app, NOTHING);
        // The same "u1" id is written here and on the tag row below, so the two refer to the same
        // user.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("UserId", "u1").commit();
        // One earlier history entry, written with the trailing comma every entry carries.
        app.getSharedPreferences("Search", Context.MODE_PRIVATE).edit().putString("historyTag", "三角,").commit();
        AllTagsBmob tags = new AllTagsBmob();
        tags.setUserID("u1");
        tags.setAllTags(Arrays.asList("导数", "几何"));
        tags.save(app, NOTHING);
        // Idling the main looper lets the queued sign-up and save work finish before any activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
        // The returned id is kept to compare with the "noteId" extra the Note screen receives
        // later.
        int circle = Notes.add("数学", "圆的方程", 3, 0, "几何", "");
        Notes.add("数学", "切线斜率", 4, 0, "函数,导数", "");
        Notes.add("数学", "单调区间", 2, 1, "导数", "");

        // typed into NoteDetail's search box
        NoteDetail detail = Robolectric.buildActivity(NoteDetail.class, new Intent().putExtra("class", "数学")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = detail.findViewById(R.id.toolBar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("导数", true);
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchPager.class.getName(), search.getComponent().getClassName());
        assertEquals("导数", search.getStringExtra("search"));

        // The controller is kept so the test can later pause, stop and destroy the screen itself.
        ActivityController<SearchPager> ctl = Robolectric.buildActivity(SearchPager.class, search).setup();
        SearchPager pager = ctl.get();
        TagGroup cloud = (TagGroup) page(pager, 0, R.id.tagGroup);
        // The cloud and result pages load asynchronously; the wait ends once both server tags are
        // shown and page 1 holds one of the two notes tagged "导数".
        Notes.waitFor(() -> cloud.getTags().length == 2 && results(pager, 1) == 1);
        assertEquals(1, results(pager, 2));
        // The history row must now hold the earlier entry alongside the query just typed.
        List<String> history = Arrays.asList(((TagGroup) page(pager, 0, R.id.tagGroup2)).getTags());
        assertTrue(history.contains("三角") && history.contains("导数"));

        // a tag of the cloud
        cloud.getChildAt(1).performClick();
        assertEquals(1, results(pager, 1));
        assertEquals(0, results(pager, 2));
        RecyclerView list = (RecyclerView) page(pager, 1, R.id.noteRecyclerView);
        // Laying out the list creates its row views, without which getChildAt(0) would return
        // null.
        Notes.layout(list);
        list.getChildAt(0).findViewById(R.id.cardPhoto).performClick();
        // The intent SearchPager started is turned into a real Note activity to check which note
        // it opens.
        Note note = Robolectric.buildActivity(Note.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        assertEquals("圆的方程", ((TextView) note.findViewById(R.id.noteContent)).getText().toString());
        assertEquals(circle, note.getIntent().getIntExtra("noteId", -1));

        // the history is kept when the screen closes
        ctl.pause().stop().destroy();
        SharedPreferences saved = app.getSharedPreferences("Search", Context.MODE_PRIVATE);
        // Polled because the write can complete after destroy returns; the comma after the entry
        // matches the stored format.
        Notes.waitFor(() -> saved.getString("historyTag", "").contains("导数,"));
    }

    @Test
    public void aSignedOutSearchLeavesTheSavedHistoryAlone() throws Exception {
        Notes.freshDatabase();
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("Search", Context.MODE_PRIVATE);
        saved.edit().putString("historyTag", "函数,几何,").commit();
        ActivityController<SearchPager> ctl = Robolectric.buildActivity(SearchPager.class,
                new Intent().putExtra("search", "数学")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With no notes seeded, page 1 must report zero results.
        assertEquals(0, results(ctl.get(), 1));
        ctl.pause().stop().destroy();
        Thread.sleep(300);      // a save would run on its own thread
        // Idling afterwards delivers anything such a thread posted back to the main thread before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The value must equal exactly what was written at the start, so any rewrite, even to the
        // same entries in another order, fails.
        assertEquals("函数,几何,", saved.getString("historyTag", ""));
    }
}
