/*
 * Pages a ViewPager through the TabFragment list given to setPages. instantiateItem adds pages
 * itself: first it removes stale fragments found under this pager's tags, then it adds the
 * requested one with a tag built by makeFragmentTag. getItemPosition returns POSITION_NONE, so
 * each notifyDataSetChanged makes the pager drop and rebuild every page.
 */
package com.nornedex.infomation.activity.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.home.tabs.TabFragment;
import com.nornedex.infomation.infolist.fragment.DurationTrackingFragment;

import java.util.ArrayList;

/**
 * 引导页适配器
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    /**
     * null until setPages is called. getCount reports 0 meanwhile.
     */
    private ArrayList<TabFragment> pages;

    private FragmentManager fragmentManager;

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /**
     * Replaces the whole page list. Because getItemPosition returns POSITION_NONE, every page is
     * rebuilt.
     */
    public void setPages(ArrayList<TabFragment> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * position is not used, and every tab gets the same layout, inflated with no parent from the
     * application context.
     */
    public View createTabView(final int position) {
        return LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.layout_guide_tab, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
            }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every stale fragment found under this pager's tags (one that is not the current page
        // object, e.g. restored after recreation) is removed before the one for position is
        // added. Each must be a DurationTrackingFragment, or the cast throws.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // remove every stale fragment previously added under this pager's tags
        for (int i = 0; i < getCount(); i++) {
            // The item id feeds the tag. Example: a container id of 42 and an id of 1 give
            // "android:switcher:42:1".
            long itemId = getItemId(i);
            String tag = makeFragmentTag(container.getId(), itemId);
            DurationTrackingFragment childFragment
                    = (DurationTrackingFragment) fragmentManager.findFragmentByTag(tag);
            // Only fragments that are not the current page objects are removed.
            if (childFragment != null && childFragment != getItem(i)) {
                ft.remove(childFragment);
            }
        }
        // The removals and the add go into one transaction, which commit schedules rather than
        // runs at once.
        ft.add(container.getId(), getItem(position),
                makeFragmentTag(container.getId(), getItemId(position)))
                .attach(getItem(position))
                .commit();
        return getItem(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
