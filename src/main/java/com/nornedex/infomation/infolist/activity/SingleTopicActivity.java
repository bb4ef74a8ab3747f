/*
 * Shows one topic's page: a collapsing header with the topic's name, subscriber count,
 * description, icon and a blurred copy of the icon, above a card list that is filled from the
 * topic detail endpoint. loadData (first load and retry), refreshData (pull to refresh) and
 * loadMore (paging at the bottom of the list) all post the same request with "tid" and an optional
 * "uid" and share siteBean, which holds the latest response; loadMore compares object identity to
 * drop pages that belong to a list that has since been replaced. The subscribe and push buttons go
 * through TopicSubscribeManager and redraw the header from its cached state. A
 * ListActiveItemCalculator fed by scroll events picks one active card, whose position is used to
 * forward pause, resume and hide to that card. onCreate must create the Glide request manager
 * before initViews, and initViews must read topicId before loadData runs.
 */
package com.nornedex.infomation.infolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.views.CropRelativeLayout;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.LoadingLayout2;
import com.nornedex.infomation.activity.views.MessagePopup;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.adapter.CardListAdapter;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteBean;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.PushPermissionDialog;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.infolist.view.scroll.active.ListActiveItemCalculator;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.listscroll.LinearListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.singlesite.SingleSiteBaseCardView;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.AppStateUtils;
import com.nornedex.infomation.utils.BlurUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import rx.Subscriber;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides its screen role, the activity is the click handler for the back, push and focus buttons,
 * the listener that activates and deactivates cards, and the provider that hands the calculator
 * the laid-out item views as ListItem.
 */
public class SingleTopicActivity extends BaseActivity implements View.OnClickListener, ListActiveItemCalculator.Listener<ListItem>, ListItemProvider {

    /**
     * Pull-to-refresh container; its refresh callback runs refreshData, which leaves the loading
     * overlay and the list visibility unchanged.
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * 滑动返回
     */
    protected SwipeBackLayout swipeBackLayout;
    private LoadingLayout2 loadingLayout;
    private RecyclerView mainView;

    /**
     * 列表滚动状态
     */
    private int scrollState;
    private CardListAdapter topicAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Latest topic detail response; null until the first request succeeds, so the share, push and
     * focus handlers and the lifecycle hooks check it first. loadData and refreshData replace the
     * object, and an unfinished loadMore uses that replacement to tell that its page is stale.
     */
    private SingleSiteBean siteBean;
    CoordinatorLayout mainContent;
    private String topicId;
    private TextView actionTitle;
    private TextView contentText;
    private TextView subscribersText;
    private TextView introText;
    private CropRelativeLayout actionBarParent;
    private FocusButtonView focusButton;
    /**
     * Created after a successful subscribe when the push tip is due, and dismissed in onDestroy if
     * it exists.
     */
    MessagePopup pushTipView;//topic push tip
    private ImageView topicPushButton;
    private View itemSeparationView;
    private GoldPopWindow goldPopWindow;

