/*
 * Exercises exam scores end to end. The first test assigns a subject to a stored exam through
 * SetPoint and the CloseClass chooser. The second adds, edits, lists, colours and deletes scores
 * in ExamDetail, reached from the Tomato fragment. Both switch the free setting on and insert
 * subject rows straight through UseDatabase. Robolectric records activity starts instead of
 * performing them, so each step builds the next screen from the recorded intent. Results go back
 * through receiveResult, or show up after the list screen is paused and resumed.
 */
package com.calmezo.demo;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamScoresTest {

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper each round so
     * callbacks posted by background work run; the final assertion fails the test if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent next(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class before returning the intent, so a wrong navigation fails here
        // rather than in a later step.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(Activity a, int listId, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        // Without a measure and a fixed 1000×3000 layout the RecyclerView binds no rows under
        // Robolectric, and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void addClass(String name) {
        ContentValues values = new ContentValues();
        values.put("className", name);
        // Every subject made here gets this one colour, which the first test later expects back as
        // the chooser's result extra.
        values.put("classColor", 0xFF00C0DA);
        UseDatabase.insert(values, "class");
    }

    private static void setFree(int free) {
        // commit, unlike apply, writes synchronously, so the screens built right after read the
        // new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("free", free).commit();
    }

    @Test
    public void setPointPicksASubjectInCloseClassWhichRefusesEmptyAndExistingNames() throws Exception {
        setFree(1);
        addClass("生物");
        addClass("地理");
        ContentValues exam = new ContentValues();       // as DownLoadClass restores one
        exam.put("class", "生物");
        exam.put("point", 70);
        exam.put("time", "01:00:00");
        exam.put("date", "2026-06-07");
        exam.put("checkedWhich", 0);
        UseDatabase.insert(exam, "exam");
        // Sorting by id descending puts the row just inserted first, giving its generated id.
        Cursor last = UseDatabase.getDataWhere("exam", "class", "生物", "_examId DESC");
        last.moveToFirst();
        int examId = last.getInt(0);
        last.close();

        // SetPoint starts the subject chooser as soon as it is set up; no click is needed before
        // next() finds that start.
        SetPoint setPoint = Robolectric.buildActivity(SetPoint.class,
                new Intent().putExtra("examId", examId)).setup().get();
        assertEquals("生物", ((TextView) setPoint.findViewById(R.id.examClass)).getText().toString());
        Intent chooser = next(setPoint, CloseClass.class);
        CloseClass closeClass = Robolectric.buildActivity(CloseClass.class, chooser).setup().get();
        EditText newClass = (EditText) closeClass.findViewById(R.id.newClass);
        // Each pair is the name typed and the toast expected: an empty name and an already
        // existing name are both refused.
        for (String[] refused : new String[][]{{"", "给科目输个名儿呗"}, {"生物", "该科目已存在"}}) {
            // Counting toasts before the click lets the wait tell a new toast from an earlier one
            // with the same text.
            int shown = ShadowToast.shownToastCount();
            newClass.setText(refused[0]);
            closeClass.findViewById(R.id.confirm).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, UseDatabase.getClassName("生物"));
        // size() - 1 picks the last row of the chooser, expected to be the subject added last
        // here.
        row(closeClass, R.id.closeClassRecyclerView, UseDatabase.getAllClass().size() - 1).findViewById(R.id.closeClass).performClick();
        assertTrue(closeClass.isFinishing());
        // A pick reports result code 1 with the subject's colour as an extra; the test feeds that
        // same intent back to SetPoint by hand.
        assertEquals(1, shadowOf(closeClass).getResultCode());
        assertEquals(0xFF00C0DA, shadowOf(closeClass).getResultIntent().getIntExtra("color", 0));
        shadowOf(setPoint).receiveResult(chooser, 1, shadowOf(closeClass).getResultIntent());
        assertEquals("地理", ((TextView) setPoint.findViewById(R.id.examClass)).getText().toString());

        ((EditText) setPoint.findViewById(R.id.examPoint)).setText("88");
        // Confirming saves into the existing exam row found by its id, changing both its subject
        // and its score.
        setPoint.findViewById(R.id.alertConfirm).performClick();
        assertTrue(setPoint.isFinishing());
        Cursor c = UseDatabase.getDataWhere("exam", "_examId", "" + examId, null);
        c.moveToFirst();
        assertEquals("地理", c.getString(c.getColumnIndex("class")));
        assertEquals(88, c.getInt(c.getColumnIndex("point")));
        c.close();
    }

    private static String pointAt(Activity a, int position) {
        return ((TextView) row(a, R.id.chartListView, position).findViewById(R.id.examPoint)).getText().toString();
    }

    @Test
    public void scoresFromTomatoAreAddedEditedDeletedAndColouredByBand() throws Exception {
        setFree(1);
        addClass("化学");
        // A bare FragmentActivity hosts Tomato so its buttons can be clicked without building the
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Tomato()).commitNow();
        host.findViewById(R.id.examChart).performClick();
        CloseClass closeClass = Robolectric.buildActivity(CloseClass.class, next(host, CloseClass.class)).setup().get();
        // Reached from the chart button, the chooser hides its new-subject field, unlike the path
        // from SetPoint, which accepts typed names.
        assertEquals(View.GONE, closeClass.findViewById(R.id.newClass).getVisibility());
        row(closeClass, R.id.closeClassRecyclerView, UseDatabase.getAllClass().size() - 1).findViewById(R.id.closeClass).performClick();
        ActivityController<ExamDetail> detail = Robolectric.buildActivity(ExamDetail.class, next(closeClass, ExamDetail.class)).setup();
        ExamDetail examDetail = detail.get();

        examDetail.findViewById(R.id.addExam).performClick();
        AddExam add = Robolectric.buildActivity(AddExam.class, next(examDetail, AddExam.class)).setup().get();
        ((EditText) add.findViewById(R.id.examName)).setText("月考");
        ((EditText) add.findViewById(R.id.examPoint)).setText("85");
        add.findViewById(R.id.alertConfirm).performClick();
        assertTrue(add.isFinishing());
        // Pausing and resuming ExamDetail makes it reload its list, so the new score appears.
        detail.pause().resume();
        assertEquals("85", pointAt(examDetail, 0));
        // The score 85 is drawn in its band's colour; the loop further down checks four more
        // scores.
        assertEquals(0xFF27AE60, ((TextView) row(examDetail, R.id.chartListView, 0).findViewById(R.id.examPoint)).getCurrentTextColor());

        // Clicking a card opens a dialog; its change button reopens AddExam filled with that exam.
        row(examDetail, R.id.chartListView, 0).findViewById(R.id.examCardLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        AddExam edit = Robolectric.buildActivity(AddExam.class, next(examDetail, AddExam.class)).setup().get();
        assertEquals("月考", ((TextView) edit.findViewById(R.id.examName)).getText().toString());
        ((EditText) edit.findViewById(R.id.examPoint)).setText("12345678901");   // a score keeps at most 3 digits
        // The extra digits are dropped from the end, leaving the first three.
        assertEquals("123", ((EditText) edit.findViewById(R.id.examPoint)).getText().toString());
        ((EditText) edit.findViewById(R.id.examPoint)).setText("59");
        edit.findViewById(R.id.alertConfirm).performClick();
        detail.pause().resume();
        assertEquals("59", pointAt(examDetail, 0));
        Cursor c = UseDatabase.getDataWhere("addExam", "examClass", "化学", null);
        // The edit updated the row in place: the subject still has exactly one score.
        assertEquals(1, c.getCount());
        c.close();

        for (int p : new int[]{95, 75, 65}) {
            ContentValues values = new ContentValues();
            values.put("examClass", "化学");
            values.put("theExamName", "周测" + p);
            // p / 10 gives month digits 9, 7 and 6 for scores 95, 75 and 65, all older than the
            // edited exam, so a descending time sort lists them in that order after it.
            values.put("examTime", "2020-0" + (p / 10) + "-01");
            values.put("examPoint", p);
            UseDatabase.insert(values, "addExam");
        }
        detail.pause().resume();
        String[] points = {"59", "95", "75", "65"};      // examTime DESC; 月考 is today
        // Pairs index for index with points; 59, 95, 75 and 65 each expect a different colour.
        int[] colours = {0xFFC0392B, 0xFF2980B9, 0xFF16A085, 0xFFF39C12};
        for (int i = 0; i < 4; i++) {
            TextView point = (TextView) row(examDetail, R.id.chartListView, i).findViewById(R.id.examPoint);
            assertEquals(points[i], point.getText().toString());
            assertEquals(colours[i], point.getCurrentTextColor());
        }

        row(examDetail, R.id.chartListView, 0).findViewById(R.id.examCardLayout).performClick();
        // Deleting shrinks the list at once, with no pause and resume, and removes the row from
        // the table.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(3, ((RecyclerView) examDetail.findViewById(R.id.chartListView)).getAdapter().getItemCount());
        c = UseDatabase.getDataWhere("addExam", "theExamName", "月考", null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
