/*
 * Drives one subject's reminder through its whole life under Robolectric. The note list's alert
 * control starts the reminder screen, and the test reopens that screen with the same intent to
 * set, change and remove the reminder. Each step checks two things: the value the stored helper
 * reads back from the database, and the alarm the shadow AlarmManager holds. To inspect the posted
 * notification and its channel, the test passes the alarm's saved intent to AlertBoard by hand.
 * The steps build on each other's stored state, and Notes.clean runs after each test.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChoseNoteAlertTest {

    @After
    public void clean() throws Exception {
        Notes.clean();
    }

    private static ChoseNoteAlert open(Intent intent) {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist when this returns.
        return Robolectric.buildActivity(ChoseNoteAlert.class, intent).setup().get();
    }

    /** Picks the n-th repeat choice (n+1 days) in the dialog the repeat row opens. */
    private static void repeat(ChoseNoteAlert alert, int n) {
        alert.findViewById(R.id.repeatTextView).performClick();
        // The latest alert dialog is taken to be the list the click just opened, so no other
        // dialog may be shown in between.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(n);
    }

    private static String stored(String column) {
        // Reads the alert data of the one subject the test uses. The cursor is closed before
        // returning, so callers only see the string.
        Cursor c = UseDatabase.getDataWhere("alertName", "alertClass", "语文", null);
        // moveToFirst is false on an empty cursor, so a missing row gives null instead of an
        // exception. The removal step relies on this.
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return value;
    }

    @Test
    public void setChangeAndRemoveASubjectsReminder() throws Exception {
        Notes.freshDatabase();
        Notes.add("语文", "文言文", 3, 0, "", "");
        NoteDetail detail = Robolectric.buildActivity(NoteDetail.class, new Intent().putExtra("class", "语文")).setup().get();
        ListView list = detail.findViewById(R.id.swipeListView);
        // The list's adapter is not set at once, so the test polls for it. Without the layout
        // afterwards, getChildAt(0) would have no child view to click.
        Notes.waitFor(() -> list.getAdapter() != null);
        Notes.layout(list);
        list.getChildAt(0).findViewById(R.id.alertNote).performClick();
        // The intent NoteDetail started is kept and reused to reopen the reminder screen for every
        // later step.
        Intent intent = shadowOf(detail).getNextStartedActivity();

        // set: switch on, pick 7:30 every 2 days
        ChoseNoteAlert alert = open(intent);
        ((Switch) alert.findViewById(R.id.alertSwitch)).setChecked(true);
        // Turning the switch on shows the time picker through the main looper, so the looper is
        // idled before the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Index 1 means a repeat of 2 days, which both the stored "2" and the alarm interval below
        // confirm.
        repeat(alert, 1);
        alert.findViewById(R.id.alertConfirm).performClick();
        assertEquals("7:30", stored("alertTime"));
        assertEquals("2", stored("alertRepeat"));
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The interval is the repeat in days times INTERVAL_DAY: 2 × 86 400 000 = 172 800 000 ms.
        assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the alarm rings: the system hands the alarm's intent to AlertBoard, which posts the notification
        Intent ring = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlertBoard.class.getName(), ring.getComponent().getClassName());
        new AlertBoard().onReceive(RuntimeEnvironment.getApplication(), ring);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("语文", shadowOf(n).getContentTitle().toString());
        assertEquals("该复习错题了呦", shadowOf(n).getContentText().toString());
        // it rings and vibrates (on Android 8+ its channel decides); with 提醒时响铃 off it only vibrates
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertTrue(channel.getSound() != null && channel.shouldVibrate());
        // commit writes synchronously, so the next onReceive already reads openRing as 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("openRing", 0).commit();
        new AlertBoard().onReceive(RuntimeEnvironment.getApplication(), ring);
        // The channel is looked up again from the newest notification instead of reusing the
        // channel read above.
        channel = nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
        assertTrue(channel.getSound() == null && channel.shouldVibrate());

        // change: only the repeat; the stored time stays the alarm's time
        alert = open(intent);
        // The reopened screen shows the stored time, so the time the alarm was set with is read
        // back rather than reset.
        assertEquals("7:30", ((TextView) alert.findViewById(R.id.alertTextView)).getText().toString());
        // Index 2 means a 3-day repeat. The time is not touched, so the new alarm must keep hour 7
        // and minute 30.
        repeat(alert, 2);
        alert.findViewById(R.id.alertConfirm).performClick();
        assertEquals("3", stored("alertRepeat"));
        alarm = shadowOf(am).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // Only the hour and minute are compared, since the trigger's day depends on when the test
        // runs.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // change: a time earlier than now, and repeat off: it starts tomorrow and doesn't repeat
        alert = open(intent);
        alert.findViewById(R.id.alertTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 has already passed today whenever the test runs, so the alarm has to move to a
        // later day. The trigger-after-now check confirms this.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Switch) alert.findViewById(R.id.repeatSwitch)).setChecked(false);
        alert.findViewById(R.id.alertConfirm).performClick();
        // With the repeat switch off, "0" is stored and the alarm is one-shot, with interval 0.
        assertEquals("0", stored("alertRepeat"));
        alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // remove: switch off
        alert = open(intent);
        ((Switch) alert.findViewById(R.id.alertSwitch)).setChecked(false);
        alert.findViewById(R.id.alertConfirm).performClick();
        assertNull(stored("alertTime"));
        // A null next alarm shows the alarm was cancelled, not merely replaced.
        assertNull(shadowOf(am).getNextScheduledAlarm());

        // switched on with the time picker cancelled: the row keeps no time, and the screen opens again
        alert = open(intent);
        ((Switch) alert.findViewById(R.id.alertSwitch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the picker leaves no time chosen, yet confirming still saves the switch
        // state, which the reopened screen shows as checked.
        ShadowDialog.getLatestDialog().cancel();
        alert.findViewById(R.id.alertConfirm).performClick();
        alert = open(intent);
        assertTrue(((Switch) alert.findViewById(R.id.alertSwitch)).isChecked());
    }
}
