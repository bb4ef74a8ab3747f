/*
 * Supplies the home screen pager with TabFragment pages and builds a custom tab view for each
 * page, reading title and iconRes from the same list. The constructor casts its context to
 * FragmentActivity, so it must be given an activity. The list replaced through setItems drives the
 * page count, the page titles and the tab views.
 */
package com.nornedex.infomation.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.home.tabs.TabFragment;
import com.nornedex.infomation.infolist.view.mainlist.MainListHomeTabView;

import java.util.ArrayList;

public class HomeTabAdapter extends FragmentPagerAdapter
{

    private ArrayList<TabFragment> items = new ArrayList<>();
    private Context context;

    public HomeTabAdapter(Context context)
    {
        super(((FragmentActivity) context).getSupportFragmentManager());
        this.context = context;
    }

    public void setItems(ArrayList<TabFragment> items)
    {
        // The list is kept by reference; notifyDataSetChanged makes the pager read getCount again.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return items.get(position).title;
    }

    public View getTabView(int position)
    {
        // Inflated from the application context with no parent, so the caller must attach the
        // view; the layout root must be a MainListHomeTabView or the cast fails.
        MainListHomeTabView view = (MainListHomeTabView) LayoutInflater.
                from(MyApplication.getInstance()).inflate(R.layout.layout_home_tab, null);
        view.setTitle(items.get(position).title);
        view.setIcon(items.get(position).iconRes);
        return view;
    }
}
