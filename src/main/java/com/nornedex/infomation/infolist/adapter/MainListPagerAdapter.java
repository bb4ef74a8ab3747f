/*
 * Pages through a list of FullScreenImageFragment instances using the given fragment manager.
 * setFragments swaps the list and refreshes the pager.
 */
package com.nornedex.infomation.infolist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nornedex.infomation.infolist.fragment.FullScreenImageFragment;

import java.util.ArrayList;

public class MainListPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<FullScreenImageFragment> fragments = new ArrayList<>();

    public MainListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(ArrayList<FullScreenImageFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list passed to setFragments gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }
}
