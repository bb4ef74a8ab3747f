/*
 * Shows the topics followed by the user whose id arrives in the "uid" intent extra. TopicsLoader
 * fetches pages and reports back through onLoadStart, onSuccess and onError. refresh resets the
 * loader to page 1 and sets refreshing. onSuccess appends a page when neither loadingMore nor
 * refreshing is set and replaces the list otherwise, and it advances the loader only when the page
 * had items. On the user's own list the activity listens to TopicSubscribeManager and records the
 * last changed topic. On resume it removes that topic if it is no longer subscribed and adjusts
 * UserHomeActivity.mUserNum.subCount.
 */
package com.nornedex.infomation.user.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicsLoader;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.adapter.TopicFollowAdapter;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.NetworkUtils;

import java.util.List;

/**
 * 关注的话题信息界面
 *
 *
 */
public class UserSubActivity extends AnimationBaseActivity implements LoadCallback<TopicsListBean>,
        TopicSubscribeManager.TopicChangeListener {

    private SwipeBackLayout swipeBackLayout;
    private Toolbar toolbar;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TopicFollowAdapter adapter;
    private String userId;
    /**
     * The loader is given userId as its channel id and this activity as its callback in onCreate,
     * before any load.
     */
    private TopicsLoader presenter = new TopicsLoader();
    LoadingLayout loadingLayout;
    /**
     * Together these flags choose between append and replace in onSuccess, and both are cleared
     * after every success or error.
     */
    boolean loadingMore = false;
    boolean refreshing = false;
    TextView titleView;
    StatusBarCoordinatorLayout statusBarLayout;
    /**
     * True when the page shows the logged-in user's own topics; it gates listener registration,
     * count updates and pending-topic removal.
     */
    boolean isOwnProfile;
    /**
     * The last topic reported by topicsChage; onResume consumes it and sets it back to null.
     */
    TopicCardBean pendingTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        userId = getIntent().getStringExtra("uid");
        presenter.setChannelId(userId);
        presenter.setCallback(this);
        // Compared with the uid in the stored auth info; the topic listener is registered only on
        // a match.
        isOwnProfile = userId.equals(UserUtils.getAuthInfo().getUser().uid);
        if (isOwnProfile) {
            TopicSubscribeManager.getInstance().addTopicListener(this);
        }
        setContentView(R.layout.activity_fans_topics_page);
        statusBarLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        backButton = (ImageView) toolbar.findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("关注的主题");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicFollowAdapter(this);
        recyclerView.setAdapter(adapter);
        //监听recyclerview的加载更多的滚动
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToTop() {

            }

            @Override
            public void onScrollToBottom() {
                // Reaching the bottom loads another page only while the loader reports more.
                if (presenter.hasMore()) {
                    presenter.load();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrollDirectionChanged(boolean handlePullUp, boolean isUp) {

            }

            @Override
            public void onScrolled(int offset, RecyclerView recyclerView, int dx, int dy) {

            }
        }));
        // The first load runs as a refresh, so its result replaces the adapter contents.
        refresh(true);
        // Retry from the status view also runs a full refresh from page 1.
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });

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
     * The show flag becomes refreshing, and the page is reset to 1 before load so the loader
     * fetches from the start.
     */
    public void refresh(boolean show) {
        if (presenter != null) {
            refreshing = show;
            presenter.setPage(1);
            presenter.load();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // With an empty list, the status view shows a network message when offline and the
        // no-topic message with its image otherwise. With items present, the content stays.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatus();
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_topic), R.drawable.no_topic);
            }
        } else {
            loadingLayout.showContent(!loadingMore);
        }

        loadingMore = false;
        refreshing = false;
    }


    @Override
    public void onSuccess(TopicsListBean data) {
        // presenter.nextPage runs only when the page had items, so an empty page leaves the loader
        // on the same page.
        List<TopicCardBean> resultList = data.getList();
        int resultTotal = resultList.size();
        if (resultTotal > 0) {
            // Example: refresh(true) sets refreshing, so the first page goes to setTopics; a later
            // scroll load with both flags false goes to addTopics.
            if (!loadingMore && !refreshing) {
                adapter.addTopics(resultList);
            } else {
                adapter.setTopics(resultList);
            }
            presenter.nextPage();
        }
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatus();
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_topic), R.drawable.no_topic);
            }
        } else {
            loadingLayout.showContent(!loadingMore);
        }
        // On the user's own list, the shared count in UserHomeActivity.mUserNum takes the server's
        // total.
        if (isOwnProfile && UserHomeActivity.mUserNum != null) {
            UserHomeActivity.mUserNum.subCount = data.getMeta().getTotal();
        }
        loadingMore = false;
        refreshing = false;
    }


    @Override
    public void onLoadStart() {
        // The loading text is shown only while the list is empty; otherwise the current content
        // stays visible.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatus();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.showContent(!loadingMore);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Applies a topic change recorded while the screen was away. If the pending topic is
            // no longer subscribed and the adapter removes it, the shared count drops by one. A
            // list emptied this way triggers a refresh so the empty state is fetched.
            if (pendingTopic != null && isOwnProfile) {
                if (!TopicSubscribeManager.getInstance().isSubscribed(pendingTopic.getId())) {
                    if (adapter.removeTopic(pendingTopic)) {
                        if (UserHomeActivity.mUserNum != null) {
                            UserHomeActivity.mUserNum.subCount--;
                        }
                        if (adapter.getItemCount() == 0) {
                            refresh(true);
                        }
                    }
                }
                // Cleared whether or not the topic was removed, so each recorded change is applied
                // at most once.
                pendingTopic = null;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from TopicSubscribeManager's listeners when it is destroyed.
        TopicSubscribeManager.getInstance().removeTopicListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only records the topic; removal waits for onResume, and the source argument is not used.
     */
    @Override
    public void topicsChage(String source, TopicCardBean topicCardBean) {
        pendingTopic = topicCardBean;
    }
}
