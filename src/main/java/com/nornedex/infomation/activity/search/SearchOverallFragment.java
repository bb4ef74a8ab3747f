/*
 * Shows the combined search results for one keyword as a single list of special, topic-station and
 * content cards, each group under a header row, and pages in more content cards as the list nears
 * its end. search() stores the query, and once onActivityCreated has set ready, loadSearchResults
 * fills the adapter. It also sets the inherited result flag, which refreshIfNeeded reads to decide
 * whether browse tracking fires now or after the response. Cards already in the list are kept in
 * step with changes made elsewhere through three channels, registered in onActivityCreated and
 * removed in onDestroyView: topic subscription changes, a like broadcast, and EventDispatcher
 * events for votes, follows and likes.
 */
package com.nornedex.infomation.activity.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.SearchEmptyCardView;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.adapter.MixedCardAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SearchGroupBean;
import com.nornedex.infomation.infolist.bean.SearchMoreTopicCardBean;
import com.nornedex.infomation.infolist.bean.SearchOverAllBean;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.EventDispatcher;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索综合界面
 */
public class SearchOverallFragment extends SearchResultFragment
        implements MixedCardAdapter.ItemListener, TopicSubscribeManager.TopicChangeListener {

    /**
     * Host activity, assigned in onActivityCreated; the like receiver is registered and
     * unregistered on this same object, and onMoreClick hands off to it.
     */
    private TopicSearchActivity activity;
    private SearchEmptyCardView emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MixedCardAdapter adapter;

    private RequestManager imageLoader;

    private int scrollState;

    // 分页控制信息
    private boolean loadingMore = false;
    /**
     * Set once onActivityCreated has run; a search() call made earlier only stores its arguments,
     * and startSearchIfReady then runs the stored keyword.
     */
    private boolean ready = false;
    /**
     * Next content page to ask for and the page count reported by the server, both set from the
     * content meta of each response; loadMore stops when nextPage exceeds totalPages, e.g. after
     * page 3 of 3 nextPage is 4 and the footer switches to the no-more text.
     */
    private int nextPage = 1;
    private int totalPages = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide request manager follows this fragment's lifecycle and is passed to the adapter
        // for card images.
        imageLoader = Glide.with(this);
        // Sets the inherited channel label before any view or request exists.
        column = "综合";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_overall_fragment, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        emptyView = (SearchEmptyCardView) root.findViewById(R.id.errfeedback);
        recyclerView = (RecyclerView) root.findViewById(R.id.mRecyclerView);
        // Gives the event listener a tag string built from this list's hash code, so each created
        // view carries its own value.
        eventListener.tag = "" + recyclerView.hashCode();

        layoutManager = new LinearLayoutManager(getContext());
        adapter = new MixedCardAdapter(getContext(), imageLoader, 7);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Card clicks come back through onTopicClick and onMoreClick below.
        adapter.setItemListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only one page request at a time, and only while scrolling down or on a
                // zero-offset pass; RecyclerView also calls onScrolled with dy 0 after a layout,
                // so a short first page can pull in the next one without any gesture.
                if (!loadingMore && dy >= 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // Prefetches when the last visible row is within two of the end: with 20 rows,
                    // position 18 or 19 triggers loadMore.
                    if (lastVisibleItem >= totalItemCount - 2) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;

                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                }
            }
        });

        // Keeps four off-screen rows bound before they go back to the shared pool.
        recyclerView.setItemViewCacheSize(4);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TopicSearchActivity) getActivity();
        // Every listener and receiver registered here is removed in onDestroyView. Keep the two lists
        // matched, and unregister the receiver on the same activity it was registered with.
        TopicSubscribeManager.getInstance().addTopicListener(this);
        EventDispatcher.getInstance().addListener(eventListener);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("action_refresh_like_status");
        activity.registerReceiver(likeReceiver, intentFilter);
        startSearchIfReady();
    }

    /**
     * Runs from onActivityCreated, after the views and receivers exist; an empty stored keyword
     * means nothing has been asked yet, so no request goes out.
     */
    private void startSearchIfReady() {
        ready = true;
        if (!TextUtils.isEmpty(keyword)) {
            loadSearchResults();
        }
    }

    /**
     * Stores the query, channel and origin in inherited fields. Before ready is set nothing else
     * happens and startSearchIfReady replays the stored keyword later; an empty query updates the
     * fields without a request.
     */
    public void search(String query, String channel, String origin) {
        this.keyword = query;
        this.position = channel;
        this.source = origin;
        if (ready && !TextUtils.isEmpty(query)) {
            loadSearchResults();
            // Jumps back to the top so the list, once replaced by the new response, starts at its
            // first card.
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Always asks for page 1 and rebuilds the whole list from the response; later content pages go
     * through loadMore, which appends.
     */
    private void loadSearchResults() {
        CommunityApi.searchAll(keyword, 1).subscribe(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                showResults((SearchOverAllBean) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Marks a result even on failure, so browse tracking that was deferred still fires
                // once. The empty card replaces an earlier keyword's list.
                result = "no";
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (browsed) {
                    trackBrowse();
                }
            }

            public void showResults(SearchOverAllBean data) {
                ArrayList<Object> items = new ArrayList<>();
                // Counts the items of the three groups, treating a missing group as 0; only when
                // all three are empty does the empty card replace the list.
                if ((data.special == null ? 0 : data.special.list.size()) + (data.topic == null ? 0 : data.topic.getList().size()) + (data.content == null ? 0 : data.content.list.size()) == 0) {
                    result = "no";
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    result = "yes";
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Builds the rows in fixed order, each non-empty group preceded by its header
                    // bean. For example, 2 specials, 4 topics with a meta total of 9, and 10
                    // content items on page 1 of 3 give 1+2+1+4+1+1+10 = 20 rows, with nextPage 2
                    // and totalPages 3.
                    if (data.special != null && data.special.list.size() > 0) {
                        items.add(new SearchGroupBean(R.drawable.search_icon_special, "专题", 1));
                        items.addAll(data.special.list);
                    }

                    if (data.topic != null && data.topic.getList().size() > 0) {
                        items.add(new SearchGroupBean(R.drawable.search_icon_topic, "主题站", 2));
                        items.addAll(data.topic.getList());
                        // The more-topics row appears only when the server reports more than four
                        // topics in total, whatever the list size; tapping it reaches onMoreClick.
                        if (data.topic.getMeta().getTotal() > 4) {
                            items.add(new SearchMoreTopicCardBean("更多主题站"));
                        }
                    }

                    if (data.content != null) {
                        nextPage = data.content.meta.page + 1;
                        totalPages = data.content.meta.pages;
                    } else {
                        // Without a content group totalPages is 0, so nextPage, at least 1,
                        // already exceeds it and loadMore shows the no-more footer at once.
                        totalPages = 0;
                    }

                    if (data.content != null && data.content.list.size() > 0) {
                        items.add(new SearchGroupBean(R.drawable.search_icon_content, "内容", 3));
                        items.addAll(data.content.list);
                    }
                    // Replaces any rows from an earlier keyword; the footer row is where loadMore
                    // shows its loading, failure and no-more text.
                    adapter.setItems(items);
                    adapter.setFooterShown(true);
                }

                // browsed is set by refreshIfNeeded when the tab became visible before this
                // response arrived; tracking runs now that result is known.
                if (browsed) {
                    trackBrowse();
                }
            }
        });
    }

    private void loadMore() {
        // Checked before the loading flag is raised, so once the end is reached each scroll near
        // the bottom only sets the no-more footer and sends no request.
        if (nextPage > totalPages) {
            adapter.setFooterText("没有更多内容");
            return;
        }

        loadingMore = true;
        adapter.showFooterLoading();

        // Captures the keyword this page belongs to; if search() switches keywords while it loads,
        // onNext drops the page instead of appending it to the new list, while onCompleted still
        // clears loadingMore.
        final String requestKeyword = keyword;
        CommunityApi.searchAll(keyword, nextPage).subscribe(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                if (TextUtils.equals(requestKeyword, keyword)) {
                    appendResults((SearchOverAllBean) o);
                }
            }

            @Override
            public void onCompleted() {
                // Clears the guard so the next scroll near the end can request again.
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                // nextPage has not advanced, so a further scroll near the end retries the same
                // page.
                adapter.setFooterText("加载失败，请稍后重试");
            }

            public void appendResults(SearchOverAllBean data) {
                // Only the content group is paged; special and topic groups in later pages are
                // ignored. The counters advance only when items arrive, and an empty page shows
                // the no-more footer without changing them.
                if (data.content != null && data.content.list.size() > 0) {
                    nextPage = data.content.meta.page + 1;
                    totalPages = data.content.meta.pages;
                    adapter.addItems(data.content.list);
                } else {
                    adapter.setFooterText("没有更多内容");
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible is the moment a browse is recorded, through refreshIfNeeded.
        if (isVisibleToUser) {
            refreshIfNeeded();
        }
    }

    /**
     * Also called by the parent results fragment after it forwards a new search. An empty result
     * means no response has arrived yet, so browsed defers the tracking call to showResults or
     * onError; otherwise it tracks at once and clears the flag so those handlers don't track
     * again.
     */
    public void refreshIfNeeded() {
        if (TextUtils.isEmpty(result)) {
            // 搜索结果尚未返回，延迟记录浏览
            browsed = true;
        } else {
            browsed = false;
            trackBrowse();
        }
    }

    @Override
    public void onTopicClick(TopicCardBean bean) {
        // Any format other than exactly interact, including null, opens the single-topic screen.
        boolean inte = bean.getFormat() != null && bean.getFormat().equals("interact");
        Intent intent = new Intent(getContext(), inte ? InteractiveTopicActivity.class : SingleTopicActivity.class);
        intent.putExtra("topicId", bean.getId());
        intent.putExtra("topicName", bean.getTopicName());
        startActivity(intent);
    }

    @Override
    public void onMoreClick() {
        activity.openSearchTopic();
    }

    /***
     * 订阅状态变化后，刷新关注
     */
    @Override
    public void topicsChage(String topicId, TopicCardBean data) {
        // Scans the adapter's live item list for the first topic card with the same topic id,
        // copies its subscribe state and redraws the whole list; later duplicates of that topic
        // are left as they are.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i) instanceof TopicCardBean) {
                TopicCardBean item = (TopicCardBean) adapter.items.get(i);
                if (item.getTopicId().equals(data.getTopicId())) {
                    item.setSubscribe(data.getSubscribe());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the three registrations in onActivityCreated; without this the singletons and
        // the activity would keep references to a fragment whose views are gone.
        TopicSubscribeManager.getInstance().removeTopicListener(this);
        EventDispatcher.getInstance().removeListener(eventListener);
        if(likeReceiver!=null){
            activity.unregisterReceiver(likeReceiver);
        }
    }

    /**
     * Updates the like state of the first list card whose id equals the broadcast's id extra; a
     * missing isLike or likeNum extra becomes false or 0, and that value is written onto the card.
     */
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_refresh_like_status".equals(intent.getAction())){
                String uniqueId = intent.getStringExtra("id");
                boolean isLike = intent.getBooleanExtra("isLike",false);
                int likeNum = intent.getIntExtra("likeNum",0);
                for(int i=0;i<adapter.items.size();i++){
                    if(adapter.items.get(i) instanceof MainListCardBean){
                        MainListCardBean mainListCardBean = (MainListCardBean) adapter.items.get(i);
                        if(uniqueId.equals(mainListCardBean.id)){
                            mainListCardBean.isLike = isLike;
                            mainListCardBean.count.like = likeNum;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Keeps cards in step with changes made on other screens. Where the event carries a list card,
     * a card that is that same object is skipped, since it already holds the new value, and only
     * the first other card with a matching id is updated before the list redraws.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int eventId, Object... args) {
            switch (eventId) {
                // Copies only the vote data from the event's card.
                case 0:
                    // 投票信息相同的需要去改
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean changedCard = (MainListCardBean) args[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> changeList = adapter.items;
                            for (int i = 0; i < changeList.size(); i++) {
                                Object itemBean = changeList.get(i);
                                if (itemBean instanceof MainListCardBean) {
                                    MainListCardBean newsContent = (MainListCardBean) itemBean;
                                    if (newsContent != changedCard && newsContent.id != null && newsContent.id.equals(changedCard.id)) {
                                        newsContent.content.votes = changedCard.content.votes;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Follow changes arrive as a list card, matched by card id, or as a profile or
                // message bean, matched by the author's uid; each branch updates isFollow on the
                // first matching card only.
                case 1:
                    //关注信息相同的需要去改
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean changedCard = (MainListCardBean) args[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> changeList = adapter.items;
                            {
                                for (int i = 0; i < changeList.size(); i++) {
                                    Object itemBean = changeList.get(i);
                                    if (itemBean instanceof MainListCardBean) {
                                        MainListCardBean newsContent = (MainListCardBean) itemBean;
                                        if (newsContent != changedCard && newsContent.id != null && newsContent.id.equals(changedCard.id)) {
                                            newsContent.isFollow = changedCard.isFollow;
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (args != null && args.length > 0 && args[0] instanceof MinePOJO) {
                        MinePOJO changedCard = (MinePOJO) args[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> changeList = adapter.items;
                            for (int i = 0; i < changeList.size(); i++) {
                                Object itemBean = changeList.get(i);
                                if (itemBean instanceof MainListCardBean) {
                                    MainListCardBean newsContent = (MainListCardBean) itemBean;
                                    // Every link of both user chains is null-checked before the
                                    // uids are compared, so cards or beans without an author are
                                    // passed over.
                                    if (newsContent.user != null && newsContent.user.uid != null && changedCard.user != null && changedCard.user.user != null && newsContent.user.uid.equals(changedCard.user.user.uid)) {
                                        newsContent.isFollow = changedCard.user.user.isFollow;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (args != null && args.length > 0 && args[0] instanceof MessageCardBean) {
                        MessageCardBean changedCard = (MessageCardBean) args[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> changeList = adapter.items;
                            for (int i = 0; i < changeList.size(); i++) {
                                Object itemBean = changeList.get(i);
                                if (itemBean instanceof MainListCardBean) {
                                    MainListCardBean newsContent = (MainListCardBean) itemBean;
                                    if (newsContent.user != null && newsContent.user.uid != null && changedCard.user != null && changedCard.user.id != null && newsContent.user.uid.equals(changedCard.user.id)) {
                                        newsContent.isFollow = changedCard.user.isFollow;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Copies isLike always, but the like count only when both cards carry a count
                // object.
                case 2:
                    // 点赞信息相同的需要去改
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean changedCard = (MainListCardBean) args[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> changeList = adapter.items;
                            for (int i = 0; i < changeList.size(); i++) {
                                Object itemBean = changeList.get(i);
                                if (itemBean instanceof MainListCardBean) {
                                    MainListCardBean newsContent = (MainListCardBean) itemBean;
                                    if (newsContent != changedCard && newsContent.id != null && newsContent.id.equals(changedCard.id)) {
                                        newsContent.isLike = changedCard.isLike;
                                        if (newsContent.count != null && changedCard.count != null) {
                                            newsContent.count.like = changedCard.count.like;
                                        }
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
