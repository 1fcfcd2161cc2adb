/*
 * Checks NoteFolder, the per-subject grid of finished notes, covering its star filters,
 * multi-select deletion and the link to notes still under review. open resets the database and
 * seeds five finished notes rated one to five stars, plus one unfinished five-star note that must
 * never appear in the grid. card lays the grid out before each read because every filter or delete
 * rebuilds its rows.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteFolderTest {

    @After
    public void clean() throws Exception {
        Notes.clean();
    }

    /**
     * Each call starts from a fresh database, so the grid counts below depend only on these six
     * notes.
     */
    private static NoteFolder open(String subject) throws Exception {
        Notes.freshDatabase();
        // The last add argument 1 marks the note finished; the extra note below passes 0 and stays
        // under review.
        for (int stars = 1; stars <= 5; stars++) Notes.add(subject, "第" + stars + "题", stars, 1, "", "");
        Notes.add(subject, "还在复习", 5, 0, "", "");
        return Robolectric.buildActivity(NoteFolder.class, new Intent().putExtra("class", subject)).setup().get();
    }

    private static String card(RecyclerView grid, int i) {
        Notes.layout(grid);
        return ((TextView) grid.getChildAt(i).findViewById(R.id.expandable_text)).getText().toString();
    }

    @Test
    public void finishedNotesWithTheStarFilter() throws Exception {
        NoteFolder folder = open("化学");
        RecyclerView grid = folder.findViewById(R.id.noteRecyclerView);
        // The grid shows five cards, not six, because the unfinished note is excluded.
        assertEquals(5, grid.getAdapter().getItemCount());
        folder.findViewById(R.id.highStar).performClick();
        // The high filter keeps the four- and five-star notes, and the five-star one comes first.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("第5题", card(grid, 0));
        folder.findViewById(R.id.midStar).performClick();
        // The middle filter keeps the two- and three-star notes, with the three-star one first.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("第3题", card(grid, 0));
        folder.findViewById(R.id.allStar).performClick();
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void deleteSeveralFinishedNotes() throws Exception {
        NoteFolder folder = open("生物");
        RecyclerView grid = folder.findViewById(R.id.noteRecyclerView);
        // The first click on deleteNotes shows a checkbox on each card; the second click deletes
        // whatever is checked.
        folder.findViewById(R.id.deleteNotes).performClick();
        Notes.layout(grid);
        grid.getChildAt(0).findViewById(R.id.deleteCheckBox).performClick();
        grid.getChildAt(1).findViewById(R.id.deleteCheckBox).performClick();
        grid.getChildAt(2).findViewById(R.id.deleteCheckBox).performClick();
        // A second click on the same box unchecks it, so only two cards are deleted: 5 − 2 = 3
        // remain.
        grid.getChildAt(2).findViewById(R.id.deleteCheckBox).performClick();    // unchecked again
        folder.findViewById(R.id.deleteNotes).performClick();
        Notes.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // The five- and four-star notes were the deleted cards, so the three-star note now leads.
        assertEquals("第3题", card(grid, 0));
        // Four notes remain in the database: three finished plus the unfinished one.
        assertEquals(4, UseDatabase.getNotesNum("生物"));

        // way to the notes still under review
        folder.findViewById(R.id.toReview).performClick();
        Intent review = org.robolectric.Shadows.shadowOf(folder).getNextStartedActivity();
        assertEquals("生物", review.getStringExtra("class"));
        // The review screen gets the subject colour Notes.add stored when it created the subject
        // row.
        assertEquals(0xFF27AE60, review.getIntExtra("color", 0));
    }
}
