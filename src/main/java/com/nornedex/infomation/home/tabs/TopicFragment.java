/*
 * Shows the discovery tab: a header with a banner carousel, a row of recommended icons and a
 * search entry, above a tabbed pager of topic categories inside a pull-to-refresh layout. Data
 * comes from a TopicsClassLoader, whose LoadCallback results arrive in onLoadStart, onSuccess and
 * onError. Those methods switch the loading layout between its loading, error and hidden states.
 * The first time the tab becomes visible it starts the load, and later pulls only ask the pager
 * adapter to refresh its pages. Subscription changes arrive through TopicSubscribeManager
 * listeners, registered in onAttach and removed in onDetach, and are passed to every page. One
 * main-thread Handler carries the delayed work and is cleared in onDestroy.
 */
package com.nornedex.infomation.home.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.adapters.TopicTabAdapter;
import com.nornedex.infomation.activity.beans.TopicBannerBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicClassBean;
import com.nornedex.infomation.activity.beans.TopicsClassListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicsClassLoader;
import com.nornedex.infomation.activity.views.DrawableTextLayout;
import com.nornedex.infomation.activity.views.LoadingLayout2;
import com.nornedex.infomation.activity.views.banners.Banner;
import com.nornedex.infomation.activity.views.banners.BannerImageLoader;
import com.nornedex.infomation.activity.views.banners.OnBannerClickListener;
import com.nornedex.infomation.activity.views.refresh.KViewPager;
import com.nornedex.infomation.activity.views.refresh.RefreshAppBarLayout;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.push.TopicSubscribeManager.TopicChangeListener;
import com.nornedex.infomation.push.TopicSubscribeManager.TopicsUpdateListener;
import com.nornedex.infomation.utils.DurationStatistics;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TopicFragment extends TabFragment implements LoadCallback, TopicsUpdateListener,TopicChangeListener {

    public static List<String> tabTitles = new ArrayList<String>();

    Banner banner;
    LinearLayout headerIcons;
    SmartRefreshLayout refreshLayout;
    LoadingLayout2 loadingLayout;
    RefreshAppBarLayout appBarLayout;
    View divider;
    List<TopicBannerBean> banners;
    private KViewPager viewPager;
    private TabLayout tabLayout;
    private TopicTabAdapter pagerAdapter;
    /**
     * onDestroy sets this to null, so every caller checks it first.
     */
    TopicsClassLoader presenter = new TopicsClassLoader();
    /**
     * Stays true until the first visible call of setUserVisibleHint starts a load; after that,
     * loads come only from the retry click on the loading layout.
     */
    boolean needLoad = true;
    /**
     * Started when the tab becomes visible and stopped when it is hidden; the accumulated duration
     * is reported once, in onDestroy.
     */
    DurationStatistics stayTimeTracker = new DurationStatistics("Discovery_StayTime_PPC_YZY");
    boolean reloading=false;
    private AppPreferences counterStore;

    /**
     * The Handler is bound to the main looper, so runnables posted from the refresh and
     * subscription callbacks run on the UI thread whatever thread posts them.
     */
    public TopicFragment() {
        title = "发现";
        iconRes = R.drawable.main_tab_icon_topic;
        counterStore = AppPreferences.getDefaultInstance(); 
        handler=new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_home_topic, container, false);
        initViews(parent);
        return parent;
    }

    private void initViews(View parent) {
        appBarLayout = (RefreshAppBarLayout) parent.findViewById(R.id.lay_app_bar);
        divider = parent.findViewById(R.id.divline);
        divider.setVisibility(View.GONE);
        loadingLayout=(LoadingLayout2) parent.findViewById(R.id.mLoadingLayout);
        refreshLayout = (SmartRefreshLayout) parent.findViewById(R.id.refresh_view);
        refreshLayout.a(false);
        viewPager = (KViewPager) parent.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) parent.findViewById(R.id.tab);
        banner = (Banner) parent.findViewById(R.id.mBanner);
        headerIcons = (LinearLayout) parent.findViewById(R.id.header_recommend_icons);

        presenter.setCallback(this);
        
        pagerAdapter = new TopicTabAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Pages around the current index are refreshed only once a swipe settles; state 0 is
        // ViewPager.SCROLL_STATE_IDLE, so dragging and settling states are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if(state==0){
                    pagerAdapter.refreshNearbyPages(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Opens TopicSearchActivity with a "from" extra that carries the same string used as this
        // tab's title.
        parent.findViewById(R.id.lay_search_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicSearchActivity.class);
                intent.putExtra("from", "发现");
                getContext().startActivity(intent);
            }
        });
        
        // Retry reloads through the presenter; the null guard matters because onDestroy drops the
        // presenter.
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(presenter!=null){
                    presenter.load();
                }
                
            }
        });
        
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.c_2() {
            
            @Override
            public void a_(j layout) {
                // Each pull adds one to a stored counter, so the count builds up across pulls
                // until onDestroy reports the total in a single event and resets it.
                counterStore.setDiscoveryRefreshCount(counterStore.getDiscoveryRefreshCount() + 1);
                // On every pull the banner jumps back to its first image.
                if(banner!=null){
                    banner.getViewPager().setCurrentItem(0);
                }
                if(handler!=null){
                    // Every pending message is cleared first, so several quick pulls leave only
                    // the newest delayed refresh.
                    handler.removeCallbacksAndMessages(null);
                    // The refresh is posted with pullRefreshToken as its token, so topicsChage can
                    // cancel just this pending refresh; it runs about one second after the pull.
                    handler.postAtTime(new Runnable() {
                        
                        @Override
                        public void run() {
                           if(pagerAdapter!=null){
                               pagerAdapter.refreshAll();
                           }
                        }
                    }, pullRefreshToken, SystemClock.uptimeMillis() + 1000);
                }
                refreshLayout.c(1500);
            }
        });
    }

    /**
     * Pairs with onDetach, which removes both listeners, so the singleton manager stops calling
     * this fragment once it is detached.
     */
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        TopicSubscribeManager.getInstance().addTopicListener(this);
        TopicSubscribeManager.getInstance().addUpdateListener(this);
    };

    @Override
    public void onDetach() {
        super.onDetach();
        TopicSubscribeManager.getInstance().removeTopicListener(this);
        TopicSubscribeManager.getInstance().removeUpdateListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible: load only on the first visibility, then resume stay-time tracking
        // and banner autoplay. On hiding: stop both and call onInvisible on the current page.
        if (isVisibleToUser) {
            if (needLoad) {
                if (presenter != null) {
                    presenter.load();
                }
                needLoad = false;
            }
            stayTimeTracker.start();
            if(banner!=null){
                banner.startAutoPlay();
            }
        } else {
            stayTimeTracker.stop();
            if(banner!=null){
                banner.stopAutoPlay();
            }
            if(pagerAdapter!=null&&pagerAdapter.getCurrentFragment()!=null){
                pagerAdapter.getCurrentFragment().onInvisible();
            }
        }
    }

    @Override
    public void onSuccess(Object t) {
        showTopicClasses((TopicsClassListBean) t);
    }

    @Override
    public void onError(Throwable e) {
        // With no tabs yet, the error text with retry is shown; when tabs already exist, their
        // content stays and the loading layout is hidden.
        if(pagerAdapter.getCount()<=0){
            loadingLayout.show();
            loadingLayout.setRefresh(getString(R.string.network_err));
        }else{
            loadingLayout.hide(!reloading);
        }
        refreshLayout.b(1000,false);
        reloading=false;
    }

    public void showTopicClasses(TopicsClassListBean topics) {
        List<TopicClassBean> list = topics.getList();
        if (list != null && list.size() > 0) {
            // The limit is set to the number of categories, so every category page stays alive
            // instead of being recreated on swipe. A null or empty list skips tab setup entirely,
            // and the previous tabs remain.
            viewPager.setOffscreenPageLimit(list.size());
            pagerAdapter.setTopics(list);
            divider.setVisibility(View.VISIBLE);
            // Custom tab views are applied after the adapter receives the new list, one per tab
            // index using createTabView for that same index; then the first tab is selected.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
            }
            tabLayout.getTabAt(0).select();
        }
        
        // This runs even when the list is empty; banner and icons then update on their own, and
        // each skips null data.
        pagerAdapter.refreshNearbyPages(0);
        showBanners(topics.getBanner());
        showRecommendIcons(topics.getTop());
        // Same rule as onError: an adapter with zero pages has nothing to show, so the error state
        // with retry stays up.
        if(pagerAdapter.getCount()<=0){
            loadingLayout.show();
            loadingLayout.setRefresh(getString(R.string.network_err));
        }else{
            loadingLayout.hide(!reloading);
        }
        reloading=false;
        appBarLayout.setVisibility(View.VISIBLE);
        refreshLayout.c(1000);
    }

    @Override
    public void onLoadStart() {
        // The full-screen loading state appears only while there is no content yet; otherwise the
        // current pages stay visible.
        if (pagerAdapter.getCount() <= 0) {
            loadingLayout.show();
            loadingLayout.setLoading("努力加载中...");
        }else{
            loadingLayout.hide(!reloading);
        }
    }

    private void showRecommendIcons(List<TopicBannerBean> data) {
        if (data != null) {
            // Old icons are removed before rebuilding, so repeated loads don't stack them; a null
            // list keeps the old icons, while an empty list clears them.
            headerIcons.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                TopicBannerBean item = data.get(i);
                DrawableTextLayout view = DrawableTextLayout.create(getActivity(),headerIcons);
                view.bind(item);
                headerIcons.addView(view);
            }
        }
    }

    Handler handler;
    private final Object pullRefreshToken = new Object();
    private void showBanners(List<TopicBannerBean> data) {
        if (data != null) {
            // The list is kept in a field for the click listener, and URLs are added in the same
            // order, so banner position i maps to banners.get(i).
            banners = data;
            List<String> urls = new ArrayList<>();
            for (TopicBannerBean bannerBean : data) {
                urls.add(bannerBean.getImg());
            }
            banner
            .setImages(urls)
            .setImageLoader(new BannerImageLoader()).setOnBannerClickListener(new OnBannerClickListener() {
                
                @Override
                public void onBannerClick(int position) {
                    // The bounds check drops positions outside the stored list before the click is
                    // logged and the banner's uri is opened.
                    if(banners!=null&&position<banners.size()&&position>=0){
                        MxStatisticsAgent.onEvent("Banner_Click_PPC_YZY", "name", banners.get(position).getName());
                        UriRouter.openUri(getActivity(), banners.get(position).getUri());
                    }
                }
            }).start();
        }
    }

    @Override
    public void topicsChage(final String tabName,final TopicCardBean card) {
       // Changes from other tabs update the cards at once. When tabName equals this tab's own
       // title, the pending pull refresh posted with pullRefreshToken is cancelled and the card
       // update runs one second later.
       if(!"发现".equals(tabName)){
           updateCards(card);
       }else{
           if(handler!=null){
               handler.removeCallbacksAndMessages(pullRefreshToken);
               handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    updateCards(card);
                }
            }, 1000);
           }
           
       }
    }

    /**
     * Releases and drops the loader, reports stay time, and reports the refresh count only when it
     * is above zero, then resets it to 0. The handler is cleared and nulled so later callbacks
     * skip posting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
        stayTimeTracker.reportDuration();
        int counters = counterStore.getDiscoveryRefreshCount();
        if(counters>0){
            LinkedHashMap<String, String> value = new LinkedHashMap<>();
            value.put("Discovery", counters + "");
            MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", value);
            counterStore.setDiscoveryRefreshCount(0);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    @Override
    public void onUpdated() {
        // Every page is refreshed whenever the subscription manager reports an update.
        pagerAdapter.refreshAll();
        
    }
    
    public void updateCards(TopicCardBean card){
        if(viewPager!=null&&pagerAdapter!=null){
            // The card is passed to each page held in pagerAdapter.pages; with zero pages nothing
            // happens.
            int size= pagerAdapter.pages.size();
            if(size>0){
                for(int i=0;i<size;i++){
                    pagerAdapter.pages.get(i).updateSubscriptionCount(card);
                }
            }
           
        }
    }

  
}
