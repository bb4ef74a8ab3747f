/*
 * Feeds a ViewPager from a list of NetErrorFragment tabs held in the given fragment's child
 * fragment manager. setTabs swaps the whole list and refreshes the pager. Page count, page
 * fragments and titles all read that list. Each title is the fragment's message field, which
 * createTabView also puts on an inflated MainListTabView for the tab strip.
 */
package com.nornedex.infomation.infolist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.fragment.NetErrorFragment;
import com.nornedex.infomation.infolist.view.mainlist.MainListTabView;

import java.util.ArrayList;

public class ListTabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<NetErrorFragment> tabs = new ArrayList<>();

    public ListTabPagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }

    public void setTabs(ArrayList<NetErrorFragment> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the fragment object's identity hash rather than its position, so a new
        // fragment at the same index gets a new id.
        return System.identityHashCode(tabs.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment missing from the current list yields POSITION_NONE, which tells the pager to
        // drop its page after setTabs.
        int index = tabs.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).message;
    }

    public View createTabView(int position) {
        MainListTabView tabView = (MainListTabView) LayoutInflater.from(MyApplication.getInstance())
                .inflate(R.layout.layout_main_list_tab, null);
        tabView.setTitle(tabs.get(position).message);
        return tabView;
    }
}
