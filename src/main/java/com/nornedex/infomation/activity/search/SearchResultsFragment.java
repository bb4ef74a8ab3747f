/*
 * Hosts the overall, topic and content search result pages in a tabbed ViewPager and forwards each
 * query to all three. search() stores the query, channel and origin; until onActivityCreated has
 * built the pager and set ready, loadContent replays them later. Each child keeps its own ready
 * flag, so a query can reach it before its views exist. Both paths show a network error view
 * instead of the pages when no connection is available. The lifecycle callbacks measure how long
 * the screen stayed in the foreground and report it on destroy.
 */
package com.nornedex.infomation.activity.search;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.TopicPagerAdapter;
import com.nornedex.infomation.infolist.fragment.DurationTrackingFragment;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 搜索结果Fragment
 */
public class SearchResultsFragment extends DurationTrackingFragment
        implements ViewPager.OnPageChangeListener {

    private View netErrorView;
    private View contentLayout;
    /**
     * Page order is index 0 overall, 1 topic, 2 content; selectSecondTab and the reset to tab 0
     * rely on it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TopicPagerAdapter pagerAdapter;
    private SearchOverallFragment overallFragment;
    private SearchTopicFragment topicFragment;
    private SearchContentFragment userFragment;
    private String keyword;
    private String channel;
    private String origin;

    /**
     * Set in loadContent; keeps search() from touching the pager or tabs before onActivityCreated.
     */
    private boolean ready = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_results_fragment, container, false);
        initFragments();
        initViews(root);
        return root;
    }

    private void initFragments() {
        // Cleared first because onCreateView can run again for the same fragment, and each run
        // creates three new child fragments.
        fragments.clear();
        overallFragment = new SearchOverallFragment();
        topicFragment = new SearchTopicFragment();
        userFragment = new SearchContentFragment();
        fragments.add(overallFragment);
        fragments.add(topicFragment);
        fragments.add(userFragment);
    }

    private void initViews(View root) {
        netErrorView = root.findViewById(R.id.net_err);
        contentLayout = root.findViewById(R.id.rl_containt);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) root.findViewById(R.id.sliding_tabs);
        // With three pages a limit of 3 keeps every page attached, so all children run their
        // searches without the user visiting their tabs.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerAdapter = new TopicPagerAdapter(getContext());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Replaces each tab's default view with the one the adapter builds for that index; this
        // must follow setupWithViewPager, which creates the tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = pagerAdapter.createTabView(i);
            tab.setCustomView(tabView);
        }

        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        onPageSelected(0);

        loadContent();
    }

    private void loadContent() {
        ready = true;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // 显示断网
            netErrorView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // A child's search() stores the query even if its own views are not ready yet and runs
            // it once they are.
            if (!TextUtils.isEmpty(keyword)) {
                overallFragment.search(keyword, channel, origin);
                topicFragment.search(keyword, channel, origin);
                userFragment.search(keyword, channel, origin);
            }
        }
    }

    public void search(String query, String channel, String origin) {
        this.keyword = query;
        this.channel = channel;
        this.origin = origin;

        if (ready) {
            // A new query always returns to the overall tab.
            viewPager.setCurrentItem(0);
            tabLayout.getTabAt(0).select();
            onPageSelected(0);

            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                // 显示断网
                netErrorView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                netErrorView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(keyword)) {
                    overallFragment.search(keyword, channel, origin);
                    topicFragment.search(keyword, channel, origin);
                    userFragment.search(keyword, channel, origin);
                    // The overall page is now the selected one, so its browse tracking is
                    // requested directly; refreshIfNeeded defers it if that page's result has not
                    // arrived.
                    overallFragment.refreshIfNeeded();
                }
            }
        }
    }

    public void selectSecondTab() {
        // Index 1 is the topic page; the guard covers calls made before onActivityCreated has set
        // the adapter.
        if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() > 1) {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    // 数据埋点
    private long pauseTime;
    /**
     * resumeTime is the first resume time pushed forward by every paused interval, so the end time
     * minus resumeTime counts foreground time only.
     */
    private long resumeTime;

    @Override
    public void onResume() {
        super.onResume();

        if (resumeTime == 0) {
            resumeTime = SystemClock.elapsedRealtime();
        }
        if (pauseTime > 0) {
            // Example: resumed at 1000 ms, paused at 5000 and resumed at 8000 gives resumeTime
            // 4000; paused again at 12000, onDestroy computes (12000 - 4000) / 1000 = 8 seconds,
            // the two foreground spans of 4 s each.
            resumeTime += (SystemClock.elapsedRealtime() - pauseTime);
            pauseTime = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long duration = 0;
        if (resumeTime > 0) {
            long endTime = pauseTime > 0 ? pauseTime : SystemClock.elapsedRealtime();
            // Integer division truncates to whole seconds, and only more than 2 is reported, so
            // stays under 3000 ms are dropped.
            duration = (endTime - resumeTime) / 1000;
        }
        if (duration > 2) {
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put("duration", "" + duration);
            MxStatisticsAgent.onEvent("SearchResult_Staytime_PPC_YZY", data);
        }
    }
}
