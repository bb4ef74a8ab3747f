/*
 * Shows the signed-in user's liked content as a paged card list. Page 1 comes from
 * CommunityApi.getLikedContent, and further pages load as the user scrolls near the end. The cards
 * field mirrors what the adapter was given, so the page bookkeeping, the item count reported to
 * ListActiveItemCalculator and the like-status broadcast all work on the same list. The calculator
 * picks one active card while scrolling; the activity records its position and forwards pause,
 * resume and destroy to that card's view. Like, follow and vote changes from other screens arrive
 * by broadcast or through EventDispatcher and are copied onto matching cards before the list is
 * redrawn.
 */
package com.nornedex.infomation.user.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.infolist.adapter.CardListAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteContentBean;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的喜欢
 */
public class UserLikedActivity extends BaseActivity implements ListActiveItemCalculator.Listener<ListItem>, ListItemProvider {
    private RecyclerView recyclerView;
    StatusBarCoordinatorLayout coordinatorLayout;
    private TitleBar titleBar;
    protected SwipeBackLayout swipeBackLayout;
    private CardListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private UserAuthInfo authInfo;
    private LinearLayout noDataView;
    /**
     * True while a next-page request is in flight, so onScrolled does not start a second one;
     * cleared on completion or error.
     */
    private boolean isLoadingMore;
    RequestManager glideManager;
    private ListActiveItemCalculator cardController;
    /**
     * Last state reported by onScrollStateChanged, replayed to the calculator on each scroll step.
     */
    private int scrollState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide requests are tied to this activity and shared with the adapter.
        glideManager = Glide.with(this);
        /*设置沉浸式状态栏*/
        StatusBarUtils.setStatusBarDarkMode(this,true);
        setContentView(R.layout.user_liked_activity);
        authInfo = UserUtils.getAuthInfo();
        initViews();
        initList();
        loadFirstPage();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_like_status");
        registerReceiver(likeStatusReceiver, filter);

        MxStatisticsAgent.onEvent("MyLike_Enter_PPC_YZY");

