/*
 * Lists the topics the signed-in user follows. Pages load through TopicsLoader, which reports back
 * via onLoadStart, onSuccess and onError. onCreate points the loader at the user's uid, sets up a
 * card adapter with a footer, and starts a first-page refresh. Reaching the bottom of the list
 * asks for the next page. The flags loadingPage, loadingMore and refreshing decide whether a
 * result replaces or extends the list, and each callback clears them. Tapping a card opens the
 * interactive or the single topic screen, depending on its format.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicsLoader;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.RecyclerFooterView;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.jalmelio.sdk.statistics.StatisticsConfig;

public class MineTopicsActivity extends AnimationBaseActivity implements LoadCallback<TopicsListBean> {

    StatusBarCoordinatorLayout coordinatorLayout;
    LoadingLayout loadingLayout;
    TextView titleView;
    private SwipeBackLayout swipeBackLayout;
    private Toolbar toolbar;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardAdapter adapter;
    private RecyclerFooterView footerView;

    //数据源
    private TopicsLoader topicsLoader = new TopicsLoader();

    /**
     * True while a scroll-triggered page load is running, so further bottom scrolls start no
     * second load. onSuccess and onError clear it.
     */
    boolean loadingPage = false;
    /**
     * Read by the callbacks to choose between replacing and appending, and to decide how the
     * status view hides. Both result callbacks clear it.
     */
    boolean loadingMore = false;
    /**
     * Set by refresh so the next success replaces the list instead of appending to it.
     */
    boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        UserPOJO user = UserUtils.getAuthInfo().getUser();
        if (user != null && user.uid != null) {
            // Set only when a signed-in user has a uid.
            topicsLoader.setChannelId(user.uid);
        }
        // The callback must be in place before the refresh at the end of onCreate starts the first
        // load.
        topicsLoader.setCallback(this);
        setContentView(R.layout.activity_mine_topics_page);
        coordinatorLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.tv_back);
        titleView=(TextView) findViewById(R.id.tv_title);
        titleView.setText("我关注的主题站");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(glideRequests);
        adapter.setOnItemClickListener(new CardAdapter.ItemClickListener() {

            @Override
            public void onCardClick(int position, CardBean cardBean) {
                if (ClickThrottle.isClickAllowed()) {
                    // The card is read again from the adapter by position and cast to
                    // TopicCardBean. A format of "interact" opens InteractiveTopicActivity, and
                    // any other or null format opens SingleTopicActivity. Both get the topic id
                    // and name as extras.
                    CardBean topicCardBean = (adapter.getCards()).get(position);
                    boolean isInteracticeTopicCard = (((TopicCardBean) topicCardBean).getFormat() != null && (((TopicCardBean) topicCardBean).getFormat().equals("interact")));
                    Intent intent = new Intent(getApplicationContext(), isInteracticeTopicCard ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                    intent.putExtra("topicId", ((TopicCardBean) topicCardBean).getId());
                    intent.putExtra("topicName", ((TopicCardBean) topicCardBean).getTopicName());
                    startActivity(intent);

                }
            }
        });
        // The footer shows loading while a page is fetched, and is hidden once the loader reports
        // no more pages.
        footerView = (RecyclerFooterView) LayoutInflater.from(StatisticsConfig.getContext()).inflate(R.layout.recycleview_footer, recyclerView, false);
        footerView.setFocusable(false);
        adapter.setFooterView(footerView);
        adapter.setFooterLoading(false);
        adapter.setShowFooter(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {
                // Loads the next page only when the loader has more and no page load is running.
                // The footer then switches to loading.
                if (topicsLoader.hasMore() && !loadingPage) {
                    topicsLoader.load();
                    adapter.setFooterLoading(true);
                    loadingPage = true;
                }
            }

            @Override
            public void onScrollDirectionChanged(boolean firstRowVisible, boolean lastRowVisible) {

            }

            @Override
            public void onScrolled(int currentScrollState, RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        }));
        // Loads page 1 as soon as the screen is built. The loading layout's refresh action repeats
        // this call after an empty or failed load.
        refresh(true);
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(true);
            }
        });

        MxStatisticsAgent.onEvent("My_MyTheme_Enter_PPC_YZY");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the loader to page 1 and loads. The flag given becomes refreshing, so a true value
     * makes the result replace the existing cards.
     */
    public void refresh(boolean loading) {
        if (topicsLoader != null) {
            refreshing = loading;
            topicsLoader.setPage(1);
            topicsLoader.load();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        adapter.setFooterLoading(false);
        // The footer is hidden once the loader reports no further pages.
        if (!topicsLoader.hasMore()) {
            adapter.setShowFooter(false);
        }
        loadingPage = false;
        // With no cards, the status view shows a network error when offline, or the
        // no-followed-topics view otherwise. With cards, the status view is hidden and the list
        // stays.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_topic), R.drawable.no_topic);
            }
        } else {
            loadingLayout.hideStatusView(!loadingMore);
        }
        loadingMore = false;
        refreshing = false;
    }

    @Override
    public void onSuccess(TopicsListBean topicsListBeen) {
        // A refresh replaces the list, and a scroll load appends to it. For example, after
        // refresh(true), page 1 replaces the list and the loader moves to page 2. A bottom scroll
        // then loads page 2 and appends it.
        if (loadingMore || refreshing) {
            adapter.replaceCards(topicsListBeen.getList());
        } else {
            adapter.addCards(topicsListBeen.getList());
        }
        // The page advances only on success, so after a failure the same page is requested again
        // on the next bottom scroll.
        topicsLoader.nextPage();
        adapter.setFooterLoading(false);
        if (!topicsLoader.hasMore()) {
            adapter.setShowFooter(false);
        }
        // An empty list after a successful load shows the same offline or no-topics status as
        // onError.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_topic), R.drawable.no_topic);
            }
        } else {
            loadingLayout.hideStatusView(!loadingMore);
        }
        loadingPage = false;
        loadingMore = false;
        refreshing = false;
    }

    @Override
    public void onLoadStart() {
        // Shows the full-screen loading text only while the list is empty. Otherwise the list
        // stays visible during the load.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.hideStatusView(!loadingMore);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every card each time the screen returns to the foreground.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
