/*
 * Follows one note from NoteDetail into Note, through finishing it, reopening it from NoteFolder's
 * grid by position, and loving it. It checks the shown fields, the picture, the finish button's
 * label, the grid's count, and the love row together with NoteDetail's red heart. The database is
 * reset first, and the subject's tables are emptied after the test.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoteReviewTest {

    @After
    public void clean() throws Exception {
        // The database handles are static, so the tables are emptied for the test classes that run
        // later.
        Notes.clean();
    }

    private static String text(Note note, int id) {
        return ((TextView) note.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewFinishAndLoveANote() throws Exception {
        Notes.freshDatabase();
        // The path of a small JPEG in the cache directory is stored in the note's pic column for
        // Note to load.
        String pic = Notes.picture("q.png", 0xFFCC3333).getPath();
        // An already finished note, so that the folder grid holds two notes once the second one is
        // finished.
        Notes.add("物理", "电路", 2, 1, "电学", "");
        int id = Notes.add("物理", "受力分析", 4, 0, "力学", pic);

        ActivityController<NoteDetail> detailCtl = Robolectric.buildActivity(NoteDetail.class,
                new Intent().putExtra("class", "物理")).setup();
        ListView list = detailCtl.get().findViewById(R.id.swipeListView);
        Notes.waitFor(() -> list.getAdapter() != null);
        Notes.layout(list);
        // Row 0 is the note whose id the next assert checks.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(detailCtl.get()).getNextStartedActivity();
        assertEquals(id, open.getIntExtra("noteId", -1));

        Note note = Robolectric.buildActivity(Note.class, open).setup().get();
        assertEquals("受力分析", text(note, R.id.noteContent));
        // Every note added by Notes.add has the same reason, so this checks only that the field is
        // shown.
        assertEquals("粗心", text(note, R.id.noteReason));
        assertEquals("力学", text(note, R.id.noteTags));
        ImageView notePic = note.findViewById(R.id.notePic);
        // The picture is decoded asynchronously, so the test waits for a drawable.
        Notes.waitFor(() -> notePic.getDrawable() != null);

        // finished: it leaves the review list for the finished grid of the subject's folder
        note.findViewById(R.id.finishNote).performClick();
        // After finishing, the button offers to put the note back under review.
        assertEquals("重新复习", text(note, R.id.finishNote));
        NoteFolder folder = Robolectric.buildActivity(NoteFolder.class, new Intent().putExtra("class", "物理")).setup().get();
        RecyclerView grid = folder.findViewById(R.id.noteRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        Notes.layout(grid);
        grid.getChildAt(0).findViewById(R.id.cardPhoto).performClick();
        Intent byPosition = shadowOf(folder).getNextStartedActivity();
        // Cards in the grid open Note by position in the grid, not by noteId.
        assertEquals(0, byPosition.getIntExtra("position", -1));

        // opened from the grid by position: same note; back to reviewing
        Note again = Robolectric.buildActivity(Note.class, byPosition).setup().get();
        // Opening by position 0 reaches the same note as opening by id.
        assertEquals("受力分析", text(again, R.id.noteContent));
        again.findViewById(R.id.finishNote).performClick();
        assertEquals("完成复习", text(again, R.id.finishNote));
        assertEquals(1, UseDatabase.getNoteList("物理", 0, 1).size());

        // loved: the heart in NoteDetail's row turns red
        again.findViewById(R.id.loveNote).performClick();
        // Loving the note adds a row to the love table keyed by its noteID.
        assertEquals(1, Notes.count("love", "noteID", id + ""));
        // Resuming makes NoteDetail reload its rows, which re-reads each row's love state.
        detailCtl.pause().resume();
        Notes.waitFor(() -> list.getAdapter().getCount() == 2);
        Notes.layout(list);
        ImageView heart = list.getChildAt(0).findViewById(R.id.loveIcon);
        // The heart is checked by the resource it was created from, the red love icon.
        assertEquals(R.mipmap.love_red_36, shadowOf(heart.getDrawable()).getCreatedFromResId());
        again.findViewById(R.id.loveNote).performClick();
        // A second click removes the love row.
        assertEquals(0, Notes.count("love", "noteID", id + ""));
    }
}
