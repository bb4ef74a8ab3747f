/*
 * Shows one topic's cards as a paged list loaded from the topic-detail endpoint, and keeps those
 * cards in step with changes made elsewhere in the app. Every request sends tid, adds uid when the
 * current user has one, and adds sort and type when a flag was given. loadData runs from
 * onCreateView and from the retry click, and refresh runs when called from outside; both replace
 * the list. loadMore appends the next page when scrolling nears the end. The requests share
 * siteBean, the current listing, and the loadingMore flag. Scroll events drive a
 * ListActiveItemCalculator, whose callbacks record the active position that pause, resume and
 * destroy pass on to the active card view.
 */
package com.nornedex.infomation.infolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.LoadingLayout2;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.adapter.CardListAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteBean;
import com.nornedex.infomation.infolist.fragment.DurationTrackingFragment;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the calculator's Listener so it can activate and deactivate cards, and
 * ListItemProvider so the same calculator can look cards up by adapter position.
 */
public class SingleTopicHotFragment extends DurationTrackingFragment implements ListActiveItemCalculator.Listener<ListItem>, ListItemProvider {
    View rootView;
    private RequestManager glideManager;
    private RecyclerView recyclerView;
    private LoadingLayout2 loadingLayout;
    private SingleSiteBean siteBean;
    private CardListAdapter adapter;

    /**
     * Latest state from onScrollStateChanged, handed to the calculator on every onScrolled call.
     */
    private int scrollState;

    /**
     * When non-empty, every request carries sort set to this value plus type=interact.
     * TextUtils.isEmpty also covers the null that getString returns for a missing key.
     */
    private String flagRequest = "";

    private String topicId;

    private String topicName;

    private ListActiveItemCalculator presenter;

    /**
     * -1 means no card has been activated yet. Only activateNewCurrentItem changes it, so it keeps
     * the last activated position after deactivation.
     */
    private int activeItemPosition = -1;

    /**
     * True from the start of a page request until its onCompleted or onError. onScrolled checks
     * it, so only one page request runs at a time.
     */
    private boolean loadingMore;


    private AppPreferences statsManager;

    /**
     * Shared by the scroll listener, getListItem and the lifecycle methods to map adapter
     * positions to attached views.
     */
    private LinearLayoutManager layoutManager;


    /**
     * Stores the three values in the fragment arguments under the keys that onCreate reads back.
     * Arguments survive fragment recreation, unlike constructor fields.
     */
    public static SingleTopicHotFragment newInstance(String flag, String topicId, String topicName) {
        SingleTopicHotFragment fragment = new SingleTopicHotFragment();
        Bundle args = new Bundle();
        args.putString("topicId", topicId);
        args.putString("topicName", topicName);
        args.putString("flagRequest", flag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide requests made through this manager follow the fragment lifecycle. It is handed to
        // the adapter for loading card images.
        glideManager = Glide.with(this);
        statsManager = AppPreferences.getDefaultInstance();
        // With no arguments, topicId and topicName stay null and flagRequest keeps its empty
        // default.
        if (getArguments() != null) {
            topicId = getArguments().getString("topicId");
            topicName = getArguments().getString("topicName");
            flagRequest = getArguments().getString("flagRequest");
        }
        statsManager = AppPreferences.getDefaultInstance();

        // Gives the duration-tracking base class two event names and the topic name as their
        // label.
        setTrackingInfo("SingleTheme_Browse_PPC_YZY", "SingleTheme_StayTime_PPC_YZY", topicName);

        // Registered before any view exists and removed in onDestroy. The handlers therefore check
        // adapter for null before touching it.
        EventDispatcher.getInstance().addListener(eventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.single_topic_hot_fragment, container, false);
        // Must come before loadData, which reads recyclerView, adapter and loadingLayout.
        initViews();

        loadData();
        return rootView;
    }


    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mainView);
        eventListener.tag = "" + recyclerView.hashCode();
        loadingLayout = (LoadingLayout2) rootView.findViewById(R.id.mLoadingLayout);
        // Leaves a 10dp bottom padding on the loading layout and pins its content to the top.
        loadingLayout.setPadding(0, 0, 0, DensityUtils2.dpToPx(10f));
        loadingLayout.setGravity(Gravity.TOP);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardListAdapter(getActivity(), glideManager, 1);
        recyclerView.setAdapter(adapter);

