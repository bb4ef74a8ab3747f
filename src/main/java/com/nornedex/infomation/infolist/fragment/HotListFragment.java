/*
 * Drives a feed list: it fetches the hot endpoint, shows the result in a RecyclerView and keeps
 * one card marked active as the list scrolls. The first load shows the fragment's loading state, a
 * pull on the refresh layout reloads page one, and releasing an over-scroll drag of more than 30dp
 * fetches the next page into the same adapter. hotBean holds the latest response and its meta
 * paging numbers, while loadingMore blocks a second page request while one is running. Topic and
 * EventDispatcher callbacks copy follow, like, vote, subscription and comment changes onto every
 * card with the same id, then redraw the list.
 */
package com.nornedex.infomation.infolist.fragment;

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
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.adapter.MainListAdapter2;
import com.nornedex.infomation.infolist.adapter.StickyDecoration;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListHotBean;
import com.nornedex.infomation.infolist.view.touch.target.RecyclerViewTarget;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c_2;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import rx.Subscriber;

import java.util.HashMap;
import java.util.List;

/**
 * 热门页面
 */
public class HotListFragment extends NetErrorFragment
        implements ListActiveItemCalculator.Listener<ListItem>,ListItemProvider, TopicSubscribeManager.TopicChangeListener {

    /**
     * Found in onCreateView and used by the pull-to-refresh callback and by lazyLoad, which checks
     * it for null before the view exists.
     */
    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * Created in initViews, so callbacks that may arrive before the view exists check it for null
     * before use.
     */
    private MainListAdapter2 adapter;

    /**
     * Starts as an empty bean so null checks pass before any response arrives. Each first-page or
     * next-page response replaces it, and loadMore reads its meta.page and meta.pages to decide
     * whether another page exists.
     */
    private MainListHotBean hotBean = new MainListHotBean();

    /**
     * Adapter position of the card the calculator last activated. The value -1 means none yet, and
     * pause, resume and destroy skip the card work while it stays negative.
     */
    private int currentPosition =-1;

    private ListActiveItemCalculator visibilityController;

    private LinearLayoutManager layoutManager;

    //翻页模式标识符
    private boolean loadingMore;
    //缓存触屏点
    private float dragOffset;

    /**
     * The message text set here is the same literal that topicsChage compares its type against
     * when it chooses between a focus-button refresh and a count update.
     */
    public HotListFragment() {
        message = "热门";
        setTrackingInfo("HomePage_Browse_PPC_YZY", "HomePage_StayTime_PPC_YZY", "HotSpot");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide manager bound to this fragment. It must exist before onActivityCreated, because
        // initViews hands it to the adapter.
        requestManager = Glide.with(this);
    }

    RequestManager requestManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflateContent(R.layout.fragment_mainlist_hot, inflater, container);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.mainView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.main_list_hot);
        // pageState is read only by the pull-to-refresh callback, which bumps the stored hot
        // refresh counter after starting a reload.
        pageState=AppPreferences.getDefaultInstance();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs the views found in onCreateView and the Glide manager from onCreate. It
        // must also run before loadHotList, whose callbacks write into the adapter it creates.
        initViews();
        loadHotList(true);
        // Both listeners registered here are removed again in onDestroy.
        TopicSubscribeManager.getInstance().addTopicListener(this);
        EventDispatcher.getInstance().addListener(eventListener);
    }

    /**
     * Last state seen by onScrollStateChanged. onScrolled forwards it to the calculator on each
     * scroll step.
     */
    private int scrollState;

    private void initViews() {
        refreshLayout.a(false);
        // The refresh path calls loadHotList(false), so its results finish the refresh layout
        // instead of changing the page's loading state.
        refreshLayout.a(new c_2() {
            @Override
            public void a_(j layout) {
                loadHotList(false);
                pageState.setNewsRefreshCountHot(pageState.getNewsRefreshCountHot()+1);
            }

        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives both the fragment and the list view along with the Glide manager
        // created in onCreate.
        adapter = new MainListAdapter2(this, recyclerView, requestManager, getContext());
        recyclerView.setAdapter(adapter);
        // Tags the listener with a string made from this list's identity hash, so each fragment's
        // list gives a different tag.
        eventListener.tag=""+recyclerView.hashCode();
        recyclerView.addItemDecoration(new StickyDecoration(recyclerView, DensityUtils2.dp2px(10.0F)));
        // The calculator receives this fragment both as its activation listener and as its item
        // provider, so getListItem and listItemSize below answer its queries.
        visibilityController = new ListActiveItemCalculator(this, this,
                new LinearListLayoutInfo(layoutManager, recyclerView));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // On idle, the calculator picks the active card, and the item count check skips
                // this on an empty list. Tracking is re-enabled on every state change, idle or
                // not.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    visibilityController.onScrollIdle();
                }
                setTrackingEnabled(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibilityController.onScrollStateChanged(scrollState);
                // Second step of scrollToItem's far case. After scrollToPosition has laid the
                // target out, its child index is recomputed from the first visible position, and
                // the list scrolls by that child's top so the card lands at the top. Example:
                // target 12 with first visible 9 gives child index 3. If the child is not on
                // screen, the adjustment is dropped.
                if (scrollAdjustPending && pendingScrollPosition != -1) {
                    scrollAdjustPending = false;
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int targetIndex = pendingScrollPosition - firstVisiblePosition;
                    if (targetIndex >= 0 && targetIndex < HotListFragment.this.recyclerView.getChildCount()) {
                        View view = HotListFragment.this.recyclerView.getChildAt(targetIndex);
                        int top = view.getTop();
                        HotListFragment.this.recyclerView.scrollBy(0, top);
                    }
                    pendingScrollPosition = -1;
                }
            }
        });
        recyclerView.setItemViewCacheSize(4);

        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewTarget(recyclerView)).setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor source, int lastAxis, float lastPositionDelta) {
                // 正在滑动的时候，缓存滑动的距离
                if (lastAxis == 2) {
                    // Cached as an absolute value so the 30dp comparison below works whatever the
                    // sign of the delta.
                    dragOffset = Math.abs(lastPositionDelta);
                }
                // When state 3 reports a zero delta the drag counts as finished. A cached drag
                // past 30dp starts loadMore unless a page load is already running, and the cache
                // is cleared either way.
                if (lastAxis == 3 && lastPositionDelta == 0) {
                    // 滑动结束的时候回调
                    if (dragOffset > DensityUtils2.dp2px(30.0F) && !loadingMore) {
                        loadMore();
                    }
                    dragOffset = 0.0f;
                }

            }
        });

    }

    /**
     * Target of a scrollToItem call. onScrolled acts on it only while scrollAdjustPending is true,
     * and then resets both.
     */
    int pendingScrollPosition = -1;
    boolean scrollAdjustPending = false;

    /**
     * Brings the item at position to the top of the list in one of three ways. Example with first
     * visible 5 and last visible 9: position 3 or 5 uses scrollToPosition, which leaves it at the
     * top. Position 7 is child 2 on screen, so the list scrolls by that child's top. Position 12
     * is below the screen, so scrollToPosition only brings it into view and the top alignment is
     * deferred to onScrolled.
     */
    public void scrollToItem(int position) {
        this.pendingScrollPosition = position;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisiblePosition) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisiblePosition) {
            int targetIndex = position - firstVisiblePosition;
            View view = recyclerView.getChildAt(targetIndex);
            int top = view.getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
            scrollAdjustPending = true;
        }
    }

    /**
     *
     * @param showLoading 首次加载进入页面状态状态是否显示为加载中。
     */
    private void loadHotList(final boolean showLoading) {
        // When showLoading is true this takes the full-page path. Otherwise it is a pull refresh,
        // and the results go to the refresh layout.
        if (showLoading)
            showLoading();

        HashMap<String, String> params = new HashMap<>();
        String uid = UserUtils.getAuthInfo().getUser().uid;
        // The uid is sent only when it is non-empty, so requests without a signed-in user carry no
        // uid key.
        if (!TextUtils.isEmpty(uid))
            params.put("uid", uid);
        // In RxJava a subscriber gets either onCompleted or onError, not both, so each branch
        // settles the loading or refresh state exactly once.
        GetApiUseCase.post(ApiUrls.hotUrl(), params, MainListHotBean.class).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                if (showLoading)
                    onEvent(1);
              else
                  refreshLayout.c(1000);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (showLoading)
                    onStateChanged(2, e);
               else
                   refreshLayout.b(1000, false);
            }

            @Override
            public void onNext(Object o) {
                applyHotBean((MainListHotBean) o);
            }

            public void applyHotBean(MainListHotBean hotBean) {
                // Replaces hotBean and the adapter contents with this first page, including
                // recommend_topic, and resets the footer. A later loadMore therefore starts from
                // this response's page number.
                HotListFragment.this.hotBean = hotBean;
                HotListFragment.this.adapter.setData(HotListFragment.this.hotBean, HotListFragment.this.hotBean.recommend_topic);
                HotListFragment.this.adapter.setFooterShown(true);
                HotListFragment.this.adapter.showFooterDefault();
            }
        });
    }
    private void loadMore() {
        // Stops when the last loaded page is the final one. With page 3 of 3 the footer reports
        // that nothing is left, while page 2 of 3 goes on to request page 3. This return leaves
        // loadingMore false, so a later drag checks again.
        if (hotBean.meta.page >= hotBean.meta.pages) {
            adapter.setFooterText("已经到底了");//底部的文字就是没有更多推荐了
            return;
        }
        // Set before the request so that over-scroll releases during the request don't start a
        // duplicate. Both onCompleted and onError clear it.
        loadingMore = true;
        adapter.showFooterLoading();

        HashMap<String, String> params = new HashMap<>();
        String uid = UserUtils.getAuthInfo().getUser().uid;
        if (!TextUtils.isEmpty(uid))
            params.put("uid", uid);
        // The next page number is one past the page in the last response.
        params.put("page", "" + (hotBean.meta.page + 1));

        GetApiUseCase.post(ApiUrls.hotUrl(), params, MainListHotBean.class).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingMore = false;
                adapter.setFooterText("加载失败，请稍后重试");
            }

            @Override
            public void onNext(Object o) {
                applyHotBean((MainListHotBean) o);
            }

            public void applyHotBean(MainListHotBean hotBean) {
                // The page response becomes hotBean, so its meta drives the next loadMore. Its
                // cards are passed to insertHeadCard rather than replacing the list.
                HotListFragment.this.hotBean = hotBean;
                HotListFragment.this.adapter.insertHeadCard(HotListFragment.this.hotBean);
                HotListFragment.this.adapter.resetFooter();
            }
        });
    }


    @Override
    public void activateNewCurrentItem(ListItem currentItem, View view, int position) {
        // currentPosition is recorded even while paused. A paused fragment only marks the item,
        // and resumeTiming then calls setActive instead of onEnterList.
        if(currentItem!=null) {
            // A null item records nothing, so currentPosition keeps the previous card.
            currentPosition=position;
            if (resumed)
                currentItem.setActive(view, position);
            else
                pendingActivate = true;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem currentItem, View view, int position) {
        if(currentItem!=null) {
            currentItem.deactivate(view, position);
        }
    }

    @Override
    public ListItem getListItem(int position) {
        // Returns the laid-out view at position, cast to ListItem. A position without a laid-out
        // view yields null, which the activate and deactivate callbacks ignore.
        return ((ListItem) layoutManager.findViewByPosition(position));
    }

    @Override
    public int listItemSize() {
        return adapter.getItemCount();
    }

    @Override
    public void lazyLoad() {
        // Runs only after the views exist and only when the layout's g() check is false. It jumps
        // to the top before calling h() on the layout.
        if (recyclerView !=null && refreshLayout != null && !refreshLayout.g()) {
            recyclerView.scrollToPosition(0);
            refreshLayout.h();
        }
    }

    @Override
    public void onParentEvent(int event) {
        // Event 0 reloads from the first page with the loading state shown. Other values are
        // ignored.
        switch (event) {
            case 0:
                loadHotList(true);
                break;
        }
    }

    /**
     * Writes the new count into every card whose id matches, skipping cards without a count
     * object. The list redraws even when nothing matched or the card list is null.
     */
    public void updateCommentCount(String cardBeanId, int commentCount) {
        List<MainListCardBean> cards = adapter.getCardBeans();
        if (cards != null) {
            for (MainListCardBean cardBean : cards) {
                if(cardBean.id!=null&&cardBeanId!=null&&cardBean.id.equals(cardBeanId)) {
                    if(cardBean.count!=null) {
                        cardBean.count.comment = commentCount;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void topicsChage(String type, TopicCardBean bean) {
        // A type equal to this fragment's message only refreshes the focus button on cards between
        // the first and last visible positions. Any other type copies the subscription count from
        // bean onto each card with the same id, creating a CountBean when a card has none.
        if (adapter != null) {
            if ("热门".equals(type)) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // On an empty list both positions are -1, so the single lookup returns null and no
                // card is touched.
                for (int i = firstVisiblePosition; i <= lastCompletelyVisibleItemPosition; i++) {
                    View view = layoutManager.findViewByPosition(i);
                    if (view instanceof MainListBaseCardView) {
                        ((MainListBaseCardView) view).setFocusBtnStatus();
                    }
                }
            } else {
                if (bean != null) {
                    List<MainListCardBean> cardBeans = adapter.getCardBeans();
                    if (cardBeans != null) {
                        for (MainListCardBean cardBean : cardBeans) {
                            if (cardBean.id != null && bean.getId() != null && cardBean.id.equals(bean.getId())) {
                                if (cardBean.count != null) {
                                    cardBean.count.sub = bean.getCount().getSub();
                                } else {
                                    cardBean.count = new CountBean(bean.getCount().getSub());
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Keeps duplicate cards in step. Each case finds the cards that share the event card's id,
     * skips the event card object itself, copies one field and then redraws once. An empty adapter
     * or a payload of another shape changes nothing. Event 0 copies votes, 2 copies like state and
     * count, 4 sets a comment count and 1 copies follow state.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {

        @Override
        public void onEvent(int event, Object... obj) {
            switch (event) {
                case 0:
                    if (obj != null && obj.length > 0 && obj[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) obj[0];
                        if (adapter != null && adapter.getCardCount() > 0) {
                            List<Object> objects = adapter.items;
                            for (int i = 0; i < objects.size(); i++) {
                                if (objects.get(i) instanceof MainListCardBean) {
                                    MainListCardBean bean = (MainListCardBean) objects.get(i);
                                    // 跳过事件来源本身
                                    if (bean != cardBean && bean.id != null && bean.id.equals(cardBean.id)) {
                                        bean.content.votes = cardBean.content.votes;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    if (obj != null && obj.length > 0 && obj[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) obj[0];
                        if (adapter != null && adapter.getCardCount() > 0) {
                            List<Object> objects = adapter.items;
                            for (int i = 0; i < objects.size(); i++) {
                                if (objects.get(i) instanceof MainListCardBean) {
                                    MainListCardBean bean = (MainListCardBean) objects.get(i);
                                    // 跳过事件来源本身
                                    if (bean != cardBean && bean.id != null && bean.id.equals(cardBean.id)) {
                                        // isLike is copied in every case, but the like count only
                                        // when both cards have a count object.
                                        bean.isLike = cardBean.isLike;
                                        if (bean.count != null && cardBean.count != null) {
                                            bean.count.like = cardBean.count.like;
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 4:
                    // Expects exactly an id string followed by an integer count. Payloads of any
                    // other length are ignored.
                    if (obj != null && obj.length == 2) {
                        String id = (String) obj[0];
                        int commentCount = (int) obj[1];
                        updateCommentCount(id, commentCount);
                    }
                    break;
                case 1:
                    // Event 1 payloads can be a card, a MinePOJO or a MessageCardBean. The three
                    // checks are independent, and with a single payload at most one of them runs.
                    if (obj != null && obj.length > 0 && obj[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) obj[0];
                        if (adapter != null && adapter.getCardCount() > 0) {
                            List<Object> objects = adapter.items;
                            for (int i = 0; i < objects.size(); i++) {
                                if (objects.get(i) instanceof MainListCardBean) {
                                    MainListCardBean bean = (MainListCardBean) objects.get(i);
                                    // 跳过事件来源本身
                                    if (bean != cardBean && bean.id != null && bean.id.equals(cardBean.id)) {
                                        bean.isFollow = cardBean.isFollow;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // A MinePOJO updates follow state on every card whose author uid matches,
                    // rather than matching by card id.
                    if (obj != null && obj.length > 0 && obj[0] instanceof MinePOJO) {
                        MinePOJO minePOJO = (MinePOJO) obj[0];
                        if (adapter != null && adapter.getCardCount() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object item = items.get(i);
                                if (item instanceof MainListCardBean) {
                                    MainListCardBean cardBean = (MainListCardBean) item;
                                    if (cardBean.user != null
                                            && cardBean.user.uid != null
                                            && minePOJO.user != null
                                            && minePOJO.user.user != null
                                            && cardBean.user.uid.equals(minePOJO.user.user.uid)) {
                                        cardBean.isFollow = minePOJO.user.user.isFollow;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // A MessageCardBean matches its user id against each card's author uid.
                    if (obj != null && obj.length > 0 && obj[0] instanceof MessageCardBean) {
                        MessageCardBean messageCardBean = (MessageCardBean) obj[0];
                        if (adapter != null && adapter.getCardCount() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object item = items.get(i);
                                if (item instanceof MainListCardBean) {
                                    MainListCardBean cardBean = (MainListCardBean) item;
                                    if (cardBean.user != null
                                            && cardBean.user.uid != null
                                            && messageCardBean.user != null
                                            && messageCardBean.user.id != null
                                            && cardBean.user.uid.equals(messageCardBean.user.id)) {
                                        cardBean.isFollow = messageCardBean.user.isFollow;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TopicSubscribeManager.getInstance().removeTopicListener(this);
        // Tells the current card it is hidden if its view is still laid out. A card that has left
        // the layout gets no call.
        if (layoutManager != null && hotBean != null&& currentPosition>=0) {
            View view = layoutManager.findViewByPosition(currentPosition);
            if (view != null && view instanceof MainListBaseCardView) {
                ((MainListBaseCardView) view).onCardHidden();
            }
        }
        EventDispatcher.getInstance().removeListener(eventListener);
    }
    /**
     * 页面切出时让当前条目离开列表状态
     */
    @Override
    public void pauseTiming() {
        super.pauseTiming();
        // resumed is cleared first, so activations during the pause only set pendingActivate. The
        // current card, if laid out, is told it has left the list.
        resumed = false;
        if (layoutManager != null && hotBean != null && currentPosition >= 0) {
            View view = layoutManager.findViewByPosition(currentPosition);
            if (view != null && view instanceof MainListBaseCardView) {
                ((MainListBaseCardView) view).onLeaveList();
            }
        }
    }

    /**
     * 页面切入时激活或恢复当前条目
     */
    @Override
    public void resumeTiming() {
        super.resumeTiming();
        resumed = true;
        if (layoutManager != null && hotBean != null && currentPosition >= 0) {
            View view = layoutManager.findViewByPosition(currentPosition);
            if (view != null && view instanceof MainListBaseCardView) {
                // A card activated while paused gets setActive now. Otherwise the card that was
                // active before the pause gets onEnterList. pendingActivate is cleared only inside
                // this guard.
                if (pendingActivate)
                    ((MainListBaseCardView) view).setActive(view, currentPosition);
                else
                    ((MainListBaseCardView) view).onEnterList();
            }
            pendingActivate = false;
        }

    }

    /**
     * resumed starts false, so activations before the first resumeTiming are deferred through
     * pendingActivate.
     */
    private boolean resumed;
    private boolean pendingActivate;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private AppPreferences pageState;

    public void refreshIfVisible() {
        // Switches the adapter into select mode only while the fragment is visible to the user and
        // the adapter exists.
        if (getUserVisibleHint()) {
            if (null != adapter) {
                adapter.setSelectMode(true);
            }
        }

    }

}