        // Registered here and removed in onDestroy; its tag was set in initViews from the
        // RecyclerView's hash code.
        EventDispatcher.getInstance().addListener(eventListener);
    }


    /**
     * 接收点赞状态刷新广播
     */
    private BroadcastReceiver likeStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Updates only the first card whose id matches, then resubmits the whole cards list to
            // the adapter; an unmatched id changes nothing. The "id" extra must be present, since
            // equals is called on it.
            if ("action_refresh_like_status".equals(action)) {
                String id = intent.getStringExtra("id");
                boolean isLike = intent.getBooleanExtra("isLike",false);
                int likeNum = intent.getIntExtra("likeNum",0);

                for(MainListCardBean card : cards){
                    if(id.equals(card.id)){
                        card.isLike = isLike;
                        card.count.like = likeNum;
                        adapter.replaceItems(cards);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent changes; the list is not reloaded for a new intent.
        setIntent(intent);
    }

    private void initViews() {
        coordinatorLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);

        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);

        noDataView = (LinearLayout) findViewById(R.id.follow_no_data);

        bindErrorView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));

        recyclerView = (RecyclerView) findViewById(R.id.user_liked_container);
        eventListener.tag = recyclerView.hashCode()+"";
        bindContentView(recyclerView,this);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every card gets a 4dp gap below it and no other offset.
                outRect.set(0, 0, 0, DensityUtils2.dpToPx(4.0F));
            }
        });
        titleBar = (TitleBar) findViewById(R.id.user_liked_title_bar);
        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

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

    private void initList() {
        adapter = new CardListAdapter(this,glideManager,2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);


        // The activity serves both as the listener that activates cards and as the provider of
        // item views and the item count; layout info comes from the same manager and RecyclerView.
        cardController = new ListActiveItemCalculator(this,this, new LinearListLayoutInfo(layoutManager,recyclerView));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The calculator is fed the last recorded scroll state on every scroll step, not
                // only when the state changes.
                cardController.onScrollStateChanged(scrollState);
                // Downward scrolls, and a dy of 0, which RecyclerView also reports after a layout
                // pass, check whether the last visible row is within two of the end. Example: with
                // 20 items, seeing position 18 or 19 requests the next page.
                if (!isLoadingMore && dy >= 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem >= layoutManager.getItemCount() - 2) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // Card activation is settled when scrolling stops, and only if at least one item
                // exists.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    cardController.onScrollIdle();
                }
            }
        });
        // Keeps up to 4 off-screen item views that can be reused without the adapter rebinding
        // them.
        recyclerView.setItemViewCacheSize(4);
    }


    private void loadFirstPage(){
        // Always requests page 1 for the signed-in user; onParentEvent calls this again to reload.
        CommunityApi.getLikedContent(authInfo.user.uid,1).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                SingleSiteContentBean value = (SingleSiteContentBean) o;
                // Only the first page decides the empty-state view; later pages never show or hide
                // it.
                if(value == null || value.list == null || value.list.size() == 0){
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                applyContent(value);


            }

            @Override
            public void onCompleted() {
                // Completion and errors are reported to BaseActivity's onEvent, errors together
                // with their throwable.
                UserLikedActivity.this.onEvent(1);

            }

            @Override
            public void onError(Throwable throwable) {
                UserLikedActivity.this.onEvent(2,throwable);
            }
        });
    }


    private ArrayList<MainListCardBean> cards = new ArrayList<>();
    private int nextPage = 1;
    private int totalPages = 1;
    /**
     * Page bookkeeping comes from the response meta. Example: page 1 of 3 gives nextPage 2 and
     * totalPages 3. cards is cleared first so it matches the replaced adapter contents.
     */
    private void applyContent(SingleSiteContentBean content){
        this.nextPage = content.meta.page + 1;
        this.totalPages = content.meta.pages;
        cards.clear();
        cards.addAll(content.list);
        adapter.replaceItems(content.list);
    }

    private void loadNextPage(){
        // Stops once the last page has loaded: after page 3 of 3, nextPage is 4 and nothing is
        // requested.
        if(nextPage > totalPages){
            return;
        }
        // Set before subscribing, so further scroll events are ignored until this request
        // finishes.
        isLoadingMore = true;
        CommunityApi.getLikedContent(authInfo.user.uid,nextPage).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                applyMoreContent((SingleSiteContentBean) o);
            }

            @Override
            public void onCompleted() {
                isLoadingMore = false;
            }

            @Override
            public void onError(Throwable throwable) {
                isLoadingMore = false;
            }
        });
    }


    private void applyMoreContent(SingleSiteContentBean content){
        // Appends to both cards and the adapter, so positions in the two stay aligned.
        this.nextPage = content.meta.page + 1;
        this.totalPages = content.meta.pages;
        cards.addAll(content.list);
        adapter.appendItems(content.list);
    }

    /**
     * -1 means no card has been activated yet; the checks of at least 0 in the lifecycle methods
     * then skip forwarding.
     */
    private int activeItemPosition = -1;



    @Override
    public void activateNewCurrentItem(ListItem item, View view, int index) {
        // The position is recorded only when a card is actually activated. Deactivation leaves it
        // unchanged, so it names the most recently activated card.
        if (item != null) {
            item.setActive(view, index);
            activeItemPosition = index;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem item, View view, int index) {
        if (item != null) {
            item.deactivate(view, index);
        }
    }

    @Override
    public ListItem getListItem(int index) {
        // Returns the laid-out view at that position cast to ListItem, or null when the position
        // currently has no view.
        return (ListItem) layoutManager.findViewByPosition(index);
    }

    @Override
    public int listItemSize() {
        // Counts the mirrored cards list, which matches the adapter as long as both are updated
        // together.
        return cards.size();
    }





    @Override
    public void onParentEvent(int event) {
        // Any parent event, whatever its value, reloads the first page.
        loadFirstPage();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an active view of type SingleSiteBaseCardView is paused; other views, or an active
        // position with no laid-out view, are left alone.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (activeItemPosition >= 0 && view != null && view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (activeItemPosition >= 0 && view != null && view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The active card is marked hidden, then the EventDispatcher listener and the broadcast
        // receiver are removed, all before super.onDestroy.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (activeItemPosition >= 0 && view != null && view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).markHidden();
        }
        EventDispatcher.getInstance().removeListener(eventListener);
        unregisterReceiver(likeStatusReceiver);
        super.onDestroy();
    }


    /**
     * Copies changes made on other screens onto cards with the same identity: action 0 copies vote
     * data, 1 copies follow state, and 2 copies like state and count. The reference check skips
     * the instance that was passed in. An empty or missing adapter makes the whole call return
     * early.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener(){

        @Override
        public void onEvent(int action, Object... params) {

            switch (action){
                case 0:
                    // Matches by card id and copies content.votes; list entries that are not cards
                    // are ignored.
                    if(params!= null && params.length > 0 && params[0] instanceof MainListCardBean){
                        MainListCardBean bean = (MainListCardBean) params[0];
                        if(adapter == null || adapter.getDataSize() <= 0){
                            return;
                        }
                        List list = adapter.items;
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            if(obj instanceof MainListCardBean){
                                MainListCardBean card = (MainListCardBean) obj;
                                if((card!=bean)&&card.id!= null && card.id.equals(bean.id)){
                                    card.content.votes = bean.content.votes;
                                }
                            }
                        }

                        // Redraws the whole list once, after every matching card has been updated.
                        adapter.notifyDataSetChanged();
                    }


                    break;
                case 1:
                     // The follow payload may be one of three types, each matched differently;
                     // because params[0] has a single type, at most one of these blocks runs.
                     if(params!= null && params.length > 0 && params[0] instanceof MainListCardBean){
                        MainListCardBean bean = (MainListCardBean) params[0];
                         if(adapter == null || adapter.getDataSize() <= 0){
                             return;
                         }
                        List list = adapter.items;
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            if(obj instanceof MainListCardBean){
                                MainListCardBean card = (MainListCardBean) obj;
                                if(card != bean && card.id != null && card.id.equals(bean.id)){
                                    card.isFollow = bean.isFollow;
                                }
                            }

                        }

                         adapter.notifyDataSetChanged();
                     }

                    // A MinePOJO is matched by its nested user's uid against each card author's
                    // uid, so every card by that author receives the new follow state.
                    if(params!= null && params.length > 0 && params[0] instanceof MinePOJO){
                        MinePOJO bean = (MinePOJO) params[0];
                        if(adapter == null || adapter.getDataSize()<= 0){
                            return;
                        }
                        List list = adapter.items;

                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            if(obj instanceof MainListCardBean){
                                MainListCardBean card = (MainListCardBean) obj;
                                if(card.user != null && card.user.uid != null && bean.user != null && bean.user.user != null && card.user.uid.equals(bean.user.user.uid)   ){
                                    card.isFollow = bean.user.user.isFollow;
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                    }
                    // A MessageCardBean is matched by its user's id against each card author's
                    // uid.
                    if(params!= null && params.length > 0 && params[0] instanceof MessageCardBean){
                        MessageCardBean bean = (MessageCardBean) params[0];
                        if(adapter == null || adapter.getDataSize() <= 0){
                            return;
                        }
                        List list = adapter.items;
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            if(obj instanceof MainListCardBean){
                                MainListCardBean card = (MainListCardBean) obj;
                                if( card.user != null && card.user.uid != null && bean.user !=null && bean.user.id != null && card.user.uid.equals(bean.user.id) ){
                                    card.isFollow = bean.user.isFollow;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:

                    if(params!= null && params.length > 0 && params[0] instanceof MainListCardBean){
                        MainListCardBean bean = (MainListCardBean) params[0];
                        if(adapter == null || adapter.getDataSize() <= 0){
                            return;
                        }
                        List list = adapter.items;
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            if(obj instanceof MainListCardBean) {
                                MainListCardBean card = (MainListCardBean) obj;
                                // The like flag is copied whenever the ids match; the like count
                                // is copied only when both count objects exist.
                                if (card != bean && card.id != null && card.id.equals(bean.id) ) {
                                    card.isLike = bean.isLike;
                                    if (card.count != null && bean.count != null) {
                                        card.count.like = bean.count.like;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };
}
