/*
 * Checks the countdown screens by hosting each Fragment in a bare AppCompatActivity and polling
 * until its label and count text match a day count computed here. The count text must start with
 * the whole days as at least two digits, followed by three colon-separated two-digit fields. The
 * tests also watch the app's counting threads. They scan live stack traces for a frame of the
 * named runnable class to check how many are left running after recreating, removing or resetting
 * a page. Preferences the pages read (User and year) are written before the page is hosted.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gaokao countdown of List4 and TaskLayout's countdowns by grade and by RedefineTime. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    static AppCompatActivity host(Fragment page) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found in the host as
        // soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes up to 300 tries with a 10 ms sleep each, idling the main looper between them so
        // the counting threads' posted text updates are applied.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Live threads running the given runnable of the app, e.g. "List4$CountTimeThread". */
    static Stream<Thread> threads(String runnable) {
        // A thread counts if any frame of its current stack belongs to that class, so a thread
        // sleeping inside the runnable is found too. The result is a snapshot and can change right
        // after.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
                .anyMatch(f -> f.getClassName().equals("com.calmezo.demo." + runnable))).map(e -> e.getKey());
    }

    /** Picks a date in the date picker the screen has just opened. */
    static void pickDate(Activity screen, int id, Calendar day) {
        screen.findViewById(id).performClick();
        // Idles once so the picker the click opens is showing, and again after the positive button
        // so the date listener's work is done.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whole days between now and 00:00 of the given day, as the countdowns show them. */
    static long days(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        // set leaves the milliseconds of now in place, and the division truncates. For a day 10
        // days ahead, its 00:00 is less than 10 × 86 400 000 ms away, so the result is 9. abs
        // makes past days count the days elapsed.
        c.set(year, month, date, 0, 0, 0);
        return Math.abs(c.getTimeInMillis() - System.currentTimeMillis()) / 86400000L;
    }

    static void shows(TextView label, String text, TextView count, long days) throws InterruptedException {
        // %02d pads to two digits, so 9 becomes "09", while 123 stays "123".
        waitFor(() -> label.getText().toString().equals(text)
                && count.getText().toString().matches(String.format("%02d", days) + ":\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void list4CountsToTheGaokaoOfTheChosenYear() throws Exception {
        List4 page = new List4();
        AppCompatActivity host = host(page);
        TextView label = host.findViewById(R.id.setText), count = host.findViewById(R.id.backCount);
        // With no year chosen yet, the page counts days elapsed since that year's exam.
        shows(label, "高考已经过去了:", count, days(2016, 5, 7));

        host.findViewById(R.id.resetBackCountTime).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The last entry of the year list is picked, and its text is parsed as the year the
        // preferences must then hold.
        int last = dialog.getListView().getCount() - 1;
        int year = Integer.parseInt(dialog.getListView().getItemAtPosition(last).toString());
        shadowOf(dialog).clickOnItem(last);
        assertEquals(year, host.getSharedPreferences("year", Context.MODE_PRIVATE).getInt("examYear", 0));
        Calendar exam = Calendar.getInstance();
        exam.set(year, 5, 7, 0, 0, 0);
        // The label depends on whether that year's exam is still ahead of the current time.
        shows(label, exam.getTimeInMillis() > System.currentTimeMillis() ? "距 高考 还有:" : "高考已经过去了:",
                count, days(year, 5, 7));

        // the page's view made again (paged away and back) keeps one count; closing the page ends it
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // After detach and attach rebuild the view, exactly one counting thread of the page must
        // be running.
        waitFor(() -> threads("List4$CountTimeThread").count() == 1);
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Removing the fragment must end its counting thread.
        waitFor(() -> threads("List4$CountTimeThread").count() == 0);
    }

    @Test
    public void taskLayoutCountsByTheUsersGrade() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int now = Calendar.getInstance().get(Calendar.YEAR);
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("Grade", "高二").commit();
        AppCompatActivity host = host(new TaskLayout());
        // For this grade, the page counts toward the exam two years after the current one.
        shows(host.findViewById(R.id.countName), "距 高考 还有:", host.findViewById(R.id.backCount), days(now + 2, 5, 7));

        // For this grade, the stored year is in the past, so the page counts days elapsed.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("Grade", "大学党").putInt("userYear", 2015).commit();
        host = host(new TaskLayout());
        shows(host.findViewById(R.id.countName), "大学 已经度过了:", host.findViewById(R.id.backCount), days(2015, 8, 1));
        // the year changed in the account settings: back on the page, the running count takes it
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putInt("userYear", now + 2).commit();
        // onResume is called directly, as happens when the user comes back to the page.
        host.getSupportFragmentManager().getFragments().get(0).onResume();
        shows(host.findViewById(R.id.countName), "距 大学生活 还有:", host.findViewById(R.id.backCount), days(now + 2, 8, 1));
    }

    @Test
    public void taskLayoutShowsTheCountdownSetInRedefineTime() throws Exception {
        // Counts the threads left by earlier tests and adds one for this page, giving the number
        // expected once the custom count has ended.
        long examCounts = threads("TaskLayout$CountTimeThread").count() + 1;   // other tests' and this page's
        AppCompatActivity host = host(new TaskLayout());
        TextView label = host.findViewById(R.id.countName), count = host.findViewById(R.id.backCount);
        host.findViewById(R.id.bySelf).performClick();
        // bySelf starts RedefineTime for a result. Robolectric does not deliver that result back,
        // so the test passes it on itself with receiveResult.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        RedefineTime redefine = Robolectric.buildActivity(RedefineTime.class, started).setup().get();
        redefine.findViewById(R.id.defineSave).performClick();
        // Saving without a name shows the toast and keeps the screen open.
        assertEquals("倒计时怎能没有名字=_=", ShadowToast.getTextOfLatestToast());
        ((EditText) redefine.findViewById(R.id.defineName)).setText("期末考试");
        Calendar day = Calendar.getInstance();
        // Ten days ahead, which the day calculation turns into 9 whole days.
        day.add(Calendar.DATE, 10);
        pickDate(redefine, R.id.defineTime, day);
        redefine.findViewById(R.id.defineSave).performClick();
        assertTrue(redefine.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(redefine).getResultCode(), shadowOf(redefine).getResultIntent());
        long days = days(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        shows(label, "距期末考试还有:", count, days);

        // A new page reads the stored custom countdown and shows the same name and days.
        AppCompatActivity again = host(new TaskLayout());
        shows(again.findViewById(R.id.countName), "距期末考试还有:", again.findViewById(R.id.backCount), days);

        for (int reset = 0; reset < 2; reset++) {    // the second while already counting by grade
            host.findViewById(R.id.bySelf).performClick();
            started = shadowOf(host).getNextStartedActivityForResult().intent;
            redefine = Robolectric.buildActivity(RedefineTime.class, started).setup().get();
            // Reset sends the page back to counting by grade, toward the exam of the next year.
            redefine.findViewById(R.id.defineReset).performClick();
            shadowOf(host).receiveResult(started, shadowOf(redefine).getResultCode(), shadowOf(redefine).getResultIntent());
            shows(label, "距 高考 还有:", count, days(Calendar.getInstance().get(Calendar.YEAR) + 1, 5, 7));
        }
        // Once the custom count is reset, the page's extra counting thread must end, bringing the
        // count back to examCounts.
        waitFor(() -> threads("TaskLayout$CountTimeThread").count() == examCounts);
    }

    @Test
    public void taskLayoutWaitsBetweenTriesOfAStoredDateItCannotRead() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putInt("Define", 1).putString("DefineTime", "").commit();
        List<Thread> before = threads("TaskLayout$DefineTimeCount").toList();
        host(new TaskLayout());
        // A new thread in TIMED_WAITING shows the reader sleeps between tries rather than retrying
        // in a tight loop.
        waitFor(() -> threads("TaskLayout$DefineTimeCount").filter(t -> !before.contains(t))
                .anyMatch(t -> t.getState() == Thread.State.TIMED_WAITING));
    }
}
