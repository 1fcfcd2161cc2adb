/*
 * Adapter for a ViewPager that serves fragments and tab titles from two parallel lists held by
 * reference. The fragment list sets the page count, so the title list must be at least as long.
 */
package com.calmezo.demo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

//  ViewPager的适配器，页面和标题按下标一一对应
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> listFragment;
    private List<String> pagerTitle;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> pagerTitle) {
        super(fm);
        this.listFragment = listFragment;
        this.pagerTitle = pagerTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks for an item only when no fragment with this page's id is attached. The
        // instance from the list is returned, not a new one.
        return listFragment.get(position);
    }

    // Each fragment has its own id, so a new adapter with new fragments doesn't re-attach the old ones.
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(listFragment.get(position));
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pagerTitle.get(position);
    }
}
