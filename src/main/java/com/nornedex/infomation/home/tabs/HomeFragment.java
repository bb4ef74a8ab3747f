/*
 * Builds a two-page home screen, a focus list at index 0 and a hot list at index 1, shown in a
 * ViewPager linked to a TabLayout below a status-bar-padded header with a search box. onCreateView
 * fills the page list and binds the views, and onActivityCreated then wires the adapter and tabs,
 * so it relies on both having run. Page switches, host show and hide calls, and refreshes are
 * forwarded to the current page through selectedIndex, which pauses timing on the page being left
 * and resumes it on the page being entered.
 */
package com.nornedex.infomation.home.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.infolist.adapter.ListTabPagerAdapter;
import com.nornedex.infomation.infolist.fragment.FocusListFragment;
import com.nornedex.infomation.infolist.fragment.HotListFragment;
import com.nornedex.infomation.infolist.fragment.NetErrorFragment;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HomeFragment extends TabFragment implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ListTabPagerAdapter pagerAdapter;
    CoordinatorLayout rootLayout;

    /**
     * Page order here fixes tab order, and index 1 is cast to HotListFragment elsewhere.
     */
    private ArrayList<NetErrorFragment>pages = new ArrayList<>();

    /**
     * A value of -1 means no page has been selected yet, so the first selection has nothing to
     * pause.
     */
    private int selectedIndex = -1;

    public HomeFragment(){
        title = "首页";
        iconRes = R.drawable.main_tab_icon_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_mainlist, container, false);
        loadPages();
        initViews(root);
        return root;
    }

    //获取状态栏的高度
    public static int getStatusBarHeight(Context context)  {
        Class<?> dimenClass = null;
        Object dimenInstance = null;
        Field field = null;
        int resId = 0, statusBarHeight = -1;
        try
        {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenInstance = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resId = Integer.parseInt(field.get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    private void initViews(View root){
        rootLayout = (CoordinatorLayout) root.findViewById(R.id.fl_containt);
        if (Build.VERSION.SDK_INT >= 19) {
            int height = getStatusBarHeight(getActivity());
            // A failed lookup returns -1, so 25dp is used instead.
            if (height <= 0) {
                height = DensityUtils2.dpToPx(25f);
            }
            // Top padding keeps content below the status bar and is applied only on API 19 and
            // later.
            rootLayout.setPadding(0, height, 0, 0);
        }
        viewPager = (ViewPager)root.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout)root.findViewById(R.id.sliding_tabs);
        View container = root.findViewById(R.id.lay_search_container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicSearchActivity.class);
                intent.putExtra("from", "首页");
                getContext().startActivity(intent);
            }
        });
    }
    private void loadPages() {
        // Clearing keeps a second onCreateView call from doubling the page list.
        pages.clear();
        FocusListFragment focus = new FocusListFragment();

        HotListFragment hot = new HotListFragment();
        pages.add(focus);
        pages.add(hot);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerAdapter = new ListTabPagerAdapter(this);
        pagerAdapter.setTabs(pages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for(int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets the adapter's custom view for its position, replacing the default
            // label.
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        // Called directly so that page 0 starts timing and selectedIndex is set before any swipe,
        // which lets later switches pause it.
        onPageSelected(0);
        // Keeps the default tab-to-pager behaviour and adds a reload of the current page when its
        // tab is tapped again.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                NetErrorFragment fragment = pages.get(tab.getPosition());
                fragment.lazyLoad();

            }
        });
        if (SettingsPrefs.isFirstRun(getActivity().getApplicationContext())) {
            // On first run the hot list at index 1 opens instead, and this goes through
            // onPageSelected, which pauses page 0.
            viewPager.setCurrentItem(1);
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // For example, moving from 0 to 1 pauses the focus page, resumes the hot page and logs the
        // channel HotSpot.
        if (selectedIndex >= 0) {
            pages.get(selectedIndex).pauseTiming();
        }
        pages.get(position).resumeTiming();
        selectedIndex = position;
        if(selectedIndex == 0){
            MxStatisticsAgent.onEvent("HomePage_Browse_PPC_YZY","channel","Attention");
        }else {
            MxStatisticsAgent.onEvent("HomePage_Browse_PPC_YZY","channel","HotSpot");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRefresh() {
        if (pages != null && viewPager != null) {
            // Reloads whichever page the pager currently shows.
            pages.get(viewPager.getCurrentItem()).lazyLoad();
        }
    }

    @Override
    public void onShow() {
        if (selectedIndex >= 0) {
            pages.get(selectedIndex).resumeTiming();
        }
    }

    @Override
    public void onHide() {
        if (selectedIndex >= 0) {
            pages.get(selectedIndex).pauseTiming();
        }
    }

    public void refreshMine() {
        // Relies on loadPages placing the HotListFragment at index 1.
        if (pages != null && pages.size() > 1) {
            ((HotListFragment)pages.get(1)).refreshIfVisible();
        }
    }

    public void selectTab(int index) {
        if (pagerAdapter != null && viewPager != null) {
            // Acts only while the adapter holds exactly two pages, and the switch is immediate,
            // without animation.
            if (pagerAdapter.getCount() == 2 && index < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }
}
