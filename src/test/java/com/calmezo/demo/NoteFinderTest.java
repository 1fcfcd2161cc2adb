package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteFinderTest {

    @After
    public void clean() throws Exception {
        Notes.clean();
    }

    private static AppCompatActivity host(Fragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return activity;
    }

    private static String name(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.finderName)).getText().toString();
    }

    @Test
    public void theNineSubjectsOpenTheirNoteLists() throws Exception {
        for (int run = 0; run < 2; run++) {     // the first run seeds the subjects, the next reads them back
            AppCompatActivity activity = host(new NoteFinder());
            ListView list = activity.findViewById(R.id.finderListView);
            Notes.waitFor(() -> list.getAdapter() != null);
            assertEquals(9, list.getAdapter().getCount());
            Notes.layout(list);
            assertEquals("数学", name(list, 0));
            assertEquals("英语", name(list, 2));
            list.performItemClick(list.getChildAt(2), 2, 2);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(NoteDetail.class.getName(), open.getComponent().getClassName());
            assertEquals("英语", open.getStringExtra("class"));
        }
    }
}
