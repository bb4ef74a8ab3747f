/*
 * Shows paged content search results in a RecyclerView and swaps in an empty card when a search
 * finds nothing or fails. search stores the keyword and loads page 1 once onViewReady has run; the
 * scroll listener then asks loadNextPage for more pages, guarded by loadingMore and the
 * nextPage/pageCount pair taken from each response. Like, vote and follow changes, arriving by the
 * like broadcast or through EventDispatcher, are copied onto the matching MainListCardBean in
 * adapter.items. The fragment also serves as item provider and listener for
 * ListActiveItemCalculator, remembering activePosition so lifecycle calls reach the active
 * SingleSiteBaseCardView.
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

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.SearchEmptyCardView;
import com.nornedex.infomation.infolist.adapter.MixedCardAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteContentBean;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.utils.EventDispatcher;

import rx.Subscriber;

import java.util.List;

public class SearchContentFragment extends SearchResultFragment implements ListActiveItemCalculator.Listener<ListItem>, ListItemProvider {
    /**
     * Created in onCreate, before the view exists, and handed to the adapter in initViews, so the
     * adapter's image requests go through a manager bound to this fragment.
     */
    private com.bumptech.glide.RequestManager glideManager;

    private RecyclerView recyclerView;
    private SearchEmptyCardView emptyView;
    private MixedCardAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * nextPage is the page number the next loadNextPage requests, and pageCount is the total last
     * reported by the server; paging stops once nextPage passes pageCount, e.g. after page 3 of 3
     * nextPage is 4 and 4 > 3.
     */
    private int nextPage = 1;
    private int pageCount = 1;
    /**
     * True from the start of a next-page request until onCompleted or onError, so scrolling cannot
     * start a second request meanwhile.
     */
    private boolean loadingMore = false;

    /**
     * Set by onViewReady; search checks it before touching recyclerView, which is null until
     * initViews runs.
     */
    private boolean viewReady = false;
    /**
     * Latest state from onScrollStateChanged, kept so every onScrolled can pass it to the
     * presenter.
     */
    private int scrollState;

    private ListActiveItemCalculator presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glideManager = com.bumptech.glide.Glide.with(this);
        // Inherited label fixed for this content tab.
        column = "内容";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_content_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (likeStatusReceiver != null) {
            getContext().unregisterReceiver(likeStatusReceiver);
        }
        // Undoes the addListener call in onActivityCreated.
        EventDispatcher.getInstance().removeListener(eventCallback);
    }


    private void initViews(View view) {
        emptyView = view.findViewById(R.id.errfeedback);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        adapter = new MixedCardAdapter(getContext(), glideManager, 7);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The listener's tag is the decimal string of this RecyclerView's hash code.
        eventCallback.tag = recyclerView.hashCode() + "";

        // The calculator gets this fragment both as its listener (activate/deactivate callbacks)
        // and as its item provider, plus layout info built on the same manager and list.
        presenter = new ListActiveItemCalculator(this, this, new LinearListLayoutInfo(
                layoutManager, recyclerView));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // onScrolled carries no scroll state, so the last one seen by onScrollStateChanged
                // is forwarded on every scroll step.
                presenter.onScrollStateChanged(scrollState);
                // Only downward or zero scrolls page, and never while a request is in flight. With
                // 20 items, getItemCount() - 2 is 18, so loading starts once index 18 is the last
                // visible position.
                if (!loadingMore && dy >= 0) {
                    int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (findLastVisibleItemPosition >= layoutManager.getItemCount() - 2) { //倒数2个item开始分页
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // The presenter's idle pass runs only when the adapter has something to show.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    presenter.onScrollIdle();
                }
            }
        });

        // Keeps up to four scrolled-off item views so they come back without rebinding.
        recyclerView.setItemViewCacheSize(4);
    }

    /**
     * 点赞后，刷新列表中点赞状态
     */
    private BroadcastReceiver likeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the card with the broadcast id is changed; the loop returns at the first match,
            // so a second card with the same id keeps its old state.
            if ("action_refresh_like_status".equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                boolean isLike = intent.getBooleanExtra("isLike", false);
                int likeNum = intent.getIntExtra("likeNum", 0);
                for (int i = 0; i < adapter.items.size(); i++) {
                    if (adapter.items.get(i) instanceof MainListCardBean) {
                        MainListCardBean bean = (MainListCardBean) adapter.items.get(i);
                        if (id.equals(bean.id)) {
                            bean.isLike = isLike;
                            bean.count.like = likeNum;
                            // Redraws the whole list, since the row's position is not passed on.
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventDispatcher.getInstance().addListener(eventCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_like_status");
        // Registered here and unregistered in onDestroyView, so each registration has one matching
        // removal.
        getContext().registerReceiver(likeStatusReceiver, filter);
        // Called last, after both listeners are in place, so any load it starts can be patched by
        // later events.
        onViewReady();
    }

    private void onViewReady() {
        viewReady = true;
        // search may run before the view exists; it then only stores the keyword, and the
        // first page is loaded here instead. With both paths, either order loads exactly once.
        if (!TextUtils.isEmpty(keyword)) { //onCreateView可能在updateSearch之后执行
            loadFirstPage();
        }
    }

    /**
     * Keyword, channel and origin are always stored; the request only goes out once the view is
     * ready and the keyword is non-empty.
     */
    public void search(String keyword, String channel, String origin) {
        this.keyword = keyword;
        this.position = channel;
        this.source = origin;
        if (viewReady && !TextUtils.isEmpty(this.keyword)) {
            loadFirstPage();
            // A new keyword starts at the top of the list instead of at the old scroll offset.
            recyclerView.scrollToPosition(0);
        }
    }

    private void loadFirstPage() {
        // Always asks for page 1 and does not use loadingMore, so it can run while a next-page
        // request is still pending.
        CommunityApi.searchContent(keyword, 1).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The string "no" still counts as loaded for setUserVisibleHint, so a failed
                // search is shown as a finished load, with the empty card instead of older results.
                result = "no";
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (browsed) {
                    trackBrowse();
                }
            }

            @Override
            public void onNext(Object response) {
                renderFirstPage((SingleSiteContentBean) response);
            }

            private void renderFirstPage(SingleSiteContentBean response) {
                // An empty first page leaves nextPage and pageCount as they were and does not
                // clear the adapter's items.
                if (response.list.size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    result = "no";
                } else {
                    result = "yes";
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Paging state comes from the server's meta, e.g. page 1 of 5 gives nextPage 2
                    // and pageCount 5.
                    nextPage = response.meta.page + 1;
                    pageCount = response.meta.pages;
                    // Replaces the previous search's items instead of appending.
                    adapter.setItems(response.list);
                }
                // The footer is shown whether or not results were found.
                adapter.setFooterShown(true);
                // browsed is set by setUserVisibleHint when the tab became visible before this
                // load finished; the deferred tracking happens here.
                if(browsed){
                    trackBrowse();
                }
            }
        });
    }

    private void loadNextPage() {
        // Past the last page no request is sent; e.g. nextPage 6 with pageCount 5 only updates the
        // footer text, and loadingMore stays false.
        if (nextPage > pageCount) {
            adapter.setFooterText("没有更多内容");
            return;
        }
        loadingMore = true;
        adapter.showFooterLoading();
        // Captured so a response for an older keyword can be recognised after search has changed
        // keyword.
        final String requestKeyword = keyword;
        CommunityApi.searchContent(keyword, nextPage).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable throwable) {
                loadingMore = false;
                adapter.setFooterText("加载失败，请稍后重试");
            }

            @Override
            public void onNext(Object o) {
                renderNextPage((SingleSiteContentBean) o);
            }

            private void renderNextPage(SingleSiteContentBean response) {
                // A stale response is dropped whole, so nextPage and pageCount stay as the newer
                // first page set them.
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                // Paging state moves on before the empty check, so an empty page still advances
                // nextPage.
                nextPage = response.meta.page + 1;
                pageCount = response.meta.pages;
                if (response.list == null || response.list.size() <= 0) {
                    adapter.setFooterText("没有更多内容");
                } else {
                    adapter.addItems(response.list);
                }
            }
        });
    }

    /**
     * Event ids handled: 0 copies vote counts, 1 copies follow state, 2 copies like state and
     * count; other ids are ignored. Each loop stops at the first matching card and redraws the
     * whole list.
     */
    EventDispatcher.EventListener eventCallback = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int eventId, Object... params) {
            switch (eventId) {
                case 0://投票数变化
                    if (params != null && params.length > 0) {
                        if (params[0] instanceof MainListCardBean) {
                            MainListCardBean mainListCardBean = (MainListCardBean) params[0];
                            if (adapter != null && adapter.size() > 0) {
                                List<Object> models = adapter.items;
                                for (int i = 0; i < models.size(); i++) {
                                    Object model = models.get(i);
                                    if (model instanceof MainListCardBean) {
                                        MainListCardBean item = (MainListCardBean) model;
                                        // The identity check skips the very object that raised the
                                        // event, since it already holds the new value; only other
                                        // copies with the same id are updated.
                                        if (item != mainListCardBean && item.id != null && item.id.equals(mainListCardBean.id)) {
                                            item.content.votes = mainListCardBean.content.votes;//更新选票数目
                                            adapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 1: //关注状态变化
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) params[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> models = adapter.items;
                            for (int i = 0; i < models.size(); i++) {
                                Object model = models.get(i);
                                if (model instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) model;
                                    if (item != mainListCardBean && item.id != null && item.id.equals(mainListCardBean.id)) {
                                        item.isFollow = mainListCardBean.isFollow;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Follow events may carry a MinePOJO or a MessageCardBean instead of a card;
                    // these match cards by the author's uid rather than by card id.
                    if (params != null && params.length > 0 && params[0] instanceof MinePOJO) {
                        MinePOJO minePOJO = (MinePOJO) params[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> models = adapter.items;
                            for (int i = 0; i < models.size(); i++) {
                                Object model = models.get(i);
                                if (model instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) model;
                                    if (item.user != null && item.user.uid != null && minePOJO.user != null && minePOJO.user.user != null && item.user.uid.equals(minePOJO.user.user.uid)) {
                                        item.isFollow = minePOJO.user.user.isFollow;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (params != null && params.length > 0 && params[0] instanceof MessageCardBean) {
                        MessageCardBean messageCardBean = (MessageCardBean) params[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> models = adapter.items;
                            for (int i = 0; i < models.size(); i++) {
                                Object model = models.get(i);
                                if (model instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) model;
                                    // Here the card's user uid is compared with the message user's
                                    // id field.
                                    if (item.user != null && item.user.uid != null && messageCardBean.user != null && messageCardBean.user.id != null && item.user.uid.equals(messageCardBean.user.id)) {
                                        item.isFollow = messageCardBean.user.isFollow;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2://点赞状态变化
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) params[0];
                        if (adapter != null && adapter.size() > 0) {
                            List<Object> models = adapter.items;
                            for (int i = 0; i < models.size(); i++) {
                                Object model = models.get(i);
                                if (model instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) model;
                                    if (item != mainListCardBean && item.id != null && item.id.equals(mainListCardBean.id)) {
                                        item.isLike = mainListCardBean.isLike;
                                        // isLike is always copied, but the like count only when
                                        // both cards have a count object.
                                        if (item.count != null && mainListCardBean.count != null) {
                                            item.count.like = mainListCardBean.count.like;
                                        }
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public ListItem getListItem(int index) {
        // findViewByPosition returns null for positions not laid out, so off-screen indexes give
        // null, which activate and deactivate both check for.
        return (ListItem) layoutManager.findViewByPosition(index);
    }

    @Override
    public int listItemSize() {
        // Counts every adapter entry.
        return adapter.getItemCount();
    }

    /**
     * -1 means no item has been activated yet; deactivation does not reset it, so it keeps the
     * last activated position.
     */
    private int activePosition = -1;

    @Override
    public void activateNewCurrentItem(ListItem listItem, View view, int position) {
        if (listItem != null) {
            listItem.setActive(view, position);
            activePosition = position;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem listItem, View view, int position) {
        if (listItem != null) {
            listItem.deactivate(view, position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // An empty result means the first page has not finished yet, so trackBrowse is put off
            // until loadFirstPage sets result and sees browsed.
            if (TextUtils.isEmpty(result)) {
                browsed = true;
            } else {
                // browsed is cleared so a later first-page load does not track again for this
                // visit.
                browsed = false;
                trackBrowse();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With activePosition -1 or the active row scrolled off, findViewByPosition gives null and
        // nothing is forwarded.
        View view = layoutManager.findViewByPosition(activePosition);
        if (adapter.items != null && activePosition >= 0 && view != null) {
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = layoutManager.findViewByPosition(activePosition);
        if (adapter.items != null && activePosition >= 0 && view != null) {
            // Only the card-view subclass receives resume and pause.
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The active card is marked hidden before super.onDestroy, while layoutManager still holds
        // its views.
        View view = layoutManager.findViewByPosition(activePosition);
        if (adapter.items != null && activePosition >= 0 && view != null) {
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).markHidden();
            }
        }
        super.onDestroy();
    }
}
