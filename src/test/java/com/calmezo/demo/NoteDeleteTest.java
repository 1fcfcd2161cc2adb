/*
 * Runs one subject through the whole note-management flow against a real SQLite database. It seeds
 * notes with the Notes helpers, opens the subject from MainActivity's list, and deletes a note
 * through DeleteNote. It then renames and recolours the subject through AddNewClass and deletes
 * the subject from NoteDetail's menu. Each launched activity is rebuilt by hand from the intent
 * its parent started, and results are fed back with receiveResult. Notes.freshDatabase must run
 * before any Notes.add, because both the helpers and the screens go through UseDatabase's static
 * handles.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteDeleteTest {

    @After
    public void clean() throws Exception {
        // The handles are static and survive this class, so every user table is emptied through
        // them to keep later test classes from seeing these rows.
        Notes.clean();
    }

    @Test
    public void deleteANoteRenameRecolourAndDeleteTheSubject() throws Exception {
        // Notes.add writes through UseDatabase's handles, so they must already point at a database
        // opened on this test's application.
        Notes.freshDatabase();
        // Notes.add also inserts the subject row in green when the subject is missing, plus an
        // answer row keyed by the note's unique time string.
        int id = Notes.add("英语", "完形填空", 3, 0, "", "");
        // the launcher's notes page opens the subject
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView subjects = main.get().findViewById(R.id.finderListView);
        // waitFor polls up to 300 times, sleeping 10 ms and idling the main looper each time, then
        // asserts, so a list that never fills fails after about three seconds.
        Notes.waitFor(() -> subjects.getAdapter() != null);
        // The finder assertions further down show slot 2 holding this subject, which is why
        // position 2 opens it.
        subjects.performItemClick(null, 2, 2);
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a new controller.
        ActivityController<NoteDetail> ctl = Robolectric.buildActivity(NoteDetail.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        NoteDetail detail = ctl.get();
        ListView list = detail.findViewById(R.id.swipeListView);
        Notes.waitFor(() -> list.getAdapter() != null);
        // A ListView creates no child rows until it is measured and laid out.
        Notes.layout(list);
        list.getChildAt(0).findViewById(R.id.deleteNote).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        // DeleteNote is addressed by the note's _noteId under the "noteId" extra, the same id
        // Notes.add returned.
        assertEquals(id, ask.getIntExtra("noteId", -1));
        DeleteNote confirm = Robolectric.buildActivity(DeleteNote.class, ask).setup().get();
        confirm.findViewById(R.id.deleteConfirm).performClick();
        assertEquals(0, Notes.count("note", "_noteId", id + ""));
        assertEquals(0, Notes.count("answer", "noteTime", "完形填空"));
        // the emptied list shows its notice again
        ctl.pause().resume();
        Notes.waitFor(() -> detail.findViewById(R.id.noInfro).getVisibility() == View.VISIBLE);

        // rename and recolour the subject; an empty name is refused
        Notes.add("英语", "阅读理解", 3, 0, "", "");
        SharedPreferences finder = detail.getSharedPreferences("finder", Context.MODE_PRIVATE);   // NoteFinder's list
        shadowOf(detail).clickMenuItem(R.id.action_classSettings);
        // The settings screen is opened for a result, so its result must be delivered back by hand
        // at the receiveResult step.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddNewClass addNewClass = Robolectric.buildActivity(AddNewClass.class, edit).setup().get();
        EditText name = addNewClass.findViewById(R.id.className);
        // A name of a single space counts as empty: the screen stays open and shows the toast
        // instead of saving.
        name.setText(" ");
        addNewClass.findViewById(R.id.classConfirm).performClick();
        assertEquals("给科目输个名儿呗", ShadowToast.getTextOfLatestToast());
        name.setText("English");
        ((LinearLayout) addNewClass.findViewById(R.id.colorLayout)).getChildAt(4).performClick();
        addNewClass.findViewById(R.id.classConfirm).performClick();
        Intent result = shadowOf(addNewClass).getResultIntent();
        // Delivering the result to NoteDetail is what updates its toolbar subtitle to the new
        // name.
        shadowOf(detail).receiveResult(edit, shadowOf(addNewClass).getResultCode(), result);
        assertEquals("English", ((Toolbar) detail.findViewById(R.id.toolBar)).getSubtitle().toString());
        assertEquals(0xFFC0392B, result.getIntExtra("classColor", 0));
        // The rename reaches the class table, the remaining note's subject, and slot 2 of the
        // finder preferences, while slot 0 keeps its old subject.
        assertEquals(1, Notes.count("class", "className", "English"));
        assertEquals(1, UseDatabase.getNotesNum("English"));
        assertEquals("数学", finder.getString("finderName_0", ""));
        assertEquals("English", finder.getString("finderName_2", ""));

        // back on the launcher, the notes page shows the new name at once and opens its notes
        main.pause().resume();
        Notes.layout(subjects);
        assertEquals("English", ((TextView) subjects.getChildAt(2).findViewById(R.id.finderName)).getText().toString());
        subjects.performItemClick(null, 2, 2);
        NoteDetail renamed = Robolectric.buildActivity(NoteDetail.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("English", ((Toolbar) renamed.findViewById(R.id.toolBar)).getSubtitle().toString());
        ListView renamedList = renamed.findViewById(R.id.swipeListView);
        // Exactly one note under the new name proves the note added before the rename was moved to
        // it.
        Notes.waitFor(() -> renamedList.getAdapter() != null && renamedList.getAdapter().getCount() == 1);

        // delete the subject with its notes
        shadowOf(detail).clickMenuItem(R.id.action_classDelete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that deletes the subject and its notes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // NoteDetail finishes itself once the deletion is done, and the asserts below run only
        // after that.
        Notes.waitFor(detail::isFinishing);
        assertEquals(0, Notes.count("class", "className", "English"));
        assertEquals(0, UseDatabase.getNotesNum("English"));
    }
}
