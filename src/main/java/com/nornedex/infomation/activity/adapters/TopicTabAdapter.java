/*
 * Shows one TopicListFragment page per topic class in a ViewPager backed by
 * FragmentStatePagerAdapter. setTopics rebuilds the page list and refreshes. The pager reports the
 * page it makes primary through setPrimaryItem, and getCurrentFragment returns that page.
 * refreshNearbyPages and refreshAll pass loading requests on to the page fragments.
 */
package com.nornedex.infomation.activity.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicClassBean;
import com.nornedex.infomation.activity.beans.TopicLocalClassBean;
import com.nornedex.infomation.activity.search.TopicListFragment;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.home.tabs.TopicFragment;
import com.nornedex.infomation.infolist.view.mainlist.MainListTabView;
import com.nornedex.infomation.push.TopicSubscribeManager;

import java.util.ArrayList;
import java.util.List;

public class TopicTabAdapter extends FragmentStatePagerAdapter {


    public List<TopicListFragment> pages = new ArrayList<>();
    private TopicListFragment currentFragment;

    public TopicTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Creates fresh fragments on every call, with the flag set to true only for
     * TopicLocalClassBean entries.
     */
    public void setTopics(List<TopicClassBean> topics) {
        pages.clear();
        for (int i = 0; i <topics.size(); i++) {
            TopicClassBean classBean = topics.get(i);
            TopicListFragment fragment;
            if(classBean instanceof TopicLocalClassBean) {
                fragment = TopicListFragment.newInstance(classBean,true);
            } else{
                fragment = TopicListFragment.newInstance(classBean,false);
            }
            pages.add(fragment);

        }
        notifyDataSetChanged();
    }

    /**
     * Returning POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged,
     * which is needed because setTopics replaces the fragment instances.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
            return pages.get(position).topicClass.getCateName();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembers the fragment the pager is now showing before passing the call on.
        currentFragment = (TopicListFragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public TopicListFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    public View createTabView(int index) {
        MainListTabView view = (MainListTabView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_topic_tab, null);
        view.setTitle(pages.get(index).topicClass.getCateName());
        return view;
    }

    /**
     * Calls ensureLoaded on the page at position and on the pages either side of it when they
     * exist. Example: with 5 pages, position 0 loads pages 0 and 1, position 2 loads 1, 2 and 3,
     * and position 5 or more does nothing.
     */
    public void refreshNearbyPages(int position) {
        if(position < 0 || pages.size() == 0 || position >= pages.size()) {
            return;
        } else{
            if(pages.get(position)!=null) {
                pages.get(position).ensureLoaded();
            }
            if(position > 0 && pages.get(position-1) != null) {
                pages.get(position-1).ensureLoaded();
            }
            if(position < pages.size()-1 && pages.get(position+1) != null) {
                pages.get(position+1).ensureLoaded();
            }
        }
    }

    public void refreshAll() {
        // Reloads the subscribed ids into the static TopicFragment.tabTitles first, then calls
        // refresh on each page in order.
        TopicFragment.tabTitles = TopicSubscribeManager.getInstance().loadSubscribedIds();
        for (int i = 0; i <pages.size(); i++) {
            pages.get(i).refresh();
        }
    }


}
