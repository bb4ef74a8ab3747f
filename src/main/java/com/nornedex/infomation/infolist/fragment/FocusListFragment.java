/*
 * Shows the card feed for the topics the user subscribes to. onActivityCreated builds the list,
 * stores the subscribed topic ids as a comma-joined string and loads the first page. Pull refresh
 * reloads and scrolling near the end fetches the next page; both post the ids, plus the uid when
 * present, to the focus endpoint. ListActiveItemCalculator picks one card at a time through the
 * activate and deactivate callbacks, and the timing overrides pass visibility changes on to that
 * card. A listener on the shared EventDispatcher copies vote, follow, like and comment changes
 * into matching cards.
 */
package com.nornedex.infomation.infolist.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.DividerDecoration;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.adapter.MainListAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListFocusBean;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;

import rx.Subscriber;

import java.util.HashMap;
import java.util.List;

public class FocusListFragment extends NetErrorFragment implements ListActiveItemCalculator.Listener<ListItem>, ListItemProvider {

    protected RequestManager requestManager;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private MainListAdapter listAdapter;
    private ListActiveItemCalculator activeCalculator;
    private AppPreferences appPreferences;
    private TextView toastView;

    private int scrollState;
    private boolean loadingMore;

    /**
     * Comma-joined ids from the last load, compared with a fresh join to spot subscription
     * changes; empty until onActivityCreated fills it.
     */
    private String subscribedIds = "";
    private boolean resumed;
    /**
     * Set when the calculator picks a card while the fragment is not resumed; resumeTiming then
     * fully activates that card instead of only calling onEnterList.
     */
    private boolean pendingActivate;
    private MainListFocusBean focusBean = new MainListFocusBean();
    /**
     * Adapter position of the card last activated, -1 until the calculator picks one; the
     * lifecycle methods use it to find that card's view.
     */
    private int activePosition = -1;
    /**
     * True only until the first loadData call; while it is true resumeTiming skips its
     * subscription check, because onActivityCreated performs the first load.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide request manager is bound to this fragment's lifecycle and is shared with the
        // adapter for card images.
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.inflateContent(R.layout.fragment_mainlist_focus, inflater, container);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.mainView);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.main_list_focus);
        toastView = (TextView) contentView.findViewById(R.id.refresh_toast_view);

        appPreferences = AppPreferences.getDefaultInstance();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
        subscribedIds = getSubscribedIds();
        loadData(true);
        EventDispatcher.getInstance().addListener(eventListener);
    }

    private void setupRecyclerView() {
        refreshLayout.a(false);
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.c_2() {
            @Override
            public void a_(j refreshLayout) {
                loadData(false);
                appPreferences.setNewsRefreshCountFocus(appPreferences.getNewsRefreshCountFocus()+1);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new MainListAdapter(getContext(), requestManager);
        eventListener.tag = recyclerView.hashCode() + "";
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), DensityUtils2.dpToPx(10f)));

        // This fragment is both the listener that activates and deactivates cards and the provider
        // that supplies card views and the item count.
        activeCalculator = new ListActiveItemCalculator(this,
                this,
                new LinearListLayoutInfo(layoutManager, recyclerView));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // The active card is recalculated only once scrolling comes to rest; an empty
                // adapter is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (listAdapter.getItemCount() > 0) {
                        activeCalculator.onScrollIdle();
                    }
                }
                // Any scroll state change enables duration reporting, so a page never scrolled is
                // not reported.
                setTrackingEnabled(true);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                activeCalculator.onScrollStateChanged(scrollState);
                // Upward scrolls (dy < 0) never trigger paging, and loadingMore blocks a second
                // request while one is running. Example: with 20 items, a last visible position of
                // 17 satisfies 17 >= 20 - 3 and loads the next page.
                if (!loadingMore && dy >= 0) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastPosition >= layoutManager.getItemCount() - 3) {
                        loadMore();
                    }
                }
            }
        });
        recyclerView.setItemViewCacheSize(4);
    }

    private void loadData(final boolean refresh) {
        // Marks that loading has started, so later resumeTiming calls check for subscription
        // changes.
        if (firstLoad) {
            firstLoad = false;
        }
        if (refresh) {
            showLoading();
        }
        // The topic manager is refreshed first so the ids read next reflect current subscriptions;
        // the stored string is replaced only when it differs.
        TopicSubscribeManager.getInstance().refreshAll();
        String ids = getSubscribedIds();
        boolean needLoadData = !subscribedIds.equals(ids);
        if (needLoadData) {
            subscribedIds = ids;
        }
        // With no subscriptions no request is made: onEvent(6) goes to the base class, and a pull
        // refresh ends with the same refreshLayout.c(1000) call as a completed request.
        if (TextUtils.isEmpty(ids)) {
            onEvent(6);
            if (!refresh) {
                refreshLayout.c(1000);
            }
        } else {
            // The initializer runs right here, so tid takes the subscribedIds value held at this
            // moment.
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("tid", subscribedIds);
                }
            };
            // Signed-out users send only tid; uid is added only when it is non-empty.
            String uid = UserUtils.getAuthInfo().getUser().uid;
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }
            GetApiUseCase.post(ApiUrls.focusUrl(), params, MainListFocusBean.class).subscribe(
                    new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            bindFocusData((MainListFocusBean) o);
                        }

                        @Override
                        public void onCompleted() {
                            // A refresh load, from first load, parent event or resume, reports
                            // onEvent(1) to the base class, while a pull refresh finishes through
                            // refreshLayout instead.
                            if (refresh) {
                                FocusListFragment.this.onEvent(1);
                            } else {
                                refreshLayout.c(1000);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (refresh) {
                                // A refresh load passes the error and state 2 to the base class; a
                                // failed pull refresh calls refreshLayout.b(1000, false) and
                                // leaves the current cards in place.
                                FocusListFragment.this.onStateChanged(2, e);
                            } else {
                                refreshLayout.b(1000, false);
                            }
                        }

                        public void bindFocusData(MainListFocusBean data) {
                            // The whole response replaces focusBean, including the paging meta
                            // that loadMore reads; the list jumps back to the top, and the tip
                            // banner appears only after a pull refresh.
                            FocusListFragment.this.focusBean = data;
                            listAdapter.setFocusData(focusBean);
                            listAdapter.setFooterVisible(true);
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            if (!refresh) {
                                showTips();
                            }

                        }
                    });

        }
    }

    /**
     * The banner slides to translationY 0 over 300 ms after a 900 ms delay, waits 600 ms, then
     * fades out over 200 ms, so it is gone about two seconds after the call. The end listener
     * hides it, puts it back at -54 dp and restores alpha 1, so the next showing starts from the
     * same place. Nothing is shown when the response has no tip text.
     */
    private void showTips() {
        if (focusBean.tips != null && !TextUtils.isEmpty(focusBean.tips.info)) {
            toastView.setVisibility(View.VISIBLE);
            toastView.setText(focusBean.tips.info);
            toastView.animate().translationY(0)
                    .setDuration(300).setInterpolator(new OvershootInterpolator())
                    .setStartDelay(900).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    toastView.animate()
                            .alpha(0)
                            .setDuration(200)
                            .setStartDelay(600)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    toastView.setVisibility(View.GONE);
                                    toastView.setTranslationY(-DensityUtils2.dpToPx(54));
                                    toastView.setAlpha(1);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            }).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();

        }
    }

    private void loadMore() {
        // meta.page is the last page loaded and meta.pages the total. On 3 of 3 the end footer is
        // shown and nothing is requested; otherwise page + 1 is sent, so page 2 requests "3".
        if (focusBean.meta.page >= focusBean.meta.pages) {
            listAdapter.setFooterText("已经到底了");
        } else {
            // Set before the request and cleared on completion or error, so onScrolled cannot
            // start a second request for the same page.
            loadingMore = true;

            listAdapter.resetFooter();
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("tid", subscribedIds);
                }
            };
            String uid = UserUtils.getAuthInfo().getUser().uid;
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }
            params.put("page", (focusBean.meta.page + 1) + "");
            GetApiUseCase.post(ApiUrls.focusUrl(), params, MainListFocusBean.class).subscribe(
                    new Subscriber() {
                        @Override
                        public void onNext(Object data) {
                            appendFocusData((MainListFocusBean) data);
                        }

                        @Override
                        public void onCompleted() {
                            loadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingMore = false;
                            listAdapter.setFooterText("加载失败，请稍后重试");
                        }

                        public void appendFocusData(MainListFocusBean data) {
                            // focusBean is replaced by this page's response so its meta drives the
                            // next loadMore. Only its list is appended to the adapter, so
                            // focusBean.list afterwards holds just the latest page.
                            FocusListFragment.this.focusBean = data;
                            listAdapter.addCards(focusBean.list);
                        }
                    });

        }
    }

    @Override
    public void activateNewCurrentItem(ListItem currentItem, View itemView, int position) {
        // The position is recorded even when the fragment is paused; in that case activation waits
        // for resumeTiming through pendingActivate.
        if (currentItem != null) {
            activePosition = position;
            if (resumed)
                currentItem.setActive(itemView, position);
            else
                pendingActivate = true;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem currentItem, View itemView, int position) {
        if (currentItem != null) {
            currentItem.deactivate(itemView, position);
        }
    }

    @Override
    public ListItem getListItem(int position) {
        // findViewByPosition returns null for a position that is not laid out; null survives the
        // cast, and the activate and deactivate callbacks ignore null items.
        return (ListItem) layoutManager.findViewByPosition(position);
    }

    @Override
    public int listItemSize() {
        return listAdapter.getItemCount();
    }

    /**
     * Joins the ids with commas and no trailing separator: [a, b, c] gives "a,b,c", and an empty
     * list gives "", which loadData treats as having no subscriptions.
     */
    private String getSubscribedIds() {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> subscribedIds = TopicSubscribeManager.getInstance().loadSubscribedIds();
        for (int i = 0; i < subscribedIds.size(); i++) {
            stringBuilder.append(subscribedIds.get(i));
            if (i < subscribedIds.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void lazyLoad() {
        // Acts only once the views exist and refreshLayout.g() returns false; the list is scrolled
        // to the top before refreshLayout.h() is called.
        if (recyclerView != null && refreshLayout != null && !refreshLayout.g()) {
            recyclerView.scrollToPosition(0);
            refreshLayout.h();
        }
    }

    @Override
    public void onParentEvent(int event) {
        switch (event) {
            // Parent event 0 performs a full reload with the loading state; every other event is
            // ignored.
            case 0:
                loadData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void resumeTiming() {
        super.resumeTiming();
        // resumed is set first, so an activation that arrives afterwards applies directly instead
        // of being deferred.
        resumed = true;
        // Subscriptions may have changed on another screen while this one was hidden. A changed id
        // string triggers a full reload. Otherwise the remembered card is told it is visible
        // again, fully activated if activation was deferred or just notified with onEnterList.
        if (!firstLoad) {
            TopicSubscribeManager.getInstance().refreshAll();
            String ids = getSubscribedIds();
            if (!subscribedIds.equals(ids)) {
                subscribedIds = ids;
                loadData(true);
            } else {
                if (layoutManager != null && focusBean != null && activePosition >= 0) {
                    View view = layoutManager.findViewByPosition(activePosition);
                    if (view != null && view instanceof MainListBaseCardView) {
                        if (pendingActivate) {
                            ((MainListBaseCardView) view).setActive(view, activePosition);
                        } else {
                            ((MainListBaseCardView) view).onEnterList();
                        }
                    }
                    pendingActivate = false;
                }
            }
        }
    }

    @Override
    public void pauseTiming() {
        super.pauseTiming();
        // Clearing resumed defers any activation that arrives while paused, and the active card is
        // told it left the list.
        resumed = false;
        if (layoutManager != null && focusBean != null && activePosition >= 0) {
            View view = layoutManager.findViewByPosition(activePosition);
            if (view != null && view instanceof MainListBaseCardView) {
                ((MainListBaseCardView) view).onLeaveList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The active card gets onCardHidden, and the listener is removed because the dispatcher
        // would otherwise keep referencing this fragment through it.
        if (layoutManager != null && focusBean != null && activePosition >= 0) {
            View view = layoutManager.findViewByPosition(activePosition);
            if (view != null && view instanceof MainListBaseCardView) {
                ((MainListBaseCardView) view).onCardHidden();
            }
        }
        EventDispatcher.getInstance().removeListener(eventListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Keeps cards in step with changes made elsewhere. Cards are matched by id or author uid, the
     * instance that raised the event is skipped because it already holds the new value, and each
     * branch refreshes the whole adapter after copying.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int type, Object... params) {
            switch (type) {
                // Type 0 copies the vote data into every other card with the same id.
                case 0:
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) params[0];
                        if (listAdapter != null && listAdapter.getDataSize() > 0) {
                            List<MainListCardBean> cards = listAdapter.getCards();
                            for (int i = 0; i < cards.size(); i++) {
                                MainListCardBean card = cards.get(i);
                                if (card != cardBean) {
                                    if (card.id != null && card.id.equals(cardBean.id)) {
                                        card.content.votes = cardBean.content.votes;
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Type 1 updates follow state from three payload kinds: a MainListCardBean matched
                // by card id, a MinePOJO matched by author uid against user.user.uid, or a
                // MessageCardBean matched by author uid against user.id.
                case 1:
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) params[0];
                        if (listAdapter != null && listAdapter.getDataSize() > 0) {
                            List<MainListCardBean> cards = listAdapter.getCards();
                            for (int i = 0; i < cards.size(); i++) {
                                MainListCardBean card = cards.get(i);
                                if (card != cardBean) {
                                    if (card.id != null && card.id.equals(cardBean.id)) {
                                        card.isFollow = cardBean.isFollow;
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    if (params != null && params.length > 0 && params[0] instanceof MinePOJO) {
                        MinePOJO minePOJO = (MinePOJO) params[0];
                        if (listAdapter != null && listAdapter.getDataSize() > 0) {
                            List<MainListCardBean> cards = listAdapter.getCards();
                            for (int i = 0; i < cards.size(); i++) {
                                MainListCardBean card = cards.get(i);
                                if (card.user != null && card.user.uid != null) {
                                    if (minePOJO.user != null && minePOJO.user.user != null && card.user.uid.equals(minePOJO.user.user.uid)) {
                                        card.isFollow = minePOJO.user.user.isFollow;
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    if (params != null && params.length > 0 && params[0] instanceof MessageCardBean) {
                        MessageCardBean messageCardBean = (MessageCardBean) params[0];
                        if (listAdapter != null && listAdapter.getDataSize() > 0) {
                            List<MainListCardBean> cards = listAdapter.getCards();
                            for (int i = 0; i < cards.size(); i++) {
                                MainListCardBean card = cards.get(i);
                                if (card.user != null && card.user.uid != null) {
                                    if (messageCardBean.user != null && messageCardBean.user.id != null && card.user.uid.equals(messageCardBean.user.id)) {
                                        card.isFollow = messageCardBean.user.isFollow;
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Type 2 copies the like flag, and the like count when both cards carry counts.
                case 2:
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean cardBean = (MainListCardBean) params[0];
                        if (listAdapter != null && listAdapter.getDataSize() > 0) {
                            List<MainListCardBean> cards = listAdapter.getCards();
                            for (int i = 0; i < cards.size(); i++) {
                                MainListCardBean card = cards.get(i);
                                if (card != cardBean) {
                                    if (card.id != null && card.id.equals(cardBean.id)) {
                                        card.isLike = cardBean.isLike;
                                        if (card.count != null && cardBean.count != null) {
                                            card.count.like = cardBean.count.like;
                                        }
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 4:
                    // Type 4 expects exactly a card id and a count. The int cast unboxes an
                    // Integer, so a payload of another type throws ClassCastException and a null
                    // count throws NullPointerException.
                    if (params != null && params.length == 2) {
                        String cardId = (String) params[0];
                        int count = (int) params[1];
                        updateCommentCount(cardId, count);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the count on every card with this id, since duplicates can appear across pages; the
     * adapter is refreshed even when nothing matched.
     */
    public void updateCommentCount(String cardId, int count) {
        List<MainListCardBean> cards = listAdapter.getCards();
        if (cards != null) {
            for (MainListCardBean card : cards) {
                if (card.id != null && cardId != null && card.id.equals(cardId) && card.count != null) {
                    card.count.comment = count;
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    {
        // Runs at construction, after the superclass constructor, so message and the tracking
        // strings (page name, event id, channel in that order) are set before any lifecycle
        // callback.
        message = "关注";
        setTrackingInfo("HomePage_Browse_PPC_YZY", "HomePage_StayTime_PPC_YZY", "Attention");
    }
}
