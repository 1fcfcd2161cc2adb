/*
 * Hosts the List4 fragment in a bare AppCompatActivity and runs the user's own countdowns through
 * adding, listing, editing and deleting. Additions go through AddNewTime, whose name and date
 * checks are met in turn, and deletion goes through DeleteTime. List4 fills its rows
 * asynchronously, so each read first pauses and resumes the host and waits for the rows. The test
 * ends by counting the threads named after CountTime's counting thread.
 */
package com.calmezo.demo;

import static com.calmezo.demo.CountdownTest.pickDate;
import static com.calmezo.demo.CountdownTest.threads;
import static com.calmezo.demo.CountdownTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own countdowns on List4, through AddNewTime and DeleteTime. One test: UseDatabase's
 * handles stay on the first test's database.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnCountdownTest {

    /**
     * The same start intent can be reused for each attempt; the returned screen is finishing only
     * if the input was accepted and saved.
     */
    private static AddNewTime fill(Intent intent, String name, Calendar day) {
        AddNewTime screen = Robolectric.buildActivity(AddNewTime.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.timeName)).setText(name);
        // A null day leaves the date unpicked, which is how the missing-date check is reached.
        if (day != null) pickDate(screen, R.id.timeDate, day);
        screen.findViewById(R.id.saveTime).performClick();
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pausing and resuming the host makes List4 reload. The wait lasts until exactly count rows
     * exist and the first row's count field is filled, since that is set after the rows appear.
     */
    private static View rows(ActivityController<AppCompatActivity> host, int count) throws InterruptedException {
        host.pause().resume();
        ListView list = host.get().findViewById(R.id.swipeListView);
        waitFor(() -> list.getChildCount() == count && !text(list.getChildAt(0), R.id.countTime).isEmpty());
        return list;
    }

    @Test
    public void addListEditAndDeleteOwnCountdowns() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment at once, so its views exist for the next wait.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new List4()).commitNow();
        // With no countdowns saved, the empty notice is shown.
        waitFor(() -> host.get().findViewById(R.id.noTimeLayout).getVisibility() == View.VISIBLE);

        host.get().findViewById(R.id.addNewTime).performClick();
        Intent add = shadowOf(host.get()).getNextStartedActivity();
        // An empty name is refused with a toast and the screen stays open.
        assertFalse(fill(add, "", null).isFinishing());
        assertEquals("倒计时怎能没有名字=_=", ShadowToast.getTextOfLatestToast());
        assertFalse(fill(add, "期末考试", null).isFinishing());
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // One date ten days ahead and one three days back give a future row and a past row.
        Calendar soon = Calendar.getInstance(), past = Calendar.getInstance();
        soon.add(Calendar.DATE, 10);
        past.add(Calendar.DATE, -3);
        assertTrue(fill(add, "期末考试", soon).isFinishing());
        assertTrue(fill(add, "月考", past).isFinishing());

        ListView list = (ListView) rows(host, 2);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("距 期末考试 还有:", text(first, R.id.countName));
        assertEquals(String.format("%tF", soon), text(first, R.id.countEndTime));
        // A date picked ten days ahead shows 9 in days.
        assertEquals("9", text(first, R.id.countTime));
        assertEquals("天", text(first, R.id.countUnit));
        // The future row has a grey front and a blue count, while the past row's front is red.
        assertEquals(0xFFBDC3C7, ((ColorDrawable) first.findViewById(R.id.id_front).getBackground()).getColor());
        assertEquals(0xFF2980B9, ((TextView) first.findViewById(R.id.countTime)).getCurrentTextColor());
        assertEquals("距 月考 还有:", text(second, R.id.countName));
        assertEquals(0xFFC0392B, ((ColorDrawable) second.findViewById(R.id.id_front).getBackground()).getColor());

        // The edit button reopens AddNewTime with the saved name and date filled in.
        first.findViewById(R.id.setTime).performClick();
        Intent edit = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(AddNewTime.class.getName(), edit.getComponent().getClassName());
        AddNewTime editing = Robolectric.buildActivity(AddNewTime.class, edit).setup().get();
        assertEquals("期末考试", text(editing.getWindow().getDecorView(), R.id.timeName));
        assertEquals(String.format("%tF", soon), text(editing.getWindow().getDecorView(), R.id.timeDate));
        // Only the name changes; the date comes prefilled from the edit intent, so the save goes
        // through despite the null day.
        fill(edit, "期末", null);

        // Row 1 is the past countdown.
        list.getChildAt(1).findViewById(R.id.deleteTime).performClick();
        DeleteTime delete = Robolectric.buildActivity(DeleteTime.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.deleteConfirm).performClick();
        assertTrue(delete.isFinishing());
        // After one row is deleted and the other edited, only the renamed countdown is left.
        list = (ListView) rows(host, 1);
        assertEquals("距 期末 还有:", text(list.getChildAt(0), R.id.countName));
        // the rows of each resume replace the last ones: one count runs, none once the screen is gone
        waitFor(() -> threads("CountTime$CountTimeThread").count() == 1);
        host.pause().stop().destroy();
        waitFor(() -> threads("CountTime$CountTimeThread").count() == 0);
    }
}
