/*
 * Shows one user's profile page: a collapsing header with cover, avatar and counts, and a paged
 * list of that user's posts below it. onCreate reads the uid extra, decides whether the viewer is
 * on their own page, builds the views and then calls loadUserInfo; its result starts
 * initPublishData for the first feed page. Later pages come from loadMore, which the list's scroll
 * listener triggers. Follow, vote and like changes made elsewhere arrive through the
 * EventDispatcher listener and are copied into the adapter's items and the follow button, while
 * two broadcast receivers react to login-state and topic-subscription changes. isMySelf, set once
 * in onCreate, steers most branches: the own page gets the edit button and the static
 * PublishCount, and other users' pages get the follow button and paging.
 */
package com.nornedex.infomation.user.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.CropRelativeLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardContentBean;
import com.nornedex.infomation.infolist.bean.MainListPublishBean;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.adapter.UserHomeFeedAdapter;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.MxAuthStateReceiver;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.MineHomeHeaderView;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.EventDispatcher;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the MxAuthStateReceiver listener, so onAuthStateChanged is called through the receiver
 * built in onCreate with this activity.
 */
public class UserHomeActivity extends BaseActivity implements MxAuthStateReceiver.AuthStateListener {
    /**
     * The profile's user record, copied from minePojo once the header is filled; updateUser does
     * nothing while it is still null.
     */
    UserPOJO userPojo;
    /**
     * Whole response of the profile request; the follow handlers in dataChangeListener read and
     * update its isFollow flag.
     */
    MinePOJO minePojo;
    /**
     * True when the uid extra equals the logged-in user's uid; set in onCreate before initViews,
     * which depends on it for the header margin and the edit button.
     */
    public boolean isMySelf;
    ImageView coverImage;
    private CropRelativeLayout actionBarParent;
    private AppBarLayout appBarLayout;
    private LinearLayout userHeader;
    private NestedScrollView msgScrollView;
    private MxAuthStateReceiver authStateReceiver;
    private MineHomeHeaderView headerView;
    private RecyclerView themeContainer;
    private ImageView backButton;
    private ImageView editButton;
    private TextView toolbarTitle;
    private LinearLayout noDataView;
    private TextView noDataDesc;
    private LinearLayout focusButton;
    private String userId; // 显示的用户id
    private String fromSource; // from source字段
    private UserAuthInfo authInfo;
    private String avatarUrl; // 头像的地址
    private String avatarLargeUrl; // 头像原图地址
    private String requestUrl;
    private int nextPage = 1;// 需要采用分页机制；默认为1
    private int totalPages = 1;// 数据总页数；默认为1
    private UserHomeFeedAdapter publishAdapter;
    /**
     * Static, so every instance of this activity shares one value; onCreate replaces it with a
     * fresh all-zero PublishCount each time an own page opens, and other users' pages leave it as
     * it was.
     */
    public static PublishCount mUserNum;
    private LinearLayoutManager layoutManager;
    private boolean firstLoad=true;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Follow state the button shows now; updateFollowButton compares against it so the button is
     * only restyled when the state really changes.
     */
    private boolean isFollowing;
    private TextView publishTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the status bar and before super.onCreate, and every view
        // lookup later in initViews depends on this layout.
        setContentView(R.layout.user_home_activity);
        StatusBarUtils.setStatusBarDarkMode(this, false);
        super.onCreate(savedInstanceState);
        // 显示某一个用户首页
        this.authInfo = UserUtils.getAuthInfo();
        this.userId = getIntent().getStringExtra("uid");
        this.fromSource = getIntent().getStringExtra("from");
        // A missing or empty uid closes the page at once, so no receiver is registered and no view
        // is bound; onDestroy has to cope with that.
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, "用户id错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Own-page detection reads authInfo.getUser().uid without a null check, unlike
            // initPublishData, which guards every step.
            isMySelf = userId.equals(authInfo.getUser().uid);
            if(isMySelf){
                mUserNum = new PublishCount();
                MxStatisticsAgent.onEvent("MyPage_Enter_PPC_YZY");
                requestUrl = ApiUrls.myHomepageUrl();
            }else {
                requestUrl = ApiUrls.userHomepageUrl();
            }
            // initViews runs before loadUserInfo so the header, list and adapter exist when the
            // network callbacks fill them.
            initViews();
            loadUserInfo();
            authStateReceiver = new MxAuthStateReceiver(this);
            // Both receivers are registered with the same filter holding both actions, so each one
            // gets both broadcasts and has to filter by action itself.
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_topic_focus_data_refresh");
            filter.addAction("com.nornedex.mxauth.state.broadcast");
            registerReceiver(authStateReceiver, filter);
            registerReceiver(refreshReceiver, filter);
        }

    }


    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }

    /**
     * Requests the profile from requestUrl, passing the shown uid, the viewer's uid and 1, then
     * fills the header for the own page or for another user's page.
     */
    private void loadUserInfo() {
        // The returned instance is not used; the call comes before the static getMineInfo below.
        UserRepository.getInstance(this);
        UserRepository.getMineInfo(requestUrl,userId,authInfo.getUser().uid,1).subscribe(new ResultSubscriber<MinePOJO>() {
            @Override
            public void onNext(MinePOJO minePOJO) {
                handleMinePojo(minePOJO);
            }

            @Override
            public void onCompleted() {
                // Reports success as event 1 to the base activity; errors go as event 2 along with
                // the exception.
                UserHomeActivity.this.onEvent(1);
            }

            @Override
            public void onError(Throwable e) {
                UserHomeActivity.this.onEvent(2,e);
            }

            // Order: store the response, start the feed request, then validate, then fill the UI.
            // Because the feed request starts before validation, it is sent even when validation
            // then throws, but the header is only filled for a response that passes.
            public void handleMinePojo(MinePOJO minePOJO){
                UserHomeActivity.this.minePojo = minePOJO;
                initPublishData();
                validateMinePojo(minePOJO);
                if (isMySelf) {
                    showSelfInfo(minePOJO);
                } else {
                    showOtherInfo(minePOJO);
                }
            }

        });
    }

    /**
     * Loads page 1 of the user's posts and replaces whatever the adapter held, so calling it again
     * through loadUserInfo resets paging.
     */
    public void initPublishData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("uid",userId);
        // authorUid falls back to an empty string when the auth info, its user or its uid is null.
        map.put("authorUid",authInfo!=null&&authInfo.getUser()!=null&&authInfo.getUser().uid!=null?authInfo.getUser().uid:"");
        GetApiUseCase
                .post(ApiUrls.myPublishUrl(),map, MainListPublishBean.class)
                .subscribe(new ResultSubscriber<MainListPublishBean>() {
                    @Override
                    public void onCompleted() {
                        UserHomeActivity.this.onEvent(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        UserHomeActivity.this.onEvent(2,e);
                    }

                    @Override
                    public void onNext(MainListPublishBean bean) {
                        handlePublishData(bean);
                    }

                    public void handlePublishData(MainListPublishBean bean){
                        // A null or empty list shows the no-data text; otherwise the list is shown
                        // and the message scroll view is hidden.
                        if (bean.list == null || bean.list.size() == 0) {
                            setNoDataVisibility(true);
                        } else {
                            setNoDataVisibility(false);
                            themeContainer.setVisibility(View.VISIBLE);
                            msgScrollView.setVisibility(View.GONE);
                        }
                        publishAdapter.setItems(bean);
                        // The first page is page 1, so the next fetch is page 2; totalPages comes
                        // from the server, e.g. pages = 3 lets loadMore fetch pages 2 and 3.
                        nextPage = 2;
                        totalPages = bean.meta.pages;
                    }
                });
    }
    public boolean isLoading;

    /**
     * Fetches the next page and appends it; does nothing once nextPage passes totalPages. This
     * request sends only uid and page, with no authorUid.
     */
    public void loadMore() {
        if (nextPage <= totalPages) {
            // Set before the request so the scroll listener cannot start a second load; both
            // onCompleted and onError clear it again.
            isLoading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", userId);
            params.put("page", nextPage + "");
            GetApiUseCase.post(ApiUrls.myPublishUrl(),params,MainListPublishBean.class)
                    .subscribe(new ResultSubscriber<MainListPublishBean>() {
                        @Override
                        public void onCompleted() {
                            isLoading = false;
                            UserHomeActivity.this.onEvent(1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed page only clears the loading flag and is not reported to
                            // the base activity, so nextPage stays as it was and the next scroll
                            // near the end retries it.
                            e.printStackTrace();
                            isLoading = false;
                        }

                        @Override
                        public void onNext(MainListPublishBean bean) {
                            handleMoreData(bean);
                        }

                        public void  handleMoreData(MainListPublishBean bean){
                            if (bean.list == null || bean.list.size() == 0) {
                                setNoDataVisibility(true);
                            } else {
                                setNoDataVisibility(false);
                            }
                            // Paging follows the server's page number rather than a local counter:
                            // with meta.page = 3 and meta.pages = 3, nextPage becomes 4 and later
                            // calls stop at the guard.
                            nextPage = bean.meta.page + 1;
                            totalPages = bean.meta.pages;
                            publishAdapter.appendItems(bean);
                        }
                    });
        }
    }



    /**
     * Own page: fills the title, header and post count from the response and hides the follow
     * button.
     */
    private void showSelfInfo(MinePOJO pojo) {
        userPojo = pojo.user.user;
        avatarUrl = userPojo.avatar;
        avatarLargeUrl = userPojo.avatarLarge;
        toolbarTitle.setText(userPojo.nickname);
        headerView.setData(userPojo, true);
        updatePublishCount(userPojo);
        focusButton.setVisibility(View.GONE);
    }

    /**
     * Another user's page: same header filling as the own page, plus a follow button whose state
     * comes from the response's isFollow.
     */
    private void showOtherInfo(final MinePOJO pojo) {
        List<TopicCardBean> mineTopics = pojo.topic.list;
        userPojo = pojo.user.user;
        avatarUrl = userPojo.avatar;
        avatarLargeUrl = userPojo.avatarLarge;
        toolbarTitle.setText(userPojo.nickname);
        headerView.setData(userPojo, true);
        updatePublishCount(userPojo);
        focusButton.setVisibility(View.VISIBLE);
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickThrottle keeps quick repeated taps from sending several follow requests.
                if (ClickThrottle.isClickAllowed()) {
                    if (!UserUtils.isLogin()) {
                        // Without a login the tap only opens the login screen, tagged with "fans",
                        // and no request is sent.
                        UserUtils.openLogin(UserHomeActivity.this, "fans");
                    } else {
                        if(pojo!=null){
                            // The current isFollow is passed along, so the manager is told whether
                            // this tap follows or unfollows.
                            TopicSubscribeManager.getInstance().followUser(pojo.user.user.uid, pojo.user.user.isFollow, new TopicSubscribeManager.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // The toast and the button read the flag before it is flipped
                                    // on the next lines: if it was true, the user just unfollowed,
                                    // and "取消关注" is shown while the button switches to unfollowed.
                                    Toast.makeText(UserHomeActivity.this, pojo.user.user.isFollow ? "取消关注" : "关注成功", Toast.LENGTH_SHORT).show();
                                    updateFollowButton(true, !pojo.user.user.isFollow);
                                    pojo.user.user.isFollow = !pojo.user.user.isFollow;
                                    if(themeContainer!=null){
                                        // Sends event 1 with this MinePOJO to every listener
                                        // except the one tagged with this list's hash code, which
                                        // is this activity's own dataChangeListener (tagged in
                                        // initViews), so the page does not handle its own change
                                        // twice.
                                        EventDispatcher.getInstance().dispatchExcept(themeContainer.hashCode()+"",1,pojo);
                                    }
                                }

                                @Override
                                public void onFailure(int code) {
                                    Toast.makeText(UserHomeActivity.this, pojo.user.user.isFollow ? "取消失败" : "关注失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
        // isFollowing starts false, so for a user not yet followed this call changes nothing and
        // the layout's default button look stays.
        updateFollowButton(false, pojo.user.user.isFollow);
    }


    /**
     * Throws when the response is null or the profile uid is empty, so bad data never reaches
     * showSelfInfo or showOtherInfo.
     */
    private void validateMinePojo(MinePOJO pojo) {
        if (pojo == null || TextUtils.isEmpty(pojo.user.user.uid)) {
            throw new RuntimeException("接口数据错误");
        }
    }

    private void initViews() {
        swipeBackLayout = (SwipeBackLayout)findViewById(R.id.swipeBackLayout);
        // Swiping from the left edge closes the page.
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        userHeader = (LinearLayout) findViewById(R.id.ll_user_header);
        // On the own page the header gets a 46dp bottom margin; other users' pages keep the
        // layout's margin.
        if (isMySelf) {
            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) userHeader.getLayoutParams();
            headerLayoutParams.bottomMargin = DensityUtils2.dpToPx(46f);
            userHeader.setLayoutParams(headerLayoutParams);
        }
        msgScrollView = (NestedScrollView) findViewById(R.id.rl_msg_contain);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        actionBarParent = (CropRelativeLayout) findViewById(R.id.action_bar_parent);
        coverImage = (ImageView) findViewById(R.id.user_home_header_cover);
        // Tints the cover with semi-transparent black; the cover is then handed to the action bar
        // container so it can draw that image behind the toolbar.
        coverImage.setColorFilter(Color.parseColor("#73000000"));
        actionBarParent.setTopicBg(coverImage);
        headerView = (MineHomeHeaderView) findViewById(R.id.header_view);
        themeContainer = (RecyclerView) findViewById(R.id.mine_theme_container);
        backButton = (ImageView) findViewById(R.id.toolbar_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        noDataView = (LinearLayout) findViewById(R.id.no_data_view);
        noDataDesc = (TextView) findViewById(R.id.no_data_desc);
        NetErrAndLoadView netErrAndLoadView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
        bindErrorView(netErrAndLoadView);
        bindContentView(themeContainer,this);
        editButton = (ImageView) findViewById(R.id.tm_mine_edit_right);
        publishTitleText=(TextView) findViewById(R.id.my_publish_txt);
        if (isMySelf) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button opens the profile editor only when a user is logged in.
                    if (UserUtils.isLogin()) {
                        UserUtils.openProfile(UserHomeActivity.this);
                    }
                }
            });
        } else {
            editButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        publishAdapter = new UserHomeFeedAdapter(this,glideRequests,userId);
        layoutManager = new LinearLayoutManager(this);
        themeContainer.setAdapter(publishAdapter);
        // The tag is the list's hash code, the same string the follow handler passes to
        // dispatchExcept, so this listener skips events it sent itself.
        dataChangeListener.tag = themeContainer.hashCode()+"";
        themeContainer.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Leaves a 10dp gap below every list item.
                outRect.set(0,0,0, DensityUtils2.dpToPx(10));
            }
        });
        themeContainer.setLayoutManager(layoutManager);
        themeContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging runs only on other users' pages, when no load is in flight and the scroll
                // is not upward. Example: with 20 items, once item 17 (20 - 3) is the last visible
                // one, loadMore runs.
                if (!isLoading) {
                    if (dy >= 0 && !isMySelf){
                        if(layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 3){
                            loadMore();
                        }
                    }
                }
            }
        });
        headerView.setAvatarListener(new MineHomeHeaderView.AvatarClickListener() {
            @Override
            public void onAvatarClicked() {
                // On the own page the avatar opens the profile editor; otherwise it opens a
                // full-screen preview.
                if (isMySelf) {
                    UserUtils.openProfile(UserHomeActivity.this);
                } else {
                    openAvatarPreview();
                }
            }
        });
        focusButton = (LinearLayout) findViewById(R.id.btn_focus);
        applyStatusBarPadding();
        // Derives a crop value for the cover from the collapse offset and shows the toolbar title
        // only once the header has collapsed past the cover.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // 移动过程中，
                int lastOffset = -(coverImage.getHeight() - actionBarParent.getHeight());
                // Clamps the offset into lastOffset..0: with lastOffset -450, an offset of 0 gives
                // 0, -200 gives -200, and -500 gives -450.
                int radio = Math.min(Math.max(lastOffset, offset), 0);
                actionBarParent.setImageRadio(radio);
                // This holds while the offset has not gone below lastOffset, because radio then
                // equals the offset; only when the offset is past lastOffset (e.g. -500 against
                // -450) does radio exceed it and the title slide in.
                if (offset >= radio) {
                    // The visibility check keeps the animation from starting again on every offset
                    // callback once the title is hidden.
                    if (toolbarTitle.getVisibility() != View.INVISIBLE) {
                        toolbarTitle.clearAnimation();
                        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_out_bottom);
                        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // 必须要首先调用,让它有高度，可以被平移
                                toolbarTitle.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The title ends up INVISIBLE, not GONE, so the toolbar keeps its
                                // layout.
                                toolbarTitle.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        toolbarTitle.startAnimation(slideOutBottom);
                    }
                } else {
                    if (toolbarTitle.getVisibility() != View.VISIBLE) {
                        toolbarTitle.clearAnimation();
                        Animation slideInBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_in_bottom);
                        slideInBottom.setAnimationListener(new Animation.AnimationListener() {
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
                        toolbarTitle.startAnimation(slideInBottom);
                        // Set to VISIBLE right after starting, so later offset callbacks see it
                        // visible and don't restart the slide-in.
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Registered last, after the adapter exists, and removed again in onDestroy.
        EventDispatcher.getInstance().addListener(dataChangeListener);
    }

    /**
     * Opens the avatar in the full-screen image viewer by wrapping it as a one-image card, as the
     * viewer expects.
     */
    private void openAvatarPreview() {
        // The viewer reads the current avatar drawable through this static array, apparently so it
        // can show an image before the full-size file loads.
        ImageFullScreenActivity.drawables = new Drawable[]{headerView.getAvatarDrawable()};
        MainListCardBean temp = new MainListCardBean();
        MainListCardContentBean cardContent = new MainListCardContentBean();
        ArrayList<ImageBean> images = new ArrayList<>();
        ImageBean imageBean = new ImageBean();
        imageBean.url = avatarUrl;
        // Both the thumbnail and the large URL are passed, taken from the fields that showSelfInfo
        // or showOtherInfo set.
        imageBean.large.url = avatarLargeUrl;
        imageBean.info.mime = "image/jpeg";
        images.add(imageBean);
        cardContent.images = images;
        temp.content = cardContent;
        ArrayList<Rect> rects = new ArrayList<>();
        // The avatar's on-screen rectangle goes with the intent so the viewer can start from that
        // position.
        rects.add(headerView.getAvatarRect());
        Intent intent = new Intent(this, ImageFullScreenActivity.class);
        intent.putExtra("data",temp);
        intent.putExtra("index",0);
        intent.putExtra("rect", rects);
        intent.putExtra("share", false);
        startActivity(intent);
        // Zero animations replace the default activity transition.
        overridePendingTransition(0,0);
    }

    /**
     * 将标题栏下移到状态栏之下
     */
    private void applyStatusBarPadding() {
        // Below KitKat no padding is added; on KitKat and later the action bar is pushed down by
        // the status-bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int height = getStatusHeight(this);
            if (height <= 0) {
                // A lookup failure returns -1, so 25dp is used instead.
                height = DensityUtils2.dpToPx(25);
            }
            actionBarParent.setPadding(0, height, 0, 0);
        }
    }


    /**
     * Reads the system status_bar_height dimension through reflection on the internal R$dimen
     * class and turns it into pixels.
     */
    public static int getStatusHeight(Context context) {

        // Stays -1 when any step of the reflection fails, because every exception is caught below.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            // The field holds a resource id, not a size; getDimensionPixelSize converts that id
            // into pixels for the current screen.
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {
        // Only the own page follows login-state changes; another user's header is not touched.
        if (!isMySelf) {
            return;
        }
        if (headerView != null) {
            // Here the header is updated with the new auth user and false, while the initial fill
            // passes true.
            headerView.setData(authInfo.user, false);
        }
        toolbarTitle.setText(authInfo.user.nickname);
    }

    @Override
    protected void onDestroy() {
        // If onCreate stopped early on an empty uid, refreshReceiver is still non-null but was
        // never registered, and the IllegalArgumentException from unregistering it is caught here.
        try {
            if (authStateReceiver != null) {
                unregisterReceiver(authStateReceiver);
            }
            if (refreshReceiver != null) {
                unregisterReceiver(refreshReceiver);
            }
        } catch (IllegalArgumentException e) {
            // 接收器未注册
        }
        // Always runs, outside the try, so the listener is removed even when unregistering failed.
        EventDispatcher.getInstance().removeListener(dataChangeListener);
        super.onDestroy();
    }

    public void setNoDataVisibility(boolean show) {
        if (show) {
            noDataView.setVisibility(View.VISIBLE);
            // The empty-state text differs for the own page and for another user's page.
            noDataDesc.setText(isMySelf ? getString(R.string.no_mood) : getString(R.string.no_mood_other));
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onParentEvent(int eventType) {
        loadUserInfo();
    }

    /**
     * Only ever shows the empty state; a non-empty list leaves the current views unchanged.
     */
    public void refreshData(List<TopicCardBean> topicCards) {
        if (topicCards == null || topicCards.size() == 0) {
            setNoDataVisibility(true);
        }
    }

    private void updateFollowButton(boolean animation, boolean isfollowed) {
        if (isFollowing != isfollowed) {
            focusButton.setSelected(isfollowed);
            // The button's label is found by id on each call; followed and not-followed states
            // each get their own text and colour.
            TextView textView = ((TextView) findViewById(R.id.focus_btn_text));
            if (isfollowed) {
                textView.setText("已关注");
                textView.setTextColor(getResources().getColor(R.color.user_fouce_color));
            } else {
                textView.setText("关注");
                textView.setTextColor(getResources().getColor(R.color.user_unfouce_color));
            }
            isFollowing = isfollowed;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes counts on every return to the page, for example after editing the profile.
        updateUser();
    }

    public void updateUser() {
        // Before the first profile response arrives userPojo is null, so nothing is updated.
        if (userPojo != null) {
            headerView.updateCounts(userPojo,isMySelf);
            updatePublish(isMySelf);
        }
    }

    /**
     * Uses the publish count from the server response, e.g. 12 gives "全部动态（12）".
     */
    private void updatePublishCount(UserPOJO userPojo){
        publishTitleText.setText("全部动态（"+userPojo.count.publish+"）");
    }
    public void updatePublish(final boolean relay) {
        // Only applies on the own page and only after onCreate has created mUserNum; the count
        // comes from the shared static object, not the server.
        if(mUserNum!=null&&relay){
            publishTitleText.setText("全部动态（"+mUserNum.publishCount+"）");
            // A count of zero also shows the empty state, unless it is already visible.
            if (mUserNum.publishCount == 0) {
                if(noDataView.getVisibility()!=View.VISIBLE){
                    setNoDataVisibility(true);
                }
            }
        }
    }

    /**
     * A non-static inner class, so each instance is tied to the activity that created it; all
     * counts start at 0.
     */
    public class PublishCount {
        public int likeCount;
        public int commentCount;
        public int publishCount;
        public int shareCount;
        public int fansCount;
        public int idolsCount;
        public int subCount;
    }

    /** 数据改变监听，刷新界面 **/
    EventDispatcher.EventListener dataChangeListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int eventType, Object... args) {
            switch (eventType) {
                case 0: {
                    // Matching is by card id and skips the same instance, because that object
                    // already holds the new values; nothing happens while the adapter is empty.
                    if(args!=null&&args.length>0&&args[0] instanceof MainListCardBean){
                        MainListCardBean cardBean = (MainListCardBean) args[0];
                        if(publishAdapter!=null&&publishAdapter.getDataCount()>0){
                            List<Object> items = publishAdapter.items;
                            for(int i=0;i<items.size();i++){
                                Object o = items.get(i);
                                if(o instanceof MainListCardBean){
                                    MainListCardBean temp = (MainListCardBean) o;
                                    if(temp!=cardBean&&temp.id!=null&& temp.id.equals(cardBean.id)){
                                        temp.content.votes = cardBean.content.votes;
                                    }
                                }
                            }
                            // The whole list is redrawn, since matching cards can be anywhere in
                            // it.
                            publishAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Event 1 can carry a card, a MinePOJO or a MessageCardBean, and each one is
                // handled by its own block below.
                case 1:{
                    if(args!=null&&args.length>0&&args[0] instanceof MainListCardBean){
                        MainListCardBean clickBean = (MainListCardBean) args[0];
                        if(publishAdapter!=null&&publishAdapter.getDataCount()>0){
                            List<Object> items = publishAdapter.items;
                            for(int i=0;i<items.size();i++){
                                Object o = items.get(i);
                                if(o instanceof MainListCardBean){
                                    MainListCardBean temp = (MainListCardBean) o;
                                    // For a card payload the cards are matched by card id, while
                                    // the profile's follow button changes only if the card's
                                    // author uid equals the shown user's uid.
                                    if(temp!=clickBean&&temp.id!=null&& temp.id.equals(clickBean.id)){
                                        temp.isFollow = clickBean.isFollow;
                                    }
                                }
                            }
                            publishAdapter.notifyDataSetChanged();
                        }
                        if(minePojo!=null&&minePojo.user!=null&&minePojo.user.user!=null) {
                            if (clickBean.user!=null&&clickBean.user.uid!=null&&clickBean.user.uid.equals(minePojo.user.user.uid)){
                                minePojo.user.user.isFollow = clickBean.isFollow;
                                updateFollowButton(true,minePojo.user.user.isFollow);
                            }
                        }
                    }
                    if(args!=null&&args.length>0&&args[0] instanceof MinePOJO){
                        MinePOJO  other = (MinePOJO) args[0];
                        // Skips its own MinePOJO instance; another profile of the same uid updates
                        // the button, and then every card whose author uid matches takes its
                        // follow state.
                        if(minePojo!=null&&minePojo!=other&&minePojo.user!=null&&minePojo.user.user!=null) {
                            if(minePojo.user.user.uid.equals(other.user.user.uid)){
                                minePojo.user.user.isFollow = other.user.user.isFollow;
                                updateFollowButton(true,minePojo.user.user.isFollow);
                            }
                        }
                        if(publishAdapter!=null&&publishAdapter.getDataCount()>0){
                            List<Object> items = publishAdapter.items;
                            for(int i=0;i<items.size();i++){
                                Object o = items.get(i);
                                if(o instanceof MainListCardBean){
                                    MainListCardBean temp = (MainListCardBean) o;
                                    if(temp!=null&&temp.user!=null&&temp.user.uid!=null){
                                        if(other!=null&&other.user!=null&&other.user.user!=null){
                                            if(temp.user.uid.equals(other.user.user.uid)){
                                                temp.isFollow = other.user.user.isFollow;
                                            }
                                        }
                                    }
                                }
                            }
                            publishAdapter.notifyDataSetChanged();
                        }
                    }

                    if(args!=null&&args.length>0&&args[0] instanceof MessageCardBean){
                        MessageCardBean other = (MessageCardBean) args[0];
                        if(minePojo!=null&&minePojo.user!=null&&minePojo.user.user!=null) {
                            // A message card names its user by user.id, which is compared with the
                            // profile uid and with each card's author uid.
                            if(minePojo.user.user.uid.equals(other.user.id)){
                                minePojo.user.user.isFollow = other.user.isFollow;
                                updateFollowButton(true,minePojo.user.user.isFollow);
                            }
                        }
                        if(publishAdapter!=null&&publishAdapter.getDataCount()>0){
                            List<Object> items = publishAdapter.items;
                            for(int i=0;i<items.size();i++){
                                Object o = items.get(i);
                                if(o instanceof MainListCardBean){
                                    MainListCardBean temp = (MainListCardBean) o;
                                    if(temp!=null&&temp.user!=null&&temp.user.uid!=null){
                                        if(other!=null&&other.user!=null&&other.user.id!=null){
                                            if(temp.user.uid.equals(other.user.id)){
                                                temp.isFollow = other.user.isFollow;
                                            }
                                        }
                                    }
                                }
                            }
                            publishAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case 2:{
                    if(args!=null&&args.length>0&&args[0] instanceof MainListCardBean){
                        MainListCardBean cardBean = (MainListCardBean) args[0];
                        if(publishAdapter!=null&&publishAdapter.getDataCount()>0){
                            List<Object> items = publishAdapter.items;
                            for(int i=0;i<items.size();i++){
                                Object o = items.get(i);
                                if(o instanceof MainListCardBean){
                                    MainListCardBean temp = (MainListCardBean) o;
                                    if(temp!=cardBean&&temp.id!=null&& temp.id.equals(cardBean.id)){
                                        temp.isLike = cardBean.isLike;
                                        // The like count is copied only when both cards have a
                                        // count object; the like flag is always copied.
                                        if (temp.count != null && cardBean.count != null) {
                                            temp.count.like = cardBean.count.like;
                                        }
                                    }
                                }
                            }
                            publishAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    /** 主题关注、取消关注刷新 **/
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_topic_focus_data_refresh".equals(intent.getAction()) && isMySelf) {
                // Reads the current subscribed topics from TopicSubscribeManager; an empty result
                // shows the no-data view.
                refreshData(TopicSubscribeManager.getInstance().loadSubscribedTopics());
            }
        }
    };

}
