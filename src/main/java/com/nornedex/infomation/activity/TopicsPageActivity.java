/*
 * Shows topic categories, loaded by TopicsClassLoader, as pages of a CustomPager with a banner
 * pager that follows it, under a collapsing app bar whose scroll moves the tab strip. The loader's
 * start, success and error callbacks switch the loading layout according to whether the adapter
 * already has pages, so a failed reload keeps existing pages visible. On success a local entry is
 * inserted at index 0, and the pager then jumps to index 1. Callbacks registered in iRefreshs run
 * on every resume. The stay time is measured from resume to pause and reported on destroy.
 */
package com.nornedex.infomation.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.TopicTabAdapter;
import com.nornedex.infomation.activity.beans.TopicClassBean;
import com.nornedex.infomation.activity.beans.TopicLocalClassBean;
import com.nornedex.infomation.activity.beans.TopicsClassListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicsClassLoader;
import com.nornedex.infomation.activity.search.TopicListFragment;
import com.nornedex.infomation.activity.views.ActionCallback;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.SwipeTouchListener;
import com.nornedex.infomation.activity.views.fadepage.CustomPager;
import com.nornedex.infomation.activity.views.fadepage.FadeViewpage;
import com.nornedex.infomation.activity.views.gallery.GalleryTabLayout;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.DurationStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicsPageActivity extends AnimationBaseActivity implements
        LoadCallback<TopicsClassListBean> {

    protected SwipeBackLayout swipeBackLayout;
    private CustomPager viewPager;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    CoordinatorLayout coordinatorLayout;
    LoadingLayout loadingLayout;
    GalleryTabLayout tabLayout;

    CollapsingToolbarLayout collapsingToolbar;
    FadeViewpage bannerPager;
    TopicTabAdapter pagerAdapter;
    ImageView backButton;

    TopicsClassLoader presenter = new TopicsClassLoader();
    /**
     * Pixel size of 60dp. The tab strip is shifted this far up when the app bar is fully expanded,
     * and by nothing when it is collapsed.
     */
    int headerOffset = 0;
    /**
     * Started in onResume, stopped in onPause, reported once in onDestroy.
     */
    DurationStatistics stayTimeTracker = new DurationStatistics("AllTheme_StayTime_PPC_YZY");


    /**
     * Set to null in onDestroy, which is why refreshSub checks for null.
     */
    public List<ActionCallback> iRefreshs = new ArrayList<ActionCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarDarkMode(TopicsPageActivity.this, true);
        setContentView(R.layout.activity_topics_page);

        //滑动返回
        swipeBackLayout = (SwipeBackLayout)findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);

        loadingLayout = (LoadingLayout)findViewById(R.id.mLoadingLayout);
        bannerPager = (FadeViewpage)findViewById(R.id.imageview);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.mCoordinatorLayout);
        viewPager=(CustomPager)findViewById(R.id.viewpage);
        // Links the banner pager so it follows this pager.
        viewPager.setFollowViewPager(bannerPager);
        tabLayout=(GalleryTabLayout)findViewById(R.id.tablayout);
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);

        viewPager.setSlidingOnTouchListem(new SwipeTouchListener(this){
            @Override
            protected void onSwipeUp() {
                super.onSwipeUp();
                Log.d("TopicsPageActivity","touchDown");
            }

            @Override
            protected void onSwipeDown() {
                super.onSwipeDown();
                TopicListFragment currentFragment = pagerAdapter.getCurrentFragment();
                //设置AppBar的展开状态
                if(currentFragment!=null && currentFragment.isAtTop()) {
                    if(appBarLayout!=null){
                        appBarLayout.setExpanded(true,true);
                    }
                }
            }
        });

        collapsingToolbar=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        backButton=(ImageView) toolbar.findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        pagerAdapter=new TopicTabAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);


        headerOffset = DensityUtils2.dp2px(60.0F);
        tabLayout.setExTranslationY(-headerOffset);

        presenter.setCallback(this);

        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // radio is the fraction collapsed: verticalOffset runs from 0 (expanded) to
                // -totalScrollRange (collapsed). With a range of 300 and an offset of -150, radio
                // is 0.5 and the tabs move by -headerOffset*0.5.
                float radio = -(float)verticalOffset/appBarLayout.getTotalScrollRange();
                tabLayout.setExTranslationY(-headerOffset*(1-radio));
                tabLayout.setUpRadio(radio);
            }
        });
        if(presenter!=null){
            presenter.load();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSub();
        stayTimeTracker.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stayTimeTracker.stop();
    }


    //接口实现-------------
    @Override
    public void onError(Throwable e) {
        // The error view appears only when there are no pages; otherwise loaded pages stay
        // visible.
        if(pagerAdapter.getCount()<=0){
            loadingLayout.showStatusView();
            loadingLayout.setRefresh(getString(R.string.network_err));
        }else{
            loadingLayout.hideStatusView();
        }
    }

    @Override
    public void onSuccess(TopicsClassListBean data) {
        List<TopicClassBean> subscribedChannelList = data.getList();
        // A null or empty list leaves the adapter untouched, so any earlier pages remain.
        if(subscribedChannelList!=null && subscribedChannelList.size()>0){
            // The limit is set from the size before the local entry is added. With n remote items
            // there are n+1 pages, and n on each side keeps every page alive.
            viewPager.setOffscreenPageLimit(subscribedChannelList.size());
            TopicLocalClassBean local = new TopicLocalClassBean();
            // Only the first local entry's name and image are used; without one, a fixed title and
            // an empty image are used.
            if(data.getLocal()!=null && data.getLocal().size()>0){
                local.setCateName(data.getLocal().get(0).getCateName());
                local.setImg(data.getLocal().get(0).getImg());
            }else{
                local.setCateName("我的关注");
                local.setImg("");
            }
            // Inserting at index 0 shifts the remote categories to index 1 and up, which is why
            // the pager later jumps to item 1. This changes the loaded list in place.
            subscribedChannelList.add(0,local);
            pagerAdapter.setTopics(subscribedChannelList);
            bannerPager.setData(subscribedChannelList);
            tabLayout.setupWithViewPager(viewPager);
        }
        if(pagerAdapter.getCount()<=0){
            loadingLayout.showStatusView();
            loadingLayout.setRefresh(getString(R.string.network_err));
        }else{
            loadingLayout.hideStatusView();
        }

        // Posted to the pager's message queue, so the jump runs after this callback returns; false
        // skips the scroll animation.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1,false);
            }
        });
    }

    @Override
    public void onLoadStart() {
        // The loading text is shown only when no pages exist yet; a reload over existing pages
        // hides the status view.
        if(pagerAdapter.getCount()<=0){
            loadingLayout.showStatusView();
            loadingLayout.setLoading("努力加载中...");
        }else{
            loadingLayout.hideStatusView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter!=null){
            presenter.release();
        }
        presenter=null;
        iRefreshs.clear();
        iRefreshs = null;
        // Reported last; the matching stop already ran in onPause.
        stayTimeTracker.reportDuration();
    }

    /**
     * Calls each registered callback in registration order on every onResume.
     */
    public void refreshSub() {
        if (iRefreshs != null) {
            for (Iterator<ActionCallback> it = iRefreshs.iterator(); it.hasNext(); ) {
                it.next().onAction();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly instead of passing the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Lets callers expand or collapse the header; it does nothing while appBarLayout is null.
     */
    public void setExpanded(boolean expanded,boolean animate){
        if(appBarLayout!=null){
            appBarLayout.setExpanded(expanded,animate);
        }
    }
}
