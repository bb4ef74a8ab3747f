/*
 * Shows one topic's page: a collapsing header with the topic's title, description, follower count
 * and images, above a paged RecyclerView of its cards. Shortly after creation, loadSiteData
 * fetches page one into siteBean, which then holds the growing card list and paging meta that
 * loadNextPage extends when scrolling nears the end. The follow buttons toggle the topic in
 * PushManager and broadcast a refresh, while a registered receiver patches like counts into
 * siteBean when a like-change broadcast arrives. An ActivationHelper fed by scroll events marks
 * one card active, and onPause and onResume pause or resume that card.
 */
package com.nornedex.infomation.infolist.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nornedex.infomation.R;
import com.nornedex.infomation.prefs.AppPreferences;
import com.nornedex.infomation.prefs.ApiUrls;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteBean;
import com.nornedex.infomation.infolist.adapter.SiteListAdapter;
import com.nornedex.infomation.infolist.view.CustomCollapsingToolbarLayout;
import com.nornedex.infomation.infolist.view.visibility.tracking.calculator.ActivationHelper;
import com.nornedex.infomation.infolist.view.visibility.tracking.items.ActivatableItem;
import com.nornedex.infomation.infolist.view.visibility.tracking.scroll.ActivationCallback;
import com.nornedex.infomation.infolist.view.visibility.tracking.scroll.ScrollItemTracker;
import com.nornedex.infomation.infolist.view.LikeAnimListener;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.push.PushManager;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.utils.BitmapUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.WindowStyleUtils;

import callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class SingleSiteActivity extends BaseActivity implements View.OnClickListener, LikeAnimListener, ActivationHelper.ActivationListener<ActivatableItem>, ActivationCallback {

    protected SwipeBackLayout swipeBackLayout;
    private ImageView backButton, statusBarFocusButton, bannerImage, iconImage, focusButton;
    private RelativeLayout bannerLayout;
    private CustomCollapsingToolbarLayout collapsingToolbar;
    private TextView titleView, descView, focusNumView, statusBarTitleView;
    private View dividerToolbar;

    /**
     * Decides which visible card is active; it calls back into this activity through getListItem,
     * listItemSize, activateNewCurrentItem and deactivateCurrentItem.
     */
    private ActivationHelper itemActivator;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SiteListAdapter adapter;
    /**
     * Null until the first page loads; afterwards it holds the accumulated card list and the
     * paging meta of the last loaded page.
     */
    private SingleSiteBean siteBean;
    private AppPreferences visitCounter;
    private NetErrAndLoadView netErrView;

    /**
     * Set while a next-page request is in flight so onScrolled does not start a second one;
     * cleared in onError and onCompleted of that request.
     */
    private boolean loadingMore;
    /**
     * Set in onDestroy so a first-page response that arrives later does not touch the views.
     */
    private boolean destroyed;
    /**
     * Computed before setContentView and handed to the swipe layout in initViews.
     */
    boolean drawStatus = false;

    private String topicId;

    /**
     * Starts true to match the header's initial state, so setHeaderExpanded only reacts to real
     * changes.
     */
    private boolean expanded = true;
    /**
     * Latest RecyclerView scroll state, passed to the activation helper on every onScrolled call.
     */
    private int scrollState;
    /**
     * Position of the card last activated by the helper; -1 means none, and findViewByPosition(-1)
     * yields null, so onPause and onResume then do nothing.
     */
    private int activePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawStatus = StatusBarHelper.canDrawStatusBar(this);
        setContentView(R.layout.activity_single_site);
        this.visitCounter = AppPreferences.getInstance();
        topicId = getIntent().getStringExtra("topicId");
        this.initViews();
        // The first-page request is started 300 ms later on the main thread through the swipe
        // layout's message queue, not directly in onCreate.
        swipeBackLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSiteData();
            }
        }, 300L);

        // track page browse events
        setEventID("SingleTheme_Browse_PPC_YZY", "SingleTheme_StayTime_PPC_YZY", getIntent().getStringExtra("topicName"));
        // Registered here and unregistered in onDestroy, so like updates reach this screen for its
        // whole lifetime.
        likeReceiver = new LikeRefreshReceiver();
        registerReceiver(likeReceiver, new IntentFilter("action_refresh_like_status"));
        WindowStyleUtils.setDarkStatusBarText(this, false);
    }

    /**
     * 更新点赞状态
     * */
    private void updateLikeState(Intent intent){
        // Updates only the first card whose id matches; if none matches, the list and adapter stay
        // unchanged. Example: id "42" with isLike true and likeNum 7 sets that card's flag and
        // like count to 7 and re-sends the whole list to the adapter.
        String cardId = intent.getStringExtra("id");
        boolean isLike = intent.getBooleanExtra("isLike",false);
        int likeNum = intent.getIntExtra("likeNum",0);
        for (MainListCardBean bean : this.siteBean.content.list) {
            if (cardId.equals(bean.id)) {
                bean.isLike = isLike;
                bean.count.like = likeNum;
                adapter.setData(this.siteBean.content.list);
                break;
            }
        }
    }


    private void initViews() {

        this.netErrView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);

        likeAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // The like animation view is shown only while an animation runs: visible on start, gone on
        // end.
        likeAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {
                likeAnimationView.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animator) {
                likeAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        this.swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        this.swipeBackLayout.setDirectionMode(1);
        this.swipeBackLayout.setDrawStatus(drawStatus);

        this.backButton = (ImageView) findViewById(R.id.btn_back);

        this.dividerToolbar = findViewById(R.id.divider_toolbar);

        this.bannerLayout = (RelativeLayout) findViewById(R.id.layout_banner);
        this.titleView = (TextView) findViewById(R.id.title);
        this.descView = (TextView) findViewById(R.id.desc);
        this.focusNumView = (TextView) findViewById(R.id.focus_num);
        this.statusBarTitleView = (TextView) findViewById(R.id.title_status_bar);
        this.bannerImage = (ImageView) findViewById(R.id.top_img_banner);
        this.iconImage = (ImageView) findViewById(R.id.top_img_icon);

        this.focusButton = (ImageView) findViewById(R.id.btn_focus);
        this.statusBarFocusButton = (ImageView) findViewById(R.id.btn_focus_status_bar);
        this.statusBarFocusButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TopicCardBean bean = PushManager.getInstance().findTopic(siteBean.topic.id);
                if (bean != null) {
                    PushManager.getInstance().removeTopic(bean);
                } else {
                    TopicCardBean dbBean = new TopicCardBean();
                    dbBean.setId(siteBean.topic.id);
                    dbBean.setTopicId(siteBean.topic.id);
                    dbBean.setTopicName(siteBean.topic.topicName);
                    dbBean.setDesc(siteBean.topic.desc);
                    dbBean.setTopicIcon(siteBean.topic.icon.url);
                    dbBean.setOrder(siteBean.topic.order);
                    dbBean.setStatusCode(siteBean.topic.status);
                    PushManager.getInstance().addTopic(dbBean);
                }
                // 通知刷新关注数据
                sendBroadcast(new Intent("action_topic_focus_data_refresh"));
            }
        });

        this.collapsingToolbar = (CustomCollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        this.recyclerView = (RecyclerView) findViewById(R.id.mainView);
        // The layout reports collapsed, so the flag is inverted before it reaches
        // setHeaderExpanded.
        this.collapsingToolbar.setListener(new CustomCollapsingToolbarLayout.CollapseListener() {
            @Override public void onCollapseChanged(boolean collapsed) {
                setHeaderExpanded(!collapsed);
            }
        });
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new SiteListAdapter(this, 1);
        this.recyclerView.setAdapter(adapter);
        // Adds 4 dp of space below every item, the footer included.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DensityUtils2.dpToPx(4.0F));
            }
        });

        this.backButton.setOnClickListener(this);
        this.focusButton.setOnClickListener(this);
        this.statusBarFocusButton.setOnClickListener(this);
        // Both follow buttons start from PushManager's stored state for the topic id from the
        // intent, before any network data exists.
        boolean focused = PushManager.getInstance().isTopicFocused(topicId);
        this.statusBarFocusButton.setSelected(focused);
        statusBarFocusButton.setImageResource(focused ? R.mipmap.icon_confirm : R.mipmap.icon_add);
        this.focusButton.setSelected(focused);
        focusButton.setImageResource(focused ? R.mipmap.icon_confirm : R.mipmap.icon_add);

        // Activation decisions come from onScroll on every scroll step and onScrollIdle when
        // scrolling stops.
        itemActivator = new ActivationHelper(this, this, new ScrollItemTracker(layoutManager, recyclerView));

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                // Idle events with an empty adapter are skipped, so the helper never searches an
                // empty list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) {
                    itemActivator.onScrollIdle();
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setActive(true);
                itemActivator.onScroll(scrollState);
                if (loadingMore) {
                    return;
                }
                // Loads the next page when scrolling down or on a zero-offset callback and the
                // last visible position is within the final three. Example: 20 items, last visible
                // position 17, and 17 >= 20 - 3 triggers a load; position 16 does not.
                if (dy >= 0 && layoutManager.findLastVisibleItemPosition() >= (layoutManager.getItemCount() - 3)) {
                    loadNextPage();
                }
            }
        });
        this.recyclerView.setItemViewCacheSize(4);
    }


    /**
     * Sends the topic id, plus the user id when one is set, and shows the loading view until the
     * request ends.
     */
    private void loadSiteData() {
        Map<String, String> params = new HashMap<String, String>() {{
            put("tid", SingleSiteActivity.this.topicId);
        }};
        // 附加用户参数
        String uid = UserManager.getInstance(MyApplication.getInstance()).getUser().uid;
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        this.netErrView.showLoading("数据加载中");
        GetApiUseCase.post(ApiUrls.getSingleSiteUrl(), params, SingleSiteBean.class).subscribe(new ResponseCallback<SingleSiteBean>() {
            @Override public void onNext(SingleSiteBean modelResponse) {
                if (destroyed) {
                    return;
                }
                // Replaces siteBean wholesale, so any earlier list and paging state is dropped.
                siteBean = modelResponse;
                focusNumView.setText(siteBean.topic.count.sub + " 人已关注");
                titleView.setText(siteBean.topic.topicName);
                statusBarTitleView.setText(siteBean.topic.topicName);
                descView.setText(siteBean.topic.desc);
                adapter.setData(siteBean.content.list);
                // The footer is turned on only after the first page arrives; an empty first page
                // shows a message in it instead of cards.
                adapter.setFooterEnabled(true);
                if (siteBean.content.list.size() == 0) {
                    adapter.showFooterMessage("暂时没有内容，小编正在努力");
                }

                // The stored visit count grows by one for each successfully loaded page, first or
                // later.
                visitCounter.setTopicVisitCount(visitCounter.getTopicVisitCount() + 1);

                // The icon URL is loaded once as a bitmap into iconImage; when ready, the same
                // bitmap is turned into a banner bitmap for bannerImage.
                Glide.with(SingleSiteActivity.this).load(siteBean.topic.icon.url).asBitmap().animate(R.anim.crop_image_fade_anim).listener(new RequestListener<String, Bitmap>() {
                    @Override public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        bannerImage.setImageBitmap(BitmapUtils.toBannerBitmap(resource));
                        // Returning false lets Glide go on to set the bitmap into iconImage
                        // itself.
                        return false;
                    }
                }).into(iconImage);
            }

            @Override public void onError(Throwable t) {
                t.printStackTrace();
                netErrView.showError(errorMessageFor(t));
                // Tapping the error view retries once: the listener removes itself after starting
                // the reload, so further taps do nothing until another error sets it again.
                netErrView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSiteData();
                        netErrView.setOnClickListener(null);
                    }
                });
            }

            @Override public void onCompleted() {
                // Hides the loading and error view and reveals the app bar once the request
                // finishes.
                netErrView.setVisibility(View.GONE);
                findViewById(R.id.appbar).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Only ApiException codes 403 and 204 show the exception's own message; any other code, any
     * other Throwable, or null gets the generic text. Example: code 403 shows the server message,
     * code 500 the generic one.
     */
    private String errorMessageFor(Throwable t) {
        if (t != null && t instanceof ApiException) {
            int code = ((ApiException) t).getCode();
            if (code == 403 || code == 204) {
                return t.getMessage();
            }
        }
        return "网络出问题啦/(ㄒoㄒ)/~~";
    }

    /**
     * Reads paging meta from siteBean, so it depends on loadSiteData having succeeded first.
     * Example: page 2 of pages 2 only shows the end message and sends nothing; page 1 of 3
     * requests page 2.
     */
    private void loadNextPage() {
        if (siteBean.content.meta.page >= siteBean.content.meta.pages) {
            adapter.showFooterMessage("已经到底了");
        } else {
            // Set before the request so scroll events that arrive during it return early in
            // onScrolled.
            loadingMore = true;
            adapter.showFooterLoading();
            Map<String, String> params = new HashMap<String, String>() {{
                put("tid", SingleSiteActivity.this.topicId);
                put("page", "" + (SingleSiteActivity.this.siteBean.content.meta.page + 1));
            }};
            // 附加用户参数
            String uid = UserManager.getInstance(MyApplication.getInstance()).getUser().uid;
            if (!TextUtils.isEmpty(uid)) {
                params.put("uid", uid);
            }
            GetApiUseCase.post(ApiUrls.getSingleSiteUrl(), params, SingleSiteBean.class).subscribe(new ResponseCallback<SingleSiteBean>() {
                @Override public void onNext(SingleSiteBean modelResponse) {
                    // New cards are appended and meta replaced, so the next call asks for the page
                    // after this one.
                    siteBean.content.list.addAll(modelResponse.content.list);
                    siteBean.content.meta = modelResponse.content.meta;
                    adapter.setData(siteBean.content.list);
                    visitCounter.setTopicVisitCount(visitCounter.getTopicVisitCount() + 1);
                }

                @Override public void onError(Throwable t) {
                    t.printStackTrace();
                    // Cleared here as well as in onCompleted so a later scroll can retry after a
                    // failure.
                    loadingMore = false;
                    adapter.showFooterMessage(errorMessageFor(t));
                }

                @Override public void onCompleted() {
                    loadingMore = false;
                }
            });
        }
    }

    /**
     * Acts only when the state changes. Collapsing fades the divider in after 300 ms over 300 ms,
     * shows the status-bar title and follow button, and switches to the dark back icon and dark
     * status-bar text; expanding hides them and fades the divider out at once over 50 ms.
     */
    private void setHeaderExpanded(boolean expanded) {
        if (expanded != this.expanded) {
            this.expanded = expanded;
            this.dividerToolbar.animate().alpha(expanded ? 0 : 1).setStartDelay(expanded ? 0 : 300).setDuration(expanded ? 50 : 300).start();
            this.statusBarFocusButton.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
            this.statusBarTitleView.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
            this.backButton.setImageResource(expanded ? R.mipmap.icon_back_light : R.mipmap.icon_back_dark);
            WindowStyleUtils.setDarkStatusBarText(this, !expanded);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK; the back key finishes through the swipe layout
        // and is consumed so the default handling does not run.
        if (i == 4) {
            swipeBackLayout.swipeToFinish();
            return true;
        }
        return super.onKeyDown(i, event);
    }

    @Override public void onClick(View view) {
        this.setActive(true);
        switch (view.getId()) {
            case R.id.btn_back: {
                this.swipeBackLayout.swipeToFinish();
                break;
            }
            case R.id.btn_focus_status_bar:
            case R.id.btn_focus: {
                // Taps before the first page loads are ignored, because the topic data used below
                // comes from siteBean.
                if (siteBean != null) {
                    // Toggles the follow: an existing entry is removed, otherwise a new
                    // TopicCardBean is built from the loaded topic and added.
                    TopicCardBean bean = PushManager.getInstance().findTopic(siteBean.topic.id);
                    if (bean != null) {
                        PushManager.getInstance().removeTopic(bean);
                    } else {
                        TopicCardBean dbBean = new TopicCardBean();
                        dbBean.setId(siteBean.topic.id);
                        dbBean.setTopicId(siteBean.topic.id);
                        dbBean.setTopicName(siteBean.topic.topicName);
                        dbBean.setDesc(siteBean.topic.desc);
                        dbBean.setTopicIcon(siteBean.topic.icon.url);
                        dbBean.setOrder(siteBean.topic.order);
                        dbBean.setStatusCode(siteBean.topic.status);
                        PushManager.getInstance().addTopic(dbBean);
                    }
                    sendBroadcast(new Intent("action_topic_focus_data_refresh"));
                    // Both buttons are re-synced from PushManager after the toggle, so they always
                    // show the same selected state and icon.
                    boolean focused = PushManager.getInstance().isTopicFocused(topicId);
                    statusBarFocusButton.setSelected(focused);
                    statusBarFocusButton.setImageResource(focused ? R.mipmap.icon_confirm : R.mipmap.icon_add);
                    focusButton.setSelected(focused);
                    focusButton.setImageResource(focused ? R.mipmap.icon_confirm : R.mipmap.icon_add);
                }
                break;
            }
        }
    }

    @Override
    public ActivatableItem getListItem(int position) {
        // The view at the position is cast directly, so item views reached here must implement
        // ActivatableItem; a position not laid out gives null.
        return (ActivatableItem)layoutManager.findViewByPosition(position);
    }

    @Override
    public int listItemSize() {
        return adapter.getItemCount();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the active card only if the page loaded, a card was activated and its view is
        // still laid out as a SingleSiteBaseCardView.
        View activeItem = layoutManager.findViewByPosition(activePosition);
        if (siteBean != null && activePosition >= 0 && activeItem != null) {
            if (activeItem instanceof SingleSiteBaseCardView) {
                SingleSiteBaseCardView card = (SingleSiteBaseCardView) activeItem;
                card.pause();
            }
        }



    }


    @Override
    protected void onResume() {
        super.onResume();
        // Mirror of onPause: resumes the same active card under the same conditions.
        View activeItem = layoutManager.findViewByPosition(activePosition);
        if (siteBean != null && activePosition >= 0 && activeItem != null) {
            if (activeItem instanceof SingleSiteBaseCardView) {
                SingleSiteBaseCardView card = (SingleSiteBaseCardView) activeItem;
                card.resume();
            }
        }
    }

    @Override
    public void activateNewCurrentItem(ActivatableItem item, View itemView, int position) {
        // Null items are ignored and leave activePosition unchanged.
        if (item != null) {
            item.setActive(itemView,position);
            activePosition = position;
        }
    }

    @Override
    public void deactivateCurrentItem(ActivatableItem item, View itemView, int position) {
        if (item != null) {
            item.deactivate(itemView, position);
        }
    }


    private LottieAnimationView likeAnimationView;

    @Override
    public void startLikeAnim() {
        likeAnimationView.isAnimating();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity gone for pending first-page callbacks, then removes the like receiver
        // registered in onCreate.
        destroyed = true;
        if(likeReceiver != null){
            unregisterReceiver(likeReceiver);
        }
    }

    private LikeRefreshReceiver likeReceiver;

    /**
     * Handles only the like-refresh action and passes the intent's id, like flag and like count on
     * to updateLikeState.
     */
    public class LikeRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("action_refresh_like_status")) {
                    updateLikeState(intent);
                }
            }
        }
    }
}
