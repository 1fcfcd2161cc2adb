/*
 * Checks UseDatabase's static note calls under Robolectric. Each test adds notes with addNote,
 * reads them back through getNoteList, searchData, getAllClass or getNotesNum, and compares the
 * result. stars() reduces each AboutNotes list to its ratings in order, so every list assertion
 * fixes both which notes come back and their sequence.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the note screens rest on, through the UseDatabase that App opens at the start. Each
 * test uses its own subject and tags, because UseDatabase's handles outlive a single test.
 */
@RunWith(RobolectricTestRunner.class)
public class UseDatabaseTest {

    /**
     * Adds one note, its answer and, when newSubject is true, a subject row, all in one AddNewNote
     * call. Passing false gives a null subject row, so each test passes true only for the first
     * note of a subject.
     */
    private static void addNote(String subject, int stars, int finish, String userTag, boolean newSubject) {
        ContentValues note = new ContentValues();
        note.put("content", subject + stars);
        // The time string is built from subject, stars and finish, for example "物理-3-1", and the
        // answer's noteTime repeats it. Two calls with the same three values give the same string.
        note.put("time", subject + "-" + stars + "-" + finish);
        note.put("tag", subject);
        note.put("starNum", stars);
        note.put("finish", finish);
        note.put("userTag", userTag);
        ContentValues answer = new ContentValues();
        answer.put("noteTime", subject + "-" + stars + "-" + finish);
        answer.put("pic", "");
        ContentValues subjectRow = null;
        if (newSubject) {
            subjectRow = new ContentValues();
            subjectRow.put("className", subject);
            subjectRow.put("classColor", 0xFF00C0DA);
        }
        UseDatabase.AddNewNote(note, answer, subjectRow);
    }

    private static List<Integer> stars(ArrayList<AboutNotes> notes) {
        List<Integer> list = new ArrayList<>();
        for (AboutNotes n : notes) list.add(n.getNoteRating());
        return list;
    }

    @Test
    public void noteListFiltersBySubjectFinishAndStarLevel() {
        for (int s = 1; s <= 5; s++) addNote("物理", s, 1, "", s == 1);
        addNote("物理", 5, 0, "", false);      // still under review
        addNote("化学", 4, 1, "", true);       // another subject

        // The test expects level 1 to give ratings 5 and 4, level 2 ratings 3 and 2, and level 0
        // every rating, each with the most stars first. The last argument picks finished (1) or
        // reviewing (0) notes, which keeps the reviewing 5-star note out of the first three lists.
        assertEquals(List.of(5, 4), stars(UseDatabase.getNoteList("物理", 1, 1)));
        assertEquals(List.of(3, 2), stars(UseDatabase.getNoteList("物理", 2, 1)));
        assertEquals(List.of(5, 4, 3, 2, 1), stars(UseDatabase.getNoteList("物理", 0, 1)));
        assertEquals(List.of(5), stars(UseDatabase.getNoteList("物理", 1, 0)));
    }

    @Test
    public void searchMatchesPartOfTheTagsAndKeepsReviewingAndFinishedApart() {
        addNote("数学", 2, 0, "函数,导数", true);
        addNote("数学", 3, 1, "导数", false);
        addNote("数学", 4, 0, "几何", false);

        // "导数" is only part of the first note's "函数,导数", yet it must match. The second argument
        // keeps reviewing (0) and finished (1) notes apart.
        assertEquals(List.of(2), stars(UseDatabase.searchData("导数", 0)));
        assertEquals(List.of(3), stars(UseDatabase.searchData("导数", 1)));
        assertEquals(List.of(4), stars(UseDatabase.searchData("几何", 0)));
        assertEquals(0, UseDatabase.searchData("几何", 1).size());
    }

    @Test
    public void deleteClassRemovesTheSubjectAndItsNotesOnly() {
        addNote("历史", 3, 0, "", true);
        addNote("历史", 4, 1, "", false);
        addNote("地理", 2, 0, "", true);

        UseDatabase.deleteClass("历史");

        List<String> names = new ArrayList<>();
        for (AboutClass c : UseDatabase.getAllClass()) names.add(c.getClassName());
        assertEquals(false, names.contains("历史"));
        assertEquals(true, names.contains("地理"));
        // Both of 历史's notes count here, the reviewing one and the finished one, so deleting the
        // class must remove every note of that subject.
        assertEquals(0, UseDatabase.getNotesNum("历史"));
        assertEquals(1, UseDatabase.getNotesNum("地理"));
    }
}