        // Adds a 10dp gap below every item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DensityUtils2.dpToPx(10.0F));
            }
        });

        // This fragment is both the calculator's listener and its item provider. The layout info
        // lets it measure visible rows.
        presenter = new ListActiveItemCalculator(this, this, new LinearListLayoutInfo(layoutManager, recyclerView));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // The active card is chosen only after scrolling stops and only when the adapter
                // has items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    presenter.onScrollIdle();
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll turns tracking on in the base class.
                setTrackingEnabled(true);

                presenter.onScrollStateChanged(scrollState);


                // Fires on downward or zero vertical movement once the last visible row is within
                // three of the end. With 20 items, last visible position 17 gives 17 >= 17, so the
                // next page is requested. The loadingMore check stops repeat triggers while a
                // request is open.
                if (!loadingMore && dy >= 0) {
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 3) {
                        loadMore();
                    }
                }
            }
        });
        // Keeps up to four off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(4);

        // The retry action in the loading layout runs a full loadData again.
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * Sends the same first-page request as loadData but leaves the loading layout alone. On
     * success it replaces the list, scrolls to the top, raises the load counter and updates the
     * host activity. On failure it only reports the failed status to the host.
     */
    public void refresh() {
        MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", "Theme", "1");

        // tid is always sent, even when null; uid and the sort/type pair are added only when
        // present.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("tid", topicId);
        }};

        String uid = UserUtils.getAuthInfo().getUser().uid;
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        if (!TextUtils.isEmpty(flagRequest)) {
            params.put("sort", flagRequest);
            params.put("type", "interact");
        }

        GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Only a host of type InteractiveTopicActivity is told the refresh failed.
                        // The list keeps its current items.
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshStatus(false);

                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((SingleSiteBean) o);
                    }

                    public void onResult(SingleSiteBean updateBean) {
                        // Replacing siteBean makes any page request still running drop its result,
                        // because loadMore compares against the listing it started from.
                        siteBean = updateBean;
                        adapter.setTopicIcon(updateBean.topic.icon.url);
                        adapter.replaceItemsWithOperate(siteBean.content.list, siteBean.cardWithFlow);
                        adapter.setFooterVisible(true);
                        // An empty first page gets a fixed message in the footer, which was made
                        // visible just before.
                        if (siteBean.content.list.size() == 0) {
                            adapter.setFooterMessage("\u6682\u65f6\u6ca1\u6709\u5185\u5bb9\uff0c\u5c0f\u7f16\u6b63\u5728\u52aa\u529b");
                        }
                        // Counts each successful refresh in the preferences store. loadData's
                        // success path does not raise this counter.
                        statsManager.setSingleThemeNewsLoadCount(statsManager.getSingleThemeNewsLoadCount() + 1);
                        // Posted so the scroll runs after the replaced items are laid out. The
                        // null check guards a posted run after teardown.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                        // Passes the new listing to the host's header, then reports success.
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshHead(siteBean);
                        }
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshStatus(true);
                        }
                    }
                });

    }


    /**
     * 加载数据
     */
    private void loadData() {

        // Builds the same parameters as refresh: tid always, uid when non-empty, sort and type
        // when a flag is set.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("tid", topicId);
        }};

        String uid = UserUtils.getAuthInfo().getUser().uid;
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        if (!TextUtils.isEmpty(flagRequest)) {
            params.put("sort", flagRequest);
            params.put("type", "interact");
        }
        // The list stays hidden until a successful response that contains items.
        recyclerView.setVisibility(View.GONE);

        // The loading indicator appears only when the adapter holds no data. Otherwise the loading
        // layout is hidden.
        if (adapter.getDataSize() <= 0) {
            loadingLayout.showLayout();
            loadingLayout.setLoading("\u52aa\u529b\u52a0\u8f7d\u4e2d...");
        } else {
            loadingLayout.hideLayout();
        }

        GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // With nothing loaded yet, the layout shows an error with the retry
                        // action, whose click runs loadData again. With data already present, the
                        // layout is hidden.
                        if (adapter.getDataSize() <= 0) {
                            loadingLayout.showLayout();
                            loadingLayout.setRefresh("Oops! \u7f51\u7edc\u597d\u50cf\u6709\u95ee\u9898");
                        } else {
                            loadingLayout.hideLayout();
                        }
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshStatus(false);

                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((SingleSiteBean) o);
                    }

                    public void onResult(SingleSiteBean updateBean) {
                        siteBean = updateBean;
                        adapter.setTopicIcon(updateBean.topic.icon.url);
                        adapter.replaceItemsWithOperate(siteBean.content.list, siteBean.cardWithFlow);
                        adapter.setFooterVisible(true);
                        if (siteBean.content.list.size() == 0) {
                            adapter.setFooterMessage("\u6682\u65f6\u6ca1\u6709\u5185\u5bb9\uff0c\u5c0f\u7f16\u6b63\u5728\u52aa\u529b");
                        }
                        // Checked after the replacement: still no data shows the empty message
                        // with retry, otherwise the list is shown and scrolled to the top.
                        if (adapter.getDataSize() <= 0) {
                            loadingLayout.showLayout();
                            loadingLayout.setRefresh("\u6682\u65f6\u6ca1\u6709\u5185\u5bb9\uff0c\u5c0f\u7f16\u6b63\u5728\u52aa\u529b");
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            loadingLayout.hideLayout();
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (recyclerView != null) {
                                        recyclerView.scrollToPosition(0);
                                    }
                                }
                            });

                        }
                        // The host header and status are updated whether or not the page had
                        // items.
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshHead(siteBean);

                        }
                        if (getActivity() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getActivity()).refreshStatus(true);
                        }
                    }
                });


    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // Relies on siteBean from an earlier successful load. When the current page has reached
        // the page count (page 3 of 3), no request is made. The footer then shows the topic's
        // ctime if it has one, else a fixed end message. With page 2 of 3, page=3 is requested.
        if (siteBean.content.meta.page >= siteBean.content.meta.pages) {
            if (!TextUtils.isEmpty(siteBean.topic.ctime)) {
                adapter.setFooterMessage(siteBean.topic.ctime);
            } else {
                adapter.setFooterMessage("\u5df2\u7ecf\u5230\u5e95\u4e86");
            }
        } else {
            // The flag is set and the footer shows loading before the request starts, so the next
            // onScrolled does not start a second request.
            loadingMore = true;
            adapter.showFooterLoading();
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("tid", topicId);
                put("page", (siteBean.content.meta.page + 1) + "");
            }};

            String uid = UserUtils.getAuthInfo().getUser().uid;
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }

            if (!TextUtils.isEmpty(flagRequest)) {
                params.put("sort", flagRequest);
                params.put("type", "interact");
            }
            // Remembers which listing this page continues, for the identity check when the result
            // arrives.
            final SingleSiteBean requestBean = siteBean;
            GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class)
                    .subscribe(new ResultSubscriber() {
                        @Override
                        public void onCompleted() {
                            // Clears the flag after a normal finish so the next scroll near the
                            // end can load again.
                            loadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            loadingMore = false;
                            // The error replaces the footer text. Because the flag is cleared, a
                            // later scroll retries the same page number.
                            adapter.setFooterMessage(getErrorMessage(e));
                        }

                        @Override
                        public void onNext(Object o) {
                            onResult((SingleSiteBean) o);
                        }

                        public void onResult(SingleSiteBean updateBean) {
                            // A page requested for an earlier listing is dropped once the list has been reloaded.
                            if (requestBean != siteBean) {
                                return;
                            }
                            // Both the stored list and meta are advanced, so the next loadMore
                            // computes page + 1 from the page just received. The adapter receives
                            // only the new items.
                            siteBean.content.list.addAll(updateBean.content.list);
                            siteBean.content.meta = updateBean.content.meta;
                            adapter.appendItems(updateBean.content.list);
                            // Every appended page also raises the shared load counter.
                            statsManager.setSingleThemeNewsLoadCount(statsManager.getSingleThemeNewsLoadCount() + 1);

                        }
                    });

        }
    }

    /**
     * Patches card objects already in the adapter when the dispatcher reports a change made
     * elsewhere, then redraws the whole list. Each case acts only on the payload type it checks
     * for.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int eventType, Object... args) {
            switch (eventType) {
                // Expects exactly two arguments, an id and a count. The Integer cast is unboxed
                // for updateCommentCount.
                case 4:
                    if (args != null && args.length == 2) {
                        updateCommentCount((String) args[0], (Integer) args[1]);
                    }
                    break;
                case 0:
                    // Copies the vote data onto every other card object with the same id. The
                    // sender's own instance is skipped, since copying onto itself changes nothing.
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean temp = (MainListCardBean) args[0];
                        if (adapter != null && adapter.getDataSize() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object object = items.get(i);
                                if (object instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) object;
                                    if (item != temp && item.id != null && item.id.equals(temp.id)) {
                                        item.content.votes = temp.content.votes;
                                    }
                                }
                            }

                            // Redraws once after the loop rather than per match. This happens only
                            // when the adapter holds data.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:

                    // Case 1 checks three payload types in turn. A card matches by card id. A
                    // MinePOJO matches cards whose author uid equals pojo.user.user.uid. A
                    // MessageCardBean matches on temp.user.id. In each branch only isFollow is
                    // copied.
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean temp = (MainListCardBean) args[0];
                        if (adapter != null && adapter.getDataSize() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object object = items.get(i);
                                if (object instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) object;
                                    if (item != temp && item.id != null && item.id.equals(temp.id)) {
                                        item.isFollow = temp.isFollow;
                                    }
                                }

                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (args != null && args.length > 0 && args[0] instanceof MinePOJO) {
                        MinePOJO pojo = (MinePOJO) args[0];
                        if (adapter != null && adapter.getDataSize() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object object = items.get(i);
                                if (object instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) object;
                                    // Every link in both uid chains is null-checked, so cards
                                    // without an author are skipped.
                                    if (item.user != null && item.user.uid != null && pojo.user != null && pojo.user.user != null && item.user.uid.equals(pojo.user.user.uid)) {
                                        item.isFollow = pojo.user.user.isFollow;
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (args != null && args.length > 0 && args[0] instanceof MessageCardBean) {
                        MessageCardBean temp = (MessageCardBean) args[0];

                        if (adapter != null && adapter.getDataSize() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object object = items.get(i);
                                if (object instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) object;
                                    if (item.user != null && item.user.uid != null && temp.user != null && temp.user.id != null && item.user.uid.equals(temp.user.id)) {
                                        item.isFollow = temp.user.isFollow;
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();

                        }
                    }
                    break;
                case 2:
                    // Copies the like flag for cards with the same id. The like count is copied
                    // only when both count objects exist.
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean temp = (MainListCardBean) args[0];
                        if (adapter != null && adapter.getDataSize() > 0) {
                            List<Object> items = adapter.items;
                            for (int i = 0; i < items.size(); i++) {
                                Object object = items.get(i);
                                if (object instanceof MainListCardBean) {
                                    MainListCardBean item = (MainListCardBean) object;
                                    if (item != temp && item.id != null && item.id.equals(temp.id)) {
                                        item.isLike = temp.isLike;
                                        if (item.count != null && temp.count != null) {
                                            item.count.like = temp.count.like;
                                        }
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

    /**
     * Passes broadcasts with the action "action_refresh_like_status" on to the fragment held in
     * its field. Any other action is ignored.
     */
    public class LikeRefreshReceiver extends BroadcastReceiver {
        SingleTopicHotFragment fragment;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("action_refresh_like_status")) {
                fragment.updateLikeStatus(intent);
            }
        }
    }

    /**
     * Reads the card id, like flag (default false) and like count (default 0) from the intent.
     * Only the first matching card is updated and redrawn, and nothing is redrawn if none match.
     * The id extra must be non-null, and the matched card's count must exist.
     */
    private void updateLikeStatus(Intent intent) {
        String id = intent.getStringExtra("id");
        boolean isLike = intent.getBooleanExtra("isLike", false);
        int likeNum = intent.getIntExtra("likeNum", 0);
        if (adapter != null) {
            List<Object> mAdapterData = adapter.getItems();
            if (mAdapterData != null) {
                for (int i = 0; i < mAdapterData.size(); i++) {
                    Object object = mAdapterData.get(i);
                    if (object instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) object;
                        if (id.equals(mainListCardBean.id)) {
                            mainListCardBean.isLike = isLike;
                            mainListCardBean.count.like = likeNum;
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }

            }
        }
    }


    /**
     * Unlike updateLikeStatus, updates every card with the id and a non-null count. The list is
     * redrawn whenever the adapter exists, even if nothing matched.
     */
    public void updateCommentCount(String id, int count) {
        if (adapter != null) {
            List<Object> mAdapterData = adapter.getItems();
            if (mAdapterData != null) {
                for (int i = 0; i < mAdapterData.size(); i++) {
                    Object object = mAdapterData.get(i);
                    if (object instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) object;
                        if (mainListCardBean.id != null && id != null && mainListCardBean.id.equals(id) && mainListCardBean.count != null) {
                            mainListCardBean.count.comment = count;
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only an ApiException with code 403 or 204 shows the server's own message. Any other error,
     * including null, gets one fixed text.
     */
    private String getErrorMessage(Throwable e) {
        if (e != null && e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            int code = apiException.getCode();
            if (code == 403 || code == 204) {
                return e.getMessage();
            }
        }

        return "\u7f51\u7edc\u51fa\u95ee\u9898\u5566/(\u3112o\u3112)/~~";
    }


    @Override
    public ListItem getListItem(int i) {
        // Returns the attached view at that position cast to ListItem, or null when
        // findViewByPosition finds no view there.
        return (ListItem) layoutManager.findViewByPosition(i);
    }

    @Override
    public int listItemSize() {
        // Gives the calculator the full adapter count as the bound for position lookups.
        return adapter.getItemCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the active card only if a listing has loaded, a position was activated and that
        // view is still attached as a SingleSiteBaseCardView.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null) {
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the same active card under the same conditions.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null) {
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).onResume();
            }
        }
    }

    @Override
    public void activateNewCurrentItem(ListItem item, View itemView, int itemPosition) {
        // Records the position only when an item was actually activated, so the lifecycle methods
        // can find it.
        if (item != null) {
            item.setActive(itemView, itemPosition);
            activeItemPosition = itemPosition;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem item, View itemView, int itemPosition) {
        // Leaves activeItemPosition unchanged.
        if (item != null) {
            item.deactivate(itemView, itemPosition);
        }
    }

    @Override
    public void onDestroy() {
        // Marks the active card hidden, then unregisters the event listener before the base class
        // finishes destruction.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null) {
            if (view instanceof SingleSiteBaseCardView) {
                ((SingleSiteBaseCardView) view).markHidden();
            }
        }
        EventDispatcher.getInstance().removeListener(eventListener);
        super.onDestroy();
    }
}
