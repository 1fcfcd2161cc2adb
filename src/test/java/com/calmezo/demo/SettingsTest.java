/*
 * Drives a single Settings screen through clicks and reads the outcome from its "Settings"
 * preferences and from the "jpush" preferences. A second Settings instance built afterwards checks
 * that every switch comes back in the state it was left in.
 */
package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Settings: every switch kept, push off and on, the subject stream, feedback mail, the update log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * SWITCHES and KEYS are parallel arrays: the switch at index i stores its state under KEYS[i],
     * and openClip is the one whose key differs from its id ("clip").
     */
    private static final int[] SWITCHES = {R.id.openRing, R.id.openVibrate, R.id.openScreen, R.id.receiveMessage,
            R.id.free, R.id.obsessive, R.id.openClip, R.id.alwaysBackup};
    private static final String[] KEYS = {"openRing", "openVibrate", "openScreen", "receiveMessage",
            "free", "obsessive", "clip", "alwaysBackup"};

    @Test
    public void switchesStreamMailAndLog() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        SharedPreferences settings = screen.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Index 1 of the dialog is picked; its label is stored under "分科", its index under
        // "checkedWhich", and it becomes the button text.
        screen.findViewById(R.id.choseKe).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("文科", settings.getString("分科", null));
        assertEquals(1, settings.getInt("checkedWhich", 0));
        assertEquals("文科", ((TextView) screen.findViewById(R.id.choseKe)).getText().toString());

        // Starting states are recorded so the checks hold whatever the defaults are.
        boolean[] was = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            Switch s = (Switch) screen.findViewById(SWITCHES[i]);
            was[i] = s.isChecked();
            s.performClick();
            // A click flips the switch and stores 1 if it is now on or 0 if now off; for example,
            // a switch that started off must read 1, while the -1 default catches a key that was
            // never written.
            assertEquals(KEYS[i], was[i] ? 0 : 1, settings.getInt(KEYS[i], -1));
        }
        // The loop toggled receiveMessage once, after which push must be reported as stopped.
        assertTrue(pushStopped(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.differentClass).getVisibility());

        // A fresh activity reads the preferences back, so each switch must show the opposite of
        // its recorded starting state.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++)
            assertEquals(KEYS[i], !was[i], ((Switch) again.findViewById(SWITCHES[i])).isChecked());
        // Toggling receiveMessage again must restart push.
        again.findViewById(R.id.receiveMessage).performClick();
        assertFalse(pushStopped(again));

        again.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(again).getNextStartedActivity();
        // Feedback goes out as an ACTION_SENDTO intent with a mailto data URI.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        again.findViewById(R.id.newRecord).performClick();
        // The update-log entry opens NewRecord.
        assertEquals(NewRecord.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The push stand-in keeps its on/off state in its own preferences. */
    private static boolean pushStopped(Context c) {
        // A key that was never written reads as false, that is, push running.
        return c.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", false);
    }
}
