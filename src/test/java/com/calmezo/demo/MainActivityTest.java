package com.calmezo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher: its three pages, the drawer's rows and its header, as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<? extends android.app.Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), intent).setup();
    }

    @Test
    public void startsOnTheNotesPageWithTheCountdownsAndAReadyDatabase() throws Exception {
        ActivityController<? extends android.app.Activity> controller = launch();
        MainActivity main = (MainActivity) controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        assertEquals("倒计时", tabs.getTabAt(1).getText().toString());
        // The notes page lists the subjects, its training page counts through the app's database
        // (opened by the app's start), and the countdown page is there.
        PlayServer.waitFor(() -> main.findViewById(R.id.finderName) != null);
        assertEquals("已训练 0 次", ((TextView) main.findViewById(R.id.trainNum)).getText().toString());
        assertNotNull(main.findViewById(R.id.backCount));

        // to the 高考 tab and back: the notes page still has its inner pages
        Fragment notes = ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(0);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ViewPager) notes.getView().findViewById(R.id.viewPager)).getAdapter());

        // 自由模式 switched on in Settings, and off again: back on the page, its subjects follow at once
        // (free mode's header, with nothing on the server yet, shows its own words)
        SharedPreferences settings = main.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settings.edit().putInt("free", 1).commit();
        controller.pause().resume();
        PlayServer.waitFor(() -> notes.getView().findViewById(R.id.finderListView) == null
                && notes.getView().findViewById(R.id.classRecyclerView) != null);
        TextView header = notes.getView().findViewById(R.id.bloooood);
        PlayServer.waitFor(() -> header.getText().toString().startsWith("Hey Mr.Tiny."));
        settings.edit().putInt("free", 0).commit();
        controller.pause().resume();
        PlayServer.waitFor(() -> notes.getView().findViewById(R.id.classRecyclerView) == null);
        ListView subjects = notes.getView().findViewById(R.id.finderListView);
        PlayServer.waitFor(() -> subjects.getAdapter() != null);
        assertEquals(9, subjects.getAdapter().getCount());

        // the subjects' view built again for the same page, as a pager does for a page it let go: still nine
        FragmentManager pages = notes.getChildFragmentManager();
        Fragment finder = null;
        for (Fragment f : pages.getFragments()) if (f instanceof NoteFinder && f.getView() != null) finder = f;
        pages.beginTransaction().detach(finder).commitNow();
        pages.beginTransaction().attach(finder).commitNow();
        ListView again = finder.getView().findViewById(R.id.finderListView);
        PlayServer.waitFor(() -> again.getAdapter() != null);
        assertEquals(9, again.getAdapter().getCount());
    }

    @Test
    public void drawerReachesEveryScreenAndItsHeaderTheAccount() throws Exception {
        ActivityController<? extends android.app.Activity> controller = launch();
        MainActivity main = (MainActivity) controller.get();
        ListView drawer = (ListView) main.findViewById(R.id.listView);
        Class<?>[] screens = {null, null, Tasks.class, Article.class, null, FeedBack.class, Settings.class, Chat.class};
        for (int row = 2; row < screens.length; row++) {
            drawer.performItemClick(null, row, row);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens[row] == null) {
                assertEquals(null, started);
            } else {
                assertEquals(screens[row].getName(), started.getComponent().getClassName());
            }
        }

        TextView name = (TextView) main.findViewById(R.id.nameText);
        name.performClick();
        assertEquals(LogIn.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PlayServer.signIn(main, "tom@mail.example", "Tom");
        controller.pause().resume();
        assertEquals("Tom", name.getText().toString());
        name.performClick();
        assertEquals(UserSetting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