    private ImageView topicAvatar;
    private AppBarLayout appBarLayout;
    private ImageView topicBgView;
    private ImageView backButton;
    private ImageView rightButton;
    private RelativeLayout bannerPushLayout;
    private AppPreferences userPrefs;
    /**
     * Set when a page request starts and cleared in onCompleted or onError; onScrolled calls
     * loadMore only while it is false, so at most one page request runs at a time.
     */
    private boolean loadingMore;
    /**
     * True only while the slide-out title animation is running; onAnimationEnd clears it, and the
     * slide-in branch clears it too when it interrupts the exit.
     */
    private boolean titleExiting;
    /**
     * Blurred copy of the topic icon shown as the header background; it is recycled before each
     * replacement and in onDestroy.
     */
    Bitmap blurBitmap;
    /**
     * Registered at the end of initViews and removed in onDestroy. Event 4 must carry exactly two
     * arguments, an id String and an Integer count; other argument counts are ignored, and other
     * types fail at the casts.
     */
    EventDispatcher.EventListener refreshListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int what, Object... arg) {
            switch (what) {
                case 4:
                    if (arg == null || arg.length != 2) {
                        break;
                    }
                    updateCommentCount((String) arg[0], (Integer) arg[1]);
                    break;
                default:
                    break;
            }
        }
    };


    // 当前激活条目的位置
    private int activeItemPosition = -1;
    /**
     * Picks the active card from the list layout; it receives the scroll state on every onScrolled
     * call and a final check when scrolling goes idle.
     */
    private ListActiveItemCalculator itemActivator;

    /**
     * Forwards broadcasts whose action is "action_refresh_like_status" to handleLikeUpdate on the
     * activity stored in its field; that field must hold an activity before a broadcast arrives,
     * because onReceive uses it without a null check.
     */
    public class LikeRefreshReceiver extends BroadcastReceiver {
        SingleTopicActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("action_refresh_like_status")) {
                activity.handleLikeUpdate(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the adapter built there is given this request
        // manager and would otherwise get null.
        glideRequests2 = Glide.with(SingleTopicActivity.this);
        StatusBarUtils.setStatusBarDarkMode(this, false);

        setContentView(R.layout.activity_single_topic);
        initViews();
        // Runs after initViews, which has already read topicId from the intent and created the
        // adapter and loading layout that loadData uses.
        loadData();
    }


    /**
     * Shared Glide request manager tied to this activity; both the adapter and the header icon
     * load use it.
     */
    private RequestManager glideRequests2;

    /**
     * Finds and configures every view, attaches the scroll, header offset and click listeners,
     * reads topicId and subscribes to comment events; the views it assigns are used without null
     * checks later, so it has to finish before loadData or any callback runs.
     */
    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.a(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshData();
            }
        });

        mainContent = (CoordinatorLayout) findViewById(R.id.main_content);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        // Swipe-back gesture is taken only from the left edge.
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);

        mainView = (RecyclerView) findViewById(R.id.mainView);
        itemSeparationView = findViewById(R.id.item_separation_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.action_bar);
        actionBarParent = (CropRelativeLayout) findViewById(R.id.action_bar_parent);
        topicBgView = (ImageView) findViewById(R.id.iv_topic_bg);
        topicBgView.setColorFilter(Color.parseColor("#50000000"));
        topicAvatar = (ImageView) findViewById(R.id.iv_topic_avatar);
        actionTitle = (TextView) findViewById(R.id.tv_action_title);
        contentText = (TextView) findViewById(R.id.tv_topic_content);
        introText = (TextView) findViewById(R.id.tv_topic_intro);
        actionBarParent.setTopicBg(topicBgView);
        loadingLayout = (LoadingLayout2) findViewById(R.id.mLoadingLayout);
        loadingLayout.setPadding(0, 0, 0, DensityUtils2.dpToPx(10));
        loadingLayout.setGravity(Gravity.TOP);
        goldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);
        subscribersText = (TextView) findViewById(R.id.tv_topic_subscribers);
        focusButton = (FocusButtonView) findViewById(R.id.btn_focus);
        focusButton.setOnClickListener(this);

        bannerPushLayout = (RelativeLayout) findViewById(R.id.layout_banner_push);
        topicPushButton = (ImageView) findViewById(R.id.btn_topic_push);
        topicPushButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.btn_right);
        // Sharing does nothing until the first detail response has set siteBean.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (siteBean != null) {
                    ShareIntentHelper.shareSingleSite(siteBean, SingleTopicActivity.this);
                }
            }
        });

        layoutManager = new LinearLayoutManager(this);
        mainView.setLayoutManager(layoutManager);
        topicAdapter = new CardListAdapter(this, glideRequests2, 1);
        mainView.setAdapter(topicAdapter);

        // Adds a 10dp bottom gap under every item, the footer included, since the decoration makes
        // no check on the view type.
        mainView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, DensityUtils2.dp2px(10));
            }
        });

        // The activity is passed twice, as the activation listener and as the item provider; the
        // layout info reads visible positions from this layout manager and RecyclerView.
        itemActivator = new ListActiveItemCalculator(this, this, new LinearListLayoutInfo(
                layoutManager, mainView));
        // 滚动时判断加载更多
        mainView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /* (non-Javadoc)
             * @see android.support.v7.widget.RecyclerView.OnScrollListener#onScrollStateChanged(android.support.v7.widget.RecyclerView, int)
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // recyclerView 状态改变处理
                scrollState = newState;
                // The idle check is skipped while the adapter is empty, so the calculator is never
                // asked to activate from an empty list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (topicAdapter.getItemCount() > 0) {
                        itemActivator.onScrollIdle();
                    }
                }
            }

            /* (non-Javadoc)
             * @see android.support.v7.widget.RecyclerView.OnScrollListener#onScrolled(android.support.v7.widget.RecyclerView, int, int)
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setActive(true);
                itemActivator.onScrollStateChanged(scrollState);
                // Load more fires when scrolling down or standing still, that is with dy at or
                // above zero, and the last visible position is within three of the end: with 20
                // items, position 17 or later triggers it. The loadingMore flag keeps repeated
                // scroll callbacks from stacking requests.
                if (!loadingMore) {
                    if (dy >= 0) {
                        if ((layoutManager.findLastVisibleItemPosition() >= layoutManager
                                .getItemCount() - 3)) { // 滚动到底部加载更多
                            loadMore();
                        }
                    }
                }
            }
        });
        // Keeps up to four off-screen item views cached and bound, so cards just scrolled away do
        // not have to be rebound.
        mainView.setItemViewCacheSize(4);

        // Done before the offset listener is attached, so the header padding is in place when the
        // first offsets arrive.
        adjustStatusBarPadding();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // i is the AppBarLayout offset: 0 when fully expanded and more negative as the
                // header collapses.
                int totalHeight = appBarLayout.getHeight();
                int currentRadio = -(topicBgView.getHeight() - actionBarParent.getHeight());

                // The offset is clamped into [floor, 0], where floor is minus the height of the
                // background image beyond the bar. With a 600px image and a 200px bar the floor is
                // -400: an offset of -150 gives -150, and -500 gives -400. The clamped value
                // drives setImageRadio, and it equals i exactly while i stays inside that range.
                currentRadio = Math.max(currentRadio, i);
                currentRadio = Math.min(currentRadio, 0);
                actionBarParent.setImageRadio(currentRadio);

                // The title slides out while the offset has not gone past the clamp floor, and
                // slides in once it has. The visibility checks and the exit flag stop the animation
                // from restarting on every offset callback during a drag.
                if (i >= currentRadio) {
                    // Marking the exit before starting it means later offsets in the same range
                    // skip this block until onAnimationEnd hides the title.
                    if (actionTitle.getVisibility() != View.INVISIBLE && !titleExiting) {
                        titleExiting = true;
                        actionTitle.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_out_bottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The title is made visible at the start, so the slide-out plays
                                // from a shown title even if it was hidden when the branch was
                                // entered.
                                actionTitle.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                titleExiting = false;
                                actionTitle.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        actionTitle.startAnimation(animation);
                    }
                } else {
                    // Runs when the title is hidden or still sliding out; clearing the animation
                    // and the flag cancels a pending exit, so its onAnimationEnd can no longer
                    // hide the title afterwards.
                    if (actionTitle.getVisibility() != View.VISIBLE || titleExiting) {
                        actionTitle.clearAnimation();
                        titleExiting = false;
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_in_bottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        actionTitle.startAnimation(animation);
                        // Visibility is set right away, not when the animation ends, so the next
                        // offset callback finds the title visible and does not start the slide-in
                        // again.
                        actionTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        userPrefs = AppPreferences.getDefaultInstance();
        // Topic id from the launching intent; every detail request sends it as "tid".
        topicId = getIntent().getStringExtra("topicId");
        /* 统计 */
        setEventID("SingleTheme_Browse_PPC_YZY", "SingleTheme_StayTime_PPC_YZY", getIntent().getStringExtra("topicName"));

        // The retry action on the loading layout repeats the whole first load.
        loadingLayout.setOnRefreshListem(view -> {
            loadData();
        });

        /* 订阅更新评论*/
        EventDispatcher.getInstance().addListener(refreshListener);
    }

    /**
     * First load and retry. The list is hidden during the request; the spinner appears only while
     * the adapter has no data. Success fills the header and replaces the list; failure shows a
     * retry message only when there is nothing to keep on screen.
     */
    private void loadData() {
        // The double-brace initializer makes an anonymous HashMap subclass that reads topicId when
        // it is built, so topicId has to be set by then.
        Map<String, String> params = new HashMap<String, String>() {
            {
                this.put("tid", topicId);
            }
        };
        // The user id is sent only when it is non-empty, so a signed-out user sends "tid" alone.
        String userId = UserUtils.getAuthInfo().getUser().uid;
        if (!TextUtils.isEmpty(userId)) {
            params.put("uid", userId);
        }
        mainView.setVisibility(View.GONE);
        if (topicAdapter.getDataSize() <= 0) {
            loadingLayout.show();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.hide();
        }
        // The focus button and push banner are drawn from the locally cached subscription state,
        // without animation, before any response arrives.
        updateFocusState(false, TopicSubscribeManager.getInstance().isSubscribed(topicId));
        GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                SingleSiteBean singleSiteBean = (SingleSiteBean) o;
                // Replacing siteBean makes any unfinished loadMore, which compares against the
                // earlier object, drop its page.
                siteBean = singleSiteBean;
                actionTitle.setText(siteBean.topic.topicName);
                contentText.setText(siteBean.topic.topicName);
                subscribersText.setText(siteBean.topic.count.sub + "");
                introText.setText(siteBean.topic.desc);
                topicAdapter.setSourceName(singleSiteBean.topic.icon.url);
                // Replaces all items with the first page and the response's cardWithFlow value, so
                // a retry never appends to stale cards.
                topicAdapter.replaceItemsWithOperate(siteBean.content.list, siteBean.cardWithFlow);
                topicAdapter.setFooterVisible(true);
                // An empty first page leaves the footer visible with a placeholder message in
                // place of an end marker.
                if (siteBean.content.list.size() == 0) {
                    topicAdapter.setFooterMessage("暂时没有内容，小编正在努力");
                }
                // The stored load counter rises by one for every page shown, here and in
                // refreshData and loadMore.
                userPrefs.setSingleThemeNewsLoadCount(userPrefs.getSingleThemeNewsLoadCount() + 1);
                topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                // A single request loads the icon into the avatar, and its listener blurs the same
                // bitmap for the background; returning false from both callbacks lets Glide go on
                // to show the result or the error placeholder in the avatar.
                glideRequests2.load(siteBean.topic.icon.url)
                        .asBitmap()
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .animate(R.anim.crop_image_fade_anim)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The previous blurred bitmap is recycled before it is replaced,
                                // so repeated loads do not keep old blurred copies alive.
                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                    blurBitmap.recycle();
                                    blurBitmap = null;
                                }
                                blurBitmap = BlurUtils.blur(resource, 5f, 5f, 5);
                                topicBgView.setImageBitmap(blurBitmap);
                                return false;
                            }
                        })
                        .into(topicAvatar);
                // The list hidden at the start of loadData becomes visible again only here, when
                // the adapter holds data; otherwise the loading layout switches to a retry state
                // with the empty-content message.
                if (topicAdapter.getDataSize() <= 0) {
                    loadingLayout.show();
                    loadingLayout.setRefresh("暂时没有内容，小编正在努力");
                } else {
                    mainView.setVisibility(View.VISIBLE);
                    loadingLayout.hide();
                }
            }

            @Override
            public void onCompleted() {

            }

            // On failure, cards already on screen stay and the overlay is hidden; only an empty
            // adapter gets the network error with a retry action.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // mainView was hidden at the start of loadData and this branch does not show it
                // again.
                if (topicAdapter.getDataSize() <= 0) {
                    loadingLayout.show();
                    loadingLayout.setRefresh(getString(R.string.network_err));
                } else {
                    loadingLayout.hide();
                }
            }
        });
    }


    /**
     * Pull-to-refresh version of loadData: same request and same header and list update, but it
     * leaves the loading overlay and the list visibility alone and ends the refresh through the
     * refresh layout. Each call first raises the stored refresh count that onDestroy reports and
     * resets.
     */
    private void refreshData() {
        userPrefs.setSingleTopicsRefreshCount(userPrefs.getSingleTopicsRefreshCount() + 1);
        Map<String, String> params = new HashMap<String, String>() {
            {
                this.put("tid", topicId);
            }
        };
        String userId = UserUtils.getAuthInfo().getUser().uid;
        if (!TextUtils.isEmpty(userId)) {
            params.put("uid", userId);
        }

        // As in loadData, the focus state is redrawn from the local cache before the response
        // arrives.
        updateFocusState(false, TopicSubscribeManager.getInstance().isSubscribed(topicId));
        GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                SingleSiteBean singleSiteBean = (SingleSiteBean) o;
                siteBean = singleSiteBean;
                actionTitle.setText(siteBean.topic.topicName);
                contentText.setText(siteBean.topic.topicName);
                subscribersText.setText(siteBean.topic.count.sub + "");
                introText.setText(siteBean.topic.desc);
                topicAdapter.setSourceName(singleSiteBean.topic.icon.url);
                // The whole list is replaced, so pages fetched by earlier loadMore calls are
                // dropped and paging starts again from the new meta.
                topicAdapter.replaceItemsWithOperate(siteBean.content.list, siteBean.cardWithFlow);
                topicAdapter.setFooterVisible(true);
                if (siteBean.content.list.size() == 0) {
                    topicAdapter.setFooterMessage("暂时没有内容，小编正在努力");
                }
                userPrefs.setSingleThemeNewsLoadCount(userPrefs.getSingleThemeNewsLoadCount() + 1);
                topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                glideRequests2.load(siteBean.topic.icon.url)
                        .asBitmap()
                        .placeholder(R.drawable.ic_placeholder)
                        .error(R.drawable.ic_placeholder)
                        .animate(R.anim.crop_image_fade_anim)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                                    blurBitmap.recycle();
                                    blurBitmap = null;
                                }
                                blurBitmap = BlurUtils.blur(resource, 5f, 5f, 5);
                                topicBgView.setImageBitmap(blurBitmap);
                                return false;
                            }
                        })
                        .into(topicAvatar);
                refreshLayout.c(1000);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                refreshLayout.b(1000, false);
            }
        });
    }

    /**
     * From KitKat on, pushes the header content below the status bar; when the height lookup fails
     * and returns -1, a 25dp fallback is used instead.
     */
    private void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statuHeight = getStatusHeight(this);
            if (statuHeight <= 0) {
                statuHeight = DensityUtils2.dpToPx(25);
            }
            actionBarParent.setPadding(0, statuHeight, 0, 0);
        }
    }

    //获取状态栏高度
    public static int getStatusHeight(Context context) {
        // Returns -1 when the lookup fails; callers treat any value at or below zero as unknown.
        int statusHeight = -1;
        try {
            // Looks up the platform's internal dimension id for the status bar height by
            // reflection, then converts it to pixels through this context's resources; any
            // exception on the way is printed and leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    // 评论数更新
    public void updateCommentCount(String id, int commentNum) {
        // Sets the comment count on every MainListCardBean whose id matches, so duplicate cards
        // are all updated, and then redraws the whole list even when nothing matched. A null id
        // matches nothing.
        if (topicAdapter != null) {
            List<Object> data = topicAdapter.getItems();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    Object bean = data.get(i);
                    if (bean instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) bean;
                        if (mainListCardBean.id != null && id != null && mainListCardBean.id.equals(id) && mainListCardBean.count != null) {
                            mainListCardBean.count.comment = commentNum;
                        }
                    }
                }
            }
            topicAdapter.notifyDataSetChanged();
        }
    }

    private void handleLikeUpdate(Intent intent) {
        // Missing extras default to not liked and zero likes.
        String id = intent.getStringExtra("id");
        boolean isLike = intent.getBooleanExtra("isLike", false);
        int likeNum = intent.getIntExtra("likeNum", 0);
        if (topicAdapter != null) {
            List<Object> data = topicAdapter.getItems();
            if (data != null) {
                // Only the first card with a matching id is updated, and the list is redrawn only
                // when a match is found.
                for (int i = 0; i < data.size(); i++) {
                    Object bean = data.get(i);
                    if (bean instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) bean;
                        if (id.equals(mainListCardBean.id)) {
                            mainListCardBean.isLike = isLike;
                            mainListCardBean.count.like = likeNum;
                            topicAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only sets the text of the gold popup, and only when that view was found in the layout.
     */
    public void showGoldAnination(int gold) {
        if (goldPopWindow != null) {
            goldPopWindow.setGoldText(gold + "");
        }
    }

    /**
     * When the current page is already the last one, for example page 3 of 3, only the footer
     * changes, to the topic's ctime or to a fixed end message. Otherwise it asks for the next
     * page, so page 2 sends "3", and adds the result to both siteBean and the adapter.
     */
    private void loadMore() {
        if (siteBean.content.meta.page >= siteBean.content.meta.pages) {
            if (!TextUtils.isEmpty(siteBean.topic.ctime)) {
                topicAdapter.setFooterMessage(siteBean.topic.ctime);
            } else {
                topicAdapter.setFooterMessage("已经到底了");
            }
        } else {
            loadingMore = true;
            topicAdapter.showFooterLoading();
            final Map<String, String> params = new HashMap<String, String>() {
                {
                    this.put("tid", topicId);
                    this.put("page", SingleTopicActivity.this.siteBean.content.meta.page + 1 + "");
                }
            };
            final String userId = UserUtils.getAuthInfo().getUser().uid;
            if (!TextUtils.isEmpty(userId)) {
                params.put("uid", userId);
            }
            // Snapshot of the listing this page belongs to; the identity check in onNext compares
            // against it.
            final SingleSiteBean requestBean = siteBean;
            GetApiUseCase.post(ApiUrls.topicDetailUrl(), params, SingleSiteBean.class).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    SingleSiteBean singleSiteBean = (SingleSiteBean) o;
                    // A page requested for an earlier listing is dropped once the list has been reloaded.
                    if (requestBean != siteBean) {
                        return;
                    }
                    // The new items and meta are merged into siteBean, so the next call asks for
                    // the page after this one.
                    siteBean.content.list.addAll(singleSiteBean.content.list);
                    siteBean.content.meta = singleSiteBean.content.meta;
                    topicAdapter.appendItems(singleSiteBean.content.list);
                    userPrefs.setSingleThemeNewsLoadCount(userPrefs.getSingleThemeNewsLoadCount() + 1);
                }

                @Override
                public void onCompleted() {
                    // Clears the flag even when onNext returned early for a stale page, so paging
                    // can resume on the new listing.
                    loadingMore = false;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    loadingMore = false;
                    // A failed page leaves the items already shown in place and puts the error
                    // text in the footer.
                    topicAdapter.setFooterMessage(getErrorMessage(e));
                }
            });
        }
    }


    /**
     * Builds a TopicCardBean from siteBean.topic, the subscriber count included, and asks
     * TopicSubscribeManager to toggle the subscription. On success it broadcasts a refresh,
     * redraws the focus state with animation, may show the push tip once, copies the count back
     * from the card, and may turn on push for a newly subscribed topic.
     */
    private void toggleFocus() {
        final TopicCardBean topicCard = new TopicCardBean();
        topicCard.setId(siteBean.topic.id);
        topicCard.setTopicId(siteBean.topic.id);
        topicCard.setTopicName(siteBean.topic.topicName);

        topicCard.setDesc(siteBean.topic.desc);
        topicCard.setTopicIcon(siteBean.topic.icon.url);
        topicCard.setOrder(siteBean.topic.order);
        topicCard.setStatusCode(siteBean.topic.status);
        // Sets a count on a freshly built card when it has none, otherwise updates the one it has;
        // either way it starts from the current subscriber count.
        if (topicCard.getCount() == null) {
            topicCard.setCount(new CountBean(siteBean.topic.count.sub));
        } else {
            topicCard.getCount().setSub(siteBean.topic.count.sub);
        }

        // Redraws the focus state from the manager's cached subscription state, not from a value
        // the callback reports.
        TopicSubscribeManager.getInstance().toggleSubscription("单个主题站", topicCard, new TopicSubscribeManager.ResultCallback() {
            @Override
            public void onSuccess() {
                sendBroadcast(new Intent("action_topic_focus_data_refresh"));
                boolean isSubscribed = TopicSubscribeManager.getInstance().isSubscribed(topicId);
                updateFocusState(true, isSubscribed);
                // 关注成功气泡
                if (isSubscribed && SettingsPrefs.shouldShowPushTip(getApplicationContext())) {
                    // The tip is shown after a 300ms delay and skipped if the activity is
                    // finishing by then; it is marked as shown at once, so it appears at most once
                    // even when the delayed post is skipped.
                    focusButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pushTipView = new MessagePopup(false, topicPushButton, "打开通知,获得更新提醒");
                            }
                        }
                    }, 300);
                    SettingsPrefs.markPushTipShown(getApplicationContext());
                }
                // The subscriber count is read back from topicCard's count, which the manager
                // received, and the current value is kept when that count is missing.
                siteBean.topic.count.sub = topicCard != null && topicCard.getCount() != null ? topicCard.getCount().getSub() : siteBean.topic.count.sub;
                subscribersText.setText(siteBean.topic.count.sub + "");
                // Only for a topic that is now subscribed and has no push tag yet, and only when
                // the stored push status is not 2. Status 1 turns push on directly; any other
                // status asks through TopicPushDialog first.
                if (isSubscribed && !TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id)
                        && userPrefs.getNewsPushOpenStatus() != 2) {
                    // This redraws the current, still untagged state before the push request; the
                    // callbacks redraw the button again once it completes.
                    topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                    if (userPrefs.getNewsPushOpenStatus() == 1) {
                        TopicSubscribeManager.getInstance().togglePush(siteBean.topic.id, new TopicSubscribeManager.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // A positive error code shows the push-open failure toast; zero or
                                // a negative code shows the cancel failure toast.
                                if (errorCode > 0) {
                                    showpushFailToast();
                                } else {
                                    showunpushFailToast();
                                }
                            }
                        });
                    } else {
                        TopicPushDialog.create(SingleTopicActivity.this).showWithCallback(siteBean.topic.id, new TopicPushDialog.Callback() {
                            @Override
                            public void onSuccess() {
                                topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                if (errorCode > 0) {
                                    showpushFailToast();
                                } else {
                                    showunpushFailToast();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A positive error code reports a failed subscribe; zero or negative reports a
                // failed unsubscribe.
                if (errorCode > 0) {
                    showSubFailToast();
                } else {
                    showunSubFailToast();
                }
            }
        });
    }

    //    Toast弹出框
    public void showunSubFailToast() {
        Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showSubFailToast() {
        Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
    }

    public void showunpushFailToast() {
        Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showpushFailToast() {
        Toast.makeText(this, "打开失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * A subscribed topic shows the push banner and hides the separator, and an unsubscribed one
     * does the opposite; needAnim is passed straight to the focus button.
     */
    private void updateFocusState(boolean needAnim, boolean shouldFocus) {
        bannerPushLayout.setVisibility(shouldFocus ? View.VISIBLE : View.GONE);
        focusButton.setButtonSelected(needAnim, shouldFocus);
        itemSeparationView.setVisibility(shouldFocus ? View.GONE : View.VISIBLE);
    }

    /**
     * Only an ApiException with code 403 or 204 shows its own message; a null, any other exception
     * and any other code fall back to the generic network message.
     */
    private String getErrorMessage(Throwable e) {
        if (e != null && e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            if (code == 403 || code == 204) {
                return e.getMessage();
            }
        }
        return "网络出问题啦/(ㄒoㄒ)/~~";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly without calling the superclass handler for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The push and focus buttons do nothing until siteBean holds a topic with an id, which means
     * before the first successful load.
     */
    @Override
    public void onClick(View v) {
        setActive(true);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_topic_push:
                if (siteBean != null && siteBean.topic != null && siteBean.topic.id != null) {
                    TopicSubscribeManager.getInstance().togglePush(siteBean.topic.id, new TopicSubscribeManager.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            topicPushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                            // The first push-on of the day clears the daily flag and, if system
                            // notifications are off for the app, asks for them through
                            // PushPermissionDialog; later push-ons that day skip this check.
                            if (TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id) && userPrefs.isOneDayFirstOpenPushSwitch()) {
                                userPrefs.setOneDayFirstOpenPushSwitch(false);
                                if (!AppStateUtils.isNotificationEnabled(SingleTopicActivity.this)) {
                                    PushPermissionDialog.create(SingleTopicActivity.this, "1stOpen").show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            if (errorCode > 0) {
                                showpushFailToast();
                            } else {
                                showunpushFailToast();
                            }
                        }
                    });
                }
                break;
            case R.id.btn_focus:
                if (siteBean != null && siteBean.topic != null && siteBean.topic.id != null) {
                    toggleFocus();
                }
                break;
        }
    }

    @Override
    public ListItem getListItem(int position) {
        // Returns null for positions that are not laid out and throws if the view there is not a
        // ListItem.
        return (ListItem) layoutManager.findViewByPosition(position);
    }

    @Override
    public int listItemSize() {
        return topicAdapter.getItemCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded only to the recorded active card, and only while it is still laid out
        // and is a SingleSiteBaseCardView.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null &&
                view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: resume reaches the active card only when it is still on screen.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null &&
                view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).onResume();
        }
    }

    @Override
    public void activateNewCurrentItem(ListItem item, View itemView, int position) {
        // Records the position that onPause, onResume and onDestroy use to find the active card's
        // view.
        if (item != null) {
            item.setActive(itemView, position);
            activeItemPosition = position;
        }
    }

    @Override
    public void deactivateCurrentItem(ListItem item, View itemView, int position) {
        // activeItemPosition is left unchanged here and changes only when a new item is activated.
        if (item != null) {
            item.deactivate(itemView, position);
        }
    }

    @Override
    protected void onDestroy() {
        // Before teardown the active card is marked hidden, the comment listener is removed, the
        // push tip is dismissed, the refresh count is reported, and the blurred bitmap is
        // recycled; super.onDestroy runs last.
        View view = layoutManager.findViewByPosition(activeItemPosition);
        if (siteBean != null && activeItemPosition >= 0 && view != null &&
                view instanceof SingleSiteBaseCardView) {
            ((SingleSiteBaseCardView) view).markHidden();
        }
        EventDispatcher.getInstance().removeListener(refreshListener);
        if (pushTipView != null) {
            pushTipView.dismiss();
        }

        // A non-zero count is sent as the "Theme" value, so three refreshes send "3", and it is
        // then reset so the next visit counts from zero.
        int refreshNum = userPrefs.getSingleTopicsRefreshCount();
        if (refreshNum > 0) {
            LinkedHashMap params = new LinkedHashMap<>();
            params.put("Theme", refreshNum + "");
            MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", params);

            userPrefs.setSingleTopicsRefreshCount(0);
        }

        // The header's blurred bitmap is recycled here because loads made during the visit only
        // recycle the previous copy.
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        super.onDestroy();
    }
}
