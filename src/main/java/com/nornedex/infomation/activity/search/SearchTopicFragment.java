/*
 * Shows topic search results as a vertical list that pages through CommunityApi.searchTopics.
 * search() stores the keyword, position and source, but page 1 is only requested once
 * onActivityCreated has set ready. A keyword given earlier is therefore searched at that point.
 * Scrolling near the end asks for further pages, with nextPage and pageCount taken from each
 * response's meta and loadingMore blocking overlapping requests. The inherited result and browsed
 * fields tie setUserVisibleHint to the first-page callbacks, so trackBrowse runs once the tab is
 * visible and an answer is known. Subscription changes reported by TopicSubscribeManager are
 * copied onto matching cards.
 */
package com.nornedex.infomation.activity.search;

import android.content.Intent;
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
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.activity.views.SearchEmptyCardView;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.adapter.MixedCardAdapter;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.CommunityApi;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;

public class SearchTopicFragment extends SearchResultFragment
        implements MixedCardAdapter.ItemListener, TopicSubscribeManager.TopicChangeListener {

    private RecyclerView recyclerView;
    private SearchEmptyCardView emptyView;
    private MixedCardAdapter adapter;
    private RequestManager glideManager;
    private LinearLayoutManager layoutManager;

    /**
     * Set when a further-page request starts and cleared only in that request's onCompleted or
     * onError, so the scroll listener cannot send a second one meanwhile.
     */
    private boolean loadingMore = false;
    /**
     * nextPage is the page to ask for next and pageCount is the total from the last meta. Example:
     * meta page 2 of 3 gives nextPage 3, which allows one more request.
     */
    private int nextPage = 1;
    private int pageCount = 1;

    /**
     * Before onActivityCreated sets this, search() only records its arguments, because the list
     * and adapter may not exist yet.
     */
    private boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glideManager = Glide.with(this);

        column = "主题站";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_topic_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the first search so subscription changes during loading still reach
        // topicsChage; onDestroy removes it.
        TopicSubscribeManager.getInstance().addTopicListener(this);
        startSearchIfReady();
    }

    private void initViews(View rootView) {
        emptyView = (SearchEmptyCardView) rootView.findViewById(R.id.errfeedback);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MixedCardAdapter(getContext(), glideManager, 7);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when not scrolling up and the last visible position is within the final
                // two items. Example: with 20 items, a last visible position of 18 gives 18 >= 18,
                // so the next page loads. A dy of 0 also passes, which RecyclerView reports after
                // a layout change.
                if (!loadingMore && dy >= 0
                        && (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 2)) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadFirstPage() {
        // Always asks for page 1. The adapter items are replaced only when the answer is
        // non-empty; an empty answer just hides the list.
        CommunityApi.searchTopics(keyword, 1)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((TopicsListBean) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed first page counts as no result. trackBrowse is deferred
                        // until here only if the tab was shown before the answer arrived.
                        result = "no";
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        if (browsed) {
                            trackBrowse();
                        }
                    }

                    public void onResult(TopicsListBean topicsListBean) {
                        // On a non-empty answer the paging state restarts from the meta. Example:
                        // page 1 of 4 gives nextPage 2 and pageCount 4.
                        if (topicsListBean.getList().size() <= 0) {
                            result = "no";
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            result = "yes";
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            nextPage = topicsListBean.getMeta().getPage() + 1;
                            pageCount = topicsListBean.getMeta().getPages();
                            adapter.setItems((ArrayList) topicsListBean.getList());
                        }
                        // The footer is turned on in both branches.
                        adapter.setFooterShown(true);

                        if (browsed) {
                            trackBrowse();
                        }
                    }
                });
    }

    private void loadNextPage() {
        // Example: nextPage 5 with pageCount 4 shows the end-of-list footer text and sends no
        // request; loadingMore stays false.
        if (nextPage > pageCount) {
            adapter.setFooterText("没有更多内容");
            return;
        }
        loadingMore = true;
        adapter.showFooterLoading();
        // Captured so that onResult can drop a page whose keyword search() has since replaced,
        // rather than append it to the new list.
        final String requestKeyword = keyword;
        CommunityApi.searchTopics(keyword, nextPage).subscribe(new ResultSubscriber() {
            @Override
            public void onNext(Object o) {
                onResult((TopicsListBean) o);
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets the next qualifying scroll retry the same nextPage.
                loadingMore = false;
                adapter.setFooterText("加载失败，请稍后重试");
            }

            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            public void onResult(TopicsListBean topicsListBean) {
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                // The paging state follows the server's meta rather than a local count.
                nextPage = topicsListBean.getMeta().getPage() + 1;
                pageCount = topicsListBean.getMeta().getPages();
                // A null or empty page leaves the items unchanged and only shows the end-of-list
                // text.
                if (topicsListBean.getList() == null || topicsListBean.getList().size() <= 0) {
                    adapter.setFooterText("没有更多内容");
                } else {
                    adapter.addItems(topicsListBean.getList());
                }
            }
        });
    }

    /**
     * When the fragment is not ready or the keyword is empty, the values are only stored;
     * startSearchIfReady picks them up later.
     */
    public void search(String keyword, String position, String source) {
        this.keyword = keyword;
        this.position = position;
        this.source = source;
        if (ready && !TextUtils.isEmpty(this.keyword)) {
            loadFirstPage();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * ready is set first so that later search() calls load directly.
     */
    private void startSearchIfReady() {
        ready = true;
        if (!TextUtils.isEmpty(keyword)) {
            loadFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // An empty result means page 1 has not answered yet, so browsed marks the visit for
            // the callback to track. Otherwise the visit is tracked now and the pending mark is
            // cleared.
            if (TextUtils.isEmpty(result)) {
                browsed = true;
            } else {
                browsed = false;
                trackBrowse();
            }
        }
    }

    @Override
    public void onTopicClick(TopicCardBean bean) {
        // Only the exact format "interact" opens the interactive screen; a null or other format
        // opens the single-topic screen.
        boolean isInteract = bean.getFormat() != null && bean.getFormat().equals("interact");
        Intent intent = new Intent(getContext(),
                isInteract ? InteractiveTopicActivity.class : SingleTopicActivity.class);
        intent.putExtra("topicId", bean.getId());
        intent.putExtra("topicName", bean.getTopicName());
        startActivity(intent);
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void topicsChage(String topicIdInvalid, TopicCardBean topicCardBean) {
        // Only TopicCardBean items are checked. The first one with an equal topic id takes the new
        // subscribe state, the whole list is redrawn, and the loop stops.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i) instanceof TopicCardBean) {
                TopicCardBean tb = (TopicCardBean) adapter.items.get(i);
                if (tb.getTopicId().equals(topicCardBean.getTopicId())) {
                    tb.setSubscribe(topicCardBean.getSubscribe());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TopicSubscribeManager.getInstance().removeTopicListener(this);
    }
}
