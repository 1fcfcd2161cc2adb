/*
 * Hosts the List1Viewpager fragment in a bare AppCompatActivity and checks the subject list in
 * both modes chosen by the "free" setting: a fixed list of nine subjects that opens NoteDetail,
 * and a grid of nine seeded subjects that opens NoteFolder and can delete a subject. In the grid
 * mode the header text comes from server rows saved through PlayServer before the fragment is
 * built. Notes supplies the shared database reset, waiting and layout helpers, and clean runs
 * after each test.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The subjects on the notes page of the main screen: fixed (NoteFinder) or free (AllClass). */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    /**
     * Resets the shared notes data after each test so seeded subjects and notes do not carry over.
     */
    @After
    public void clean() throws Exception {
        Notes.clean();
    }

    /**
     * commitNow attaches the fragment synchronously, and idling afterwards runs the work its
     * startup posted; each call yields a fresh activity and fragment.
     */
    private static AppCompatActivity main() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new List1Viewpager()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a laid-out row, so the list must have gone through Notes.layout first or getChildAt
     * returns null.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.finderName)).getText().toString();
    }

    @Test
    public void theNineFixedSubjectsOpenTheirNoteLists() throws Exception {
        for (int run = 0; run < 2; run++) {     // the first run seeds the subjects, the next reads them back
            AppCompatActivity activity = main();
            ListView list = activity.findViewById(R.id.finderListView);
            // The adapter is attached asynchronously, so its count cannot be read until it exists.
            Notes.waitFor(() -> list.getAdapter() != null);
            assertEquals(9, list.getAdapter().getCount());
            Notes.layout(list);
            assertEquals("数学", name(list, 0));
            assertEquals("英语", name(list, 2));
            // Position and id 2 select the third row, "英语", which must open NoteDetail with that
            // subject as the "class" extra.
            list.performItemClick(list.getChildAt(2), 2, 2);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(NoteDetail.class.getName(), open.getComponent().getClassName());
            assertEquals("英语", open.getStringExtra("class"));
        }
    }

    @Test
    public void freeSubjectsAreSeededOpenedAndDeleted() throws Exception {
        Notes.freshDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // A "free" value of 1 switches the page from the fixed list to the grid of free subjects.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("free", 1).commit();
        // Fields are given as name and value pairs; the summary is expected in the header later
        // and the article id comes back in the header's click intent.
        PlayServer.save(app, TtBmob.class, "articleID", 7, "articleTitle", "错题怎么记", "articleSummary", "记下错因",
                "articleUrl", "http://notes.example/7", "articleTag", "方法");
        // no banner row yet: the header shows its own words
        TextView words = main().findViewById(R.id.bloooood);
        // The wait also requires all nine subjects to be in the database, so seeding has finished
        // before the next fragment is built.
        Notes.waitFor(() -> words.getText().toString().startsWith("Hey Mr.Tiny.") && UseDatabase.getAllClass().size() == 9);
        // The banner row's picture is a local file made by Notes.picture, passed by its path.
        PlayServer.save(app, ClassBanner.class, "isBanner", 1, "bannerID", 1, "bannerUrl", Notes.picture("b.jpg", 0xFF2196F3).getPath());
        AppCompatActivity activity = main();
        TextView header = activity.findViewById(R.id.bloooood);
        // A fresh fragment built after the banner row exists is expected to show the article
        // summary in the header.
        Notes.waitFor(() -> header.getText().length() > 0 && UseDatabase.getAllClass().size() == 9);
        assertEquals("记下错因", header.getText().toString());
        header.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        // The article id 7 saved on the server row must arrive as the "articleID" extra.
        assertEquals(7, article.getIntExtra("articleID", 0));

        // back on the page: the nine subjects, seeded once
        activity.getSupportFragmentManager().getFragments().get(0).onResume();
        RecyclerView grid = activity.findViewById(R.id.classRecyclerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        Notes.layout(grid);
        // Grid item 1 is "语文"; clicking its name opens NoteFolder for that subject.
        grid.getChildAt(1).findViewById(R.id.className).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteFolder.class.getName(), folder.getComponent().getClassName());
        assertEquals("语文", folder.getStringExtra("class"));

        // a long press deletes a subject with its notes
        Notes.add("语文", "病句", 3, 0, "", "");
        grid.getChildAt(1).findViewById(R.id.className).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.deleteConfirm).performClick();
        // Nine subjects minus the deleted one leaves eight.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(0, UseDatabase.getNotesNum("语文"));
        // seeded only once
        assertEquals(1, app.getSharedPreferences("hasClass", Context.MODE_PRIVATE).getInt("hasBaseClass", 0));
    }
}
