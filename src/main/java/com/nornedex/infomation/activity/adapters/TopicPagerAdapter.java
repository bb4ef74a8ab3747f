/*
 * Pages through search-result tabs, each a fragment supplied by setFragments, using the hosting
 * activity's support FragmentManager. createTabView builds a tab header titled from a fixed array
 * of three titles.
 */
package com.nornedex.infomation.activity.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.view.mainlist.MainListTabView;

import java.util.ArrayList;

public class TopicPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles = new String[]{"综合","主题站", "内容"};
    private ArrayList<Fragment> fragments;

    public TopicPagerAdapter(Context context) {
        // The context has to be a FragmentActivity, since its fragment manager is obtained through
        // this cast.
        super(((FragmentActivity) context).getSupportFragmentManager());
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * index selects from the three fixed titles, so it must be 0 to 2, whatever number of
     * fragments was set.
     */
    public View createTabView(int index) {
        MainListTabView view = (MainListTabView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_search_results_tab,null);
        view.setTitle(titles[index]);
        return view;
    }
}
