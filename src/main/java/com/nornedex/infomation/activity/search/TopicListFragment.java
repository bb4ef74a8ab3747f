/*
 * Lists the topics of one topic class in a paged XRecyclerView fed by a TopicListLoader, which
 * answers through the LoadCallback methods onLoadStart, onSuccess (passed to onTopicsLoaded) and
 * onError. Loading is lazy: loadIfVisible and ensureLoaded call refresh at most once per created
 * view, guarded by dataRequested, which onDestroyView clears. The refreshing and loadingMore flags
 * decide whether a page replaces or extends the cards and keep requests from overlapping. After
 * each load the fragment checks whether every listed topic is already subscribed, shows an
 * empty-state message if so and keeps that answer for trackBrowse. Visibility changes also start
 * and stop a DurationStatistics timer that is reported on destroy.
 */
package com.nornedex.infomation.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicsPageActivity;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicClassBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicListLoader;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.RecyclerFooterView;
import com.nornedex.infomation.activity.views.XRecyclerView;
import com.nornedex.infomation.home.tabs.TopicFragment;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DurationStatistics;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment extends Fragment implements LoadCallback {

    /**
     * Its id becomes the loader channel and the statistics category; it may be null, and each use
     * is guarded.
     */
    public TopicClassBean topicClass;

    LinearLayoutManager layoutManager;
    CardAdapter adapter;
    View rootView;
    public XRecyclerView recyclerView;
    LoadingLayout loadingLayout;
    RecyclerFooterView footerView;
    private RequestManager glideManager;
    /**
     * True when the last check found every listed topic subscribed. trackBrowse sends its event
     * only then.
     */
    private boolean allSubscribed;

    boolean localOnly = false;

    /**
     * One loader per fragment, so its page position carries over between refreshes and appends.
     */
    TopicListLoader loader = new TopicListLoader();

    @Override
    public void onSuccess(Object result) {
        onTopicsLoaded((TopicsListBean) result);
    }

    /**
     * Stores the values in fields; onCreate replaces them only when an arguments bundle exists.
     */
    public static TopicListFragment newInstance(TopicClassBean topicClassBean, boolean localOnly) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setLocalOnly(localOnly);
        fragment.setTopicClass(topicClassBean);
        return fragment;
    }

    private void setTopicClass(TopicClassBean topicClass) {
        this.topicClass = topicClass;
    }

    private void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glideManager = Glide.with(this);

        if (getArguments() != null) {
            topicClass = (TopicClassBean) getArguments().getSerializable("param1");
            localOnly = getArguments().getBoolean("isLocal");
        }
    }

    /**
     * refreshing runs from refresh() until onTopicsLoaded or onError. loadingMore runs from
     * onScrollToBottom over the same span.
     */
    boolean refreshing = false;
    boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_topic_list, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.refresh_view);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.mLoadingLayout);

        // 恢复recyclerView删除和添加动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置布局管理器
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        adapter = new CardAdapter(glideManager);
        adapter.setOnItemClickListener(new CardAdapter.ItemClickListener() {
            @Override
            public void onCardClick(int position, CardBean info) {

                // Opens a topic only when ClickThrottle allows the click. The card at the position
                // is treated as a TopicCardBean, and the format "interact" picks the interactive
                // screen.
                if (ClickThrottle.isClickAllowed()) {
                    CardBean cb = adapter.getCards().get(position);
                    boolean isInteract = ((TopicCardBean) cb).getFormat() != null && ((TopicCardBean) cb).getFormat().equals("interact");
                    Intent intent = new Intent(getActivity(), isInteract ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                    intent.putExtra("topicId", ((TopicCardBean) cb).getId());
                    intent.putExtra("topicName", ((TopicCardBean) cb).getTopicName());
                    getActivity().startActivity(intent);
                }
            }
        });
        // The footer is inflated against the list for its layout params but not attached. The
        // adapter shows it, idle, from the start.
        footerView = (RecyclerFooterView) (LayoutInflater.from(getContext()).inflate(R.layout.recycleview_footer, recyclerView, false));
        footerView.setFocusable(false);
        adapter.setFooterView(footerView);
        adapter.setFooterLoading(false);
        adapter.setShowFooter(true);
        recyclerView.setAdapter(adapter);

        // The callback and channel are set before any load can start; the channel only when a
        // topic class exists.
        loader.setCallback(this);

        loader.setLocalOnly(localOnly);
        if (topicClass != null) {
            loader.setChannel(topicClass.getId());
        }

        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                new LoadMoreScrollListener.ScrollCallback() {
                    @Override
                    public void onScrolled(int dx, RecyclerView recyclerView, int xScrolled, int yScrolled) {

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int state) {

                    }

                    @Override
                    public void onScrollDirectionChanged(boolean isFirst, boolean isLast) {

                    }

                    @Override
                    public void onScrollToTop() {
                        // Reaching the top re-expands the host's header, but only inside
                        // TopicsPageActivity.
                        if (getActivity() instanceof TopicsPageActivity) {
                            ((TopicsPageActivity) getActivity()).setExpanded(true, true);
                        }
                    }

                    @Override
                    public void onScrollToBottom() {
                        // Appends only while the loader reports more pages and no append is
                        // pending; the footer spinner runs until onTopicsLoaded or onError.
                        if (loader.hasMore() && !loadingMore) {
                            loader.load();
                            adapter.setFooterLoading(true);
                            loadingMore = true;
                        }
                    }
                }));

        // If the fragment is already visible, loading starts here; otherwise it starts from the
        // later setUserVisibleHint(true).
        viewCreated = true;
        loadIfVisible();

        return rootView;
    }

    private void loadIfVisible() {
        // Example: setUserVisibleHint(true) before onCreateView does nothing because viewCreated
        // is false, and the call at the end of onCreateView then loads.
        if (viewCreated && !dataRequested && getUserVisibleHint()) {
            refresh(); // start load data when layout created and visible to user
            dataRequested = true;
        }
    }

    protected boolean viewCreated = false;
    boolean dataRequested = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so that a recreated view requests data again.
        viewCreated = false;
        dataRequested = false;
    }

    public void refresh() {
        // Ignored while a refresh is pending. The loader is reset to page 1 so the answer replaces
        // the cards.
        if (loader != null && !refreshing) {
            refreshing = true;
            loader.setPage(1);
            loader.load();
        }
    }

    @Override
    public void onError(Throwable t) {
        try {
            // With no cards an error screen with a retry action is shown; with cards the list
            // stays and the overlay hides. Any exception here is only printed.
            if (adapter.getItemCount() <= 0) {
                loadingLayout.show();
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.hide();
            }
            adapter.setFooterLoading(false);
            if (!loader.hasMore()) {
                adapter.setShowFooter(false);
            }
            loadingMore = false;
            refreshing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean visibleToUser;

    public void onTopicsLoaded(TopicsListBean data) {

        // 获取全部订阅列表
        TopicFragment.tabTitles = TopicSubscribeManager.getInstance().loadSubscribedIds();

        List<TopicCardBean> list = data.getList();
        // Cards with an empty id are skipped. A further page starts from the earlier pages' answer,
        // so an empty page keeps it.
        boolean allSubscribed = refreshing || this.allSubscribed;
        // Stops at the first card with a non-empty id that is not subscribed. A refresh whose
        // cards all have empty ids stays true.
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i).getTopicId();
            if (!TextUtils.isEmpty(id) && !TopicSubscribeManager.getInstance().isSubscribed(id)) {
                allSubscribed = false;
                break;
            }
        }

        // refreshing is read here before it is cleared below, so a refresh replaces the cards and
        // a scroll append adds to them.
        if (refreshing) {
            adapter.replaceCards(list);
        } else {
            adapter.addCards(list);
        }
        // Advances the loader after each success, so the next load fetches the following page.
        loader.nextPage();
        // An empty list or an all-subscribed answer shows the empty state. The text is the
        // no-unsubscribed message when a network is available, and the network error otherwise.
        if (adapter.getItemCount() <= 0 || allSubscribed) {
            loadingLayout.show();
            String s = getString(R.string.network_err);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                s = getString(R.string.no_unsub);
            }
            loadingLayout.setRefresh(s, R.drawable.no_mood);
        } else {
            loadingLayout.hide();
        }
        adapter.setFooterLoading(false);
        if (!loader.hasMore()) {
            adapter.setShowFooter(false);
        }
        loadingMore = false;
        refreshing = false;
        // Stored last so that trackBrowse sees this load's answer.
        this.allSubscribed = allSubscribed;
    }

    @Override
    public void onLoadStart() {
        // The loading overlay appears only while the list is empty; during paging it is hidden so
        // the cards stay visible.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.show();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.hide();
        }
    }

    /**
     * 更新订阅状态
     */
    public void refreshSubscribedState() {
        // Counts topic cards with a non-empty, subscribed id and compares that with all cards. Any
        // other card keeps the count lower and hides the overlay; an empty card list gives 0 == 0
        // and shows it.
        List<CardBean> cards = adapter.getCards();
        List<TopicCardBean> subscribedCards = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) instanceof TopicCardBean) {
                TopicCardBean tb = (TopicCardBean) cards.get(i);
                String topicId = tb.getTopicId();
                if (!TextUtils.isEmpty(topicId) && TopicSubscribeManager.getInstance().isSubscribed(topicId)) {
                    subscribedCards.add(tb);
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (cards.size() == subscribedCards.size()) {
            loadingLayout.show();
            String s = getString(R.string.no_unsub);
            loadingLayout.setRefresh(s, R.drawable.no_mood);
            allSubscribed = true;
        } else {
            loadingLayout.hide();
            allSubscribed = false;
        }
    }

    // 更新订阅人数
    public void updateSubscriptionCount(TopicCardBean topicCardBean) {
        if (adapter != null) {
            if (topicCardBean != null) {
                List<CardBean> allCards = adapter.getCards();
                if (allCards != null) {
                    for (CardBean cb : allCards) {
                        if (cb instanceof TopicCardBean) {
                            TopicCardBean ct = (TopicCardBean) cb;
                            // Matches on getId and copies only the subscriber count, creating a
                            // CountBean when the card has none. The list is redrawn even when
                            // nothing matched or the argument was null.
                            if (topicCardBean.getCount() != null && ct.getId() != null && topicCardBean.getId() != null) {
                                if (ct.getId().equals(topicCardBean.getId())) {
                                    if (ct.getCount() != null) {
                                        ct.getCount().setSub(topicCardBean.getCount().getSub());
                                    } else {
                                        ct.setCount(new CountBean(topicCardBean.getCount().getSub()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike loadIfVisible, this ignores visibility and view state but shares the same
     * dataRequested guard.
     */
    public void ensureLoaded() {
        if (!dataRequested) {
            refresh();
            dataRequested = true;
        }
    }

    /**
     * Started while visible, stopped while hidden, and reported with the category id in onDestroy.
     */
    DurationStatistics durationStatistics = new DurationStatistics("AllTheme_Browse_PPC_YZY");

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called after super so that getUserVisibleHint already returns the new value.
        loadIfVisible();
        if (isVisibleToUser) {
            durationStatistics.start();
        } else {
            durationStatistics.stop();
        }

        // Tracks only on a visible-to-hidden change, compared with the value stored below.
        if (this.visibleToUser == true && isVisibleToUser == false) {
            trackBrowse();
        }
        this.visibleToUser = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing while visible is tracked the same way as being hidden.
        if (visibleToUser) {
            trackBrowse();
        }
    }

    /**
     * The discover tab was hidden while this page showed: tracked as onPause does.
     */
    public void onInvisible() {
        if (visibleToUser) {
            trackBrowse();
        }
    }

    @Override
    public void onDestroy() {
        if (topicClass != null) {
            // Reported only when a topic class is known, since its id is the category value.
            durationStatistics.reportEvent("category", topicClass.getId());
        }
        super.onDestroy();
    }

    public boolean isAtTop() {
        // False before the view exists; otherwise true when the first item is fully visible.
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void trackBrowse() {
        // The event goes out only when the last check found every listed topic subscribed.
        if (allSubscribed && topicClass != null) {
            MxStatisticsAgent.onEvent("Theme_AllAttn_PPC_YZY", "category", topicClass.getId());
        }
    }
}
