/*
 * Runs a three-page guide in a ViewPager with a tab strip, and can later swap the content area for
 * a HobbyChoiceFragment. onCreate fills the page list before wiring the views, because initViews
 * hands that list to the pager adapter. The tab strip is hidden while the third page is selected.
 * Back always opens HomeActivity and closes this screen. onItemCheck reaches the hobby fragment
 * only after goTopicPage has created it.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.GuidePagerAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.search.GuideRenFragment;
import com.nornedex.infomation.activity.search.GuideTopicFragment;
import com.nornedex.infomation.activity.search.GuideXingFragment;
import com.nornedex.infomation.activity.search.HobbyChoiceFragment;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.OnProgressListener;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.home.tabs.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private GuidePagerAdapter pagerAdapter;
    /**
     * List order is tab order, so index 2 is the GuideTopicFragment page, where onPageSelected
     * hides the tabs.
     */
    private ArrayList<TabFragment> guidePages = new ArrayList<>();

    FrameRootView rootView;
    FrameLayout contentContainer;
    /**
     * Stays null until goTopicPage runs, so onItemCheck ignores calls made before then.
     */
    HobbyChoiceFragment topicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, false);
        setContentView(R.layout.activity_start_guide);

        // initViews passes guidePages to the adapter, so the three fragments are added here first.
        initPages();
        initViews();
    }

    private void initPages(){
        GuideRenFragment guideRenFragment = new GuideRenFragment();
        GuideXingFragment guideXingFragment = new GuideXingFragment();
        GuideTopicFragment guideTopicFragment = new GuideTopicFragment();

        guidePages.add(guideRenFragment);
        guidePages.add(guideXingFragment);
        guidePages.add(guideTopicFragment);
    }

    private void initViews(){
        rootView = (FrameRootView)findViewById(R.id.mFrameRootView);
        contentContainer = (FrameLayout)findViewById(R.id.rl_containt);
        rootView.setStatusSizeListem(
                new StatusFrameLayout.StatusSizeListener() {
                    @Override
                    public void onInsetsChanged(int top, int bottom) {
                        // Only the bottom inset is used, as bottom padding of the content
                        // container; the top value is ignored.
                        contentContainer.setPadding(0, 0, 0, bottom);
                    }

                    @Override
                    public void onKeyboardShown(int keyboardHeight, int bottomPadding) {

                    }

                    @Override
                    public void onKeyboardHidden() {

                    }
                });
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        tabLayout = (TabLayout)findViewById(R.id.sliding_tabs);

        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setPages(guidePages);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Replaces each tab that setupWithViewPager created with the adapter's own view for that
        // index, so this loop must follow setupWithViewPager.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }

        // With three pages, a limit of 2 on each side keeps every page alive, whichever one is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                // Only page views that implement OnProgressListener receive progress. Position is
                // relative to the current page: 0 when centred, -1 one page to the left, 1 one
                // page to the right. It is passed with the view width in pixels.
                OnProgressListener progressListener = null;
                if (view instanceof OnProgressListener) {
                    progressListener = (OnProgressListener) view;
                }
                if (progressListener != null) {
                    progressListener.onProgress(view.getWidth(), position);
                }

            }
        });
        tabLayout.getTabAt(0).select();
        // Called directly because the pager starts at 0 and setCurrentItem(0) does not report a
        // change, so tab visibility is set once here.
        onPageSelected(0);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Tabs reappear as soon as the user swipes back to page 0 or 1.
        if(position==2){
            tabLayout.setVisibility(View.GONE);
        }else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never returns to the previous screen. It starts HomeActivity with a "finish" extra,
        // then closes this activity with no transition animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this,HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果栈中已经有该Activity的实例，就会把它上面的所有实例清理出栈；
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
            intent.putExtra("finish","finish");
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Receives the current checked cards and forwards them to the hobby fragment's choice button;
     * nothing happens before goTopicPage.
     */
    public void onItemCheck(List<CardBean> list) {
        if(topicFragment!=null){
            topicFragment.updateChoiceButton(list);
        }
    }

    public void goTopicPage() {
        if(contentContainer!=null){
            // Clears the guide views from the container and puts the new HobbyChoiceFragment in
            // the same container. commitAllowingStateLoss lets this run even after state was
            // saved, but the change may then be lost on restore.
            contentContainer.removeAllViews();
            rootView.setDrawStatus(false);
            topicFragment = new HobbyChoiceFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.rl_containt,topicFragment).commitAllowingStateLoss();
        }
    }
}
