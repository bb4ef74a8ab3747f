/*
 * Shows the detail page of one liked or commented item in a web view, with a bottom bar for like,
 * comment and share. The item comes either as a serialized card in the "data" extra or from the
 * medium detail endpoint, queried with the "id" parameter of the intent's URI. Both paths end in
 * showContent once the card is set. A like posts the toggled state through CommunityApi, updates
 * the card's count and broadcasts the card. The registered eventListener applies like and comment
 * changes sent from elsewhere. A stay timer runs between resume and pause.
 */
package com.nornedex.infomation.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.activity.views.StatusFrameLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DurationStatistics;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;
import rx.Subscription;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的消息 点赞 评论内容详情
 */

public class MessageDetailActivity extends AnimationBaseActivity implements View.OnClickListener {

    LinearLayout webContainer;
    NewsWebView newsWebView;
    ImageView backButton;
    TextView titleView;
    FrameLayout bottomLayout;
    LinearLayout likeLayout;
    LinearLayout commentLayout;
    TextView likeCountView;
    TextView commentCountView;
    protected SwipeBackLayout swipeBackLayout;
    /**
     * Measures time on the page. It starts in onResume and stops in onPause and onDestroy, so only
     * time in the foreground is counted.
     */
    DurationStatistics stayTimer = new DurationStatistics("DetailPage_StayTime_PPC_YZY");
    private LottieAnimationView likeAnimView;
    private ImageView likeIconView;
    /**
     * The item shown. It stays null until it is read from the intent or the network reply arrives,
     * so every click branch checks it before acting.
     */
    private MainListCardBean card;
    /**
     * Set only when the card must be fetched rather than taken from the intent.
     */
    boolean loadingFromNet = false;
    /**
     * Kept so that onDestroy can unsubscribe the detail request once the page is gone.
     */
    private Subscription detailSubscription;

    FrameRootView frameRoot;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        // Closes the page with a toast when there is no intent, or when there is no "data" extra
        // and the URI has an empty "id" parameter.
        if (getIntent() == null || getIntent() != null && (!getIntent().hasExtra("data") && getIntent().getData() != null && TextUtils.isEmpty(getIntent().getData().getQueryParameter("id")))) {
            Toast.makeText(this, "获取新闻ID失败!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Null when the intent carries only a URI, which selects the network path below.
        card = (MainListCardBean) getIntent().getSerializableExtra("data");
        setContentView(R.layout.activity_message_detail);
        // Views must be bound before showContent runs, because it writes into them directly.
        initViews();

        if (null != card)
            showContent();
        else {
            loadingFromNet = true;
            loadDetail();
        }
        // The tag is this instance's hash code, the same string later passed to dispatchExcept in
        // the like handler.
        eventListener.tag = hashCode() + "";
        // Paired with removeListener in onDestroy.
        EventDispatcher.getInstance().addListener(eventListener);
    }

    /**
     * Posts "cid" set to the URI's id, and adds "uid" when a signed-in user has one. The card from
     * onNext is then shown.
     */
    private void loadDetail() {
        // Stays empty when the intent has no URI, and the request is then sent with an empty cid.
        String nid = "";
        if (getIntent().getData() != null) {
            nid = getIntent().getData().getQueryParameter("id");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", nid);
        UserPOJO user = AuthManager.getInstance().getAuthInfo().getUser();
        if (user != null && user.uid != null) {
            params.put("uid", user.uid);
        }
        detailSubscription = GetApiUseCase.post(ApiUrls.getBaseUrl() + "api/medium/detail", params, MainListCardBean.class).subscribe(new Subscriber<MainListCardBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failure only shows a toast, and nothing here retries the request.
                Toast.makeText(MessageDetailActivity.this, "获取内容失败", Toast.LENGTH_SHORT).show();
            }

            public void onNext(MainListCardBean mainListCardBean) {
                // Replaces any card already held before rendering it.
                card = mainListCardBean;
                showContent();
            }
        });
    }

    private void initViews() {

        likeIconView = (ImageView) findViewById(R.id.like_icon_img);
        likeAnimView = (LottieAnimationView) findViewById(R.id.like_icon_anim);
        // The static icon and the animation share one slot. The listener hides the icon while the
        // animation plays and shows it again at the end.
        likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                likeIconView.setVisibility(View.GONE);
                likeAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeIconView.setVisibility(View.VISIBLE);
                likeAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        frameRoot = (FrameRootView) findViewById(R.id.fl_conatain);
        frameRoot.setDrawStatus(false);
        // Only inset changes are used: the top and bottom sizes are forwarded to the swipe layout.
        // The keyboard callbacks do nothing.
        frameRoot.setStatusSizeListem(new StatusFrameLayout.StatusSizeListener() {
            @Override
            public void onKeyboardShown(int height, int top) {
            }

            @Override
            public void onKeyboardHidden() {
            }

            @Override
            public void onInsetsChanged(int top, int bottom) {
                swipeBackLayout.setTopAndBottom(top, bottom);
            }
        });
        frameRoot.setDrawStatus(false);
        // These flags let the content be laid out behind the status and navigation bars, which is
        // why the inset sizes are forwarded above.
        frameRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        webContainer = (LinearLayout) findViewById(R.id.ll_webview);
        newsWebView = (NewsWebView) findViewById(R.id.mNewsWebView);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom_layout);
        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom_layout);
        likeLayout = (LinearLayout) findViewById(R.id.ll_like);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        likeCountView = (TextView) findViewById(R.id.tv_like);
        commentCountView = (TextView) findViewById(R.id.tv_comment);
    }

    /**
     * Loads the card's page URL and fills in the title, the counts and the like state, then logs a
     * browse event carrying the card id. It is called from onCreate or from the network reply.
     */
    private void showContent() {
        if (card != null) {
            if (newsWebView != null && card != null) {
                newsWebView.loadUrl(card.content.page_url);
            }
            titleView.setText(card.content.title);
            likeCountView.setText(card.count.like + "");
            commentCountView.setText(card.count.comment + "");
            likeIconView.setSelected(card.isLike);
            // The icon's selected state and the count colour both follow isLike, and refreshLike
            // repeats these two steps.
            likeCountView.setTextColor(getResources().getColor(card.isLike ? R.color.liked_num_color : R.color.unliked_num_color));

            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("newsid", card.id);
            MxStatisticsAgent.onEvent("DetailPage_Browse_PPC_YZY", map);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_like:
                if (card != null) {
                    // Liking requires a login. Without one, the login screen opens and no request
                    // is sent.
                    if (!UserUtils.isLogin()) {
                        UserUtils.openLogin(this, "");
                        return;
                    }
                    UserPOJO user = UserUtils.getAuthInfo().getUser();
                    // state is the toggled value, captured before the request. For example, with
                    // isLike false and a count of 10, state is true, and on a reply isLike becomes
                    // true and the count 11. If an event already set isLike to true, the count is
                    // left alone.
                    boolean state = !card.isLike;
                    // Sends the toggled state, the user id obtained through a UserBean, the card
                    // id and "1" as the last argument.
                    CommunityApi.likeMedium(state, new UserBean(user.uid, user.nickname, user.avatar).getId(), card.id, 1 + "").subscribe(new Subscriber<ApiResultCodeEntity>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void onNext(ApiResultCodeEntity apiResultCodeEntity) {
                            if (card.isLike != state) {
                                card.isLike = state;
                                card.count.like += card.isLike ? 1 : -1;
                            }
                            refreshLike();

                            // Sends event type 2 with the updated card, passing this page's hash
                            // code, which matches the listener tag set in onCreate.
                            EventDispatcher.getInstance().dispatchExcept(MessageDetailActivity.this.hashCode() + "", 2, card);

                            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                            map.put("newsid", card.id);
                            map.put("operation", card.isLike ? "like" : "canclike");
                            MxStatisticsAgent.onEvent("News_ClickLike_PPC_YZY", map);

                        }
                    });

                }
                break;
            case R.id.ll_comment:
                if (card != null) {
                    // ClickThrottle keeps rapid taps from opening the comment screen more than
                    // once.
                    if (ClickThrottle.isClickAllowed()) {
                        // The comment screen receives the whole card and FROM_OTHER as its source.
                        // This page changes its comment count only through event type 4.
                        Intent intent = new Intent(this, PushCommentActivity.class);
                        intent.putExtra("data", card);
                        intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                        startActivity(intent);
                        // 发布评论入口统计
                        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                        map.put("newsid", card.id);
                        map.put("type", "ordinary-comm");
                        MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", map);

                    }

                }
                break;
            case R.id.iv_share:
                if (card != null) {
                    // Sharing is handed the card and this activity as the context.
                    ShareIntentHelper.shareCard(card, this);
                }

                break;
        }
    }

    /**
     * Redraws the like count and state from the card. The animation plays only when the card is
     * liked, so unliking switches the icon without it.
     */
    private void refreshLike() {
        if (likeCountView != null && card != null && likeAnimView != null) {
            likeCountView.setText(card.count.like + "");
            if (card.isLike) {
                likeAnimView.playAnimation();
            }
            likeIconView.setSelected(card.isLike);
            likeCountView.setTextColor(getResources().getColor(card.isLike ? R.color.liked_num_color : R.color.unliked_num_color));
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page directly instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stayTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stayTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stayTimer.stop();
        // Cancels a detail request that is still pending, so its callbacks do not render into a
        // destroyed page.
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
        EventDispatcher.getInstance().removeListener(eventListener);
    }

    /**
     * Type 4 carries a note id and a new comment count. Type 2 carries a card whose like state and
     * like count are copied onto the shown card without comparing ids.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {

        @Override
        public void onEvent(int type, Object... params) {
            switch (type) {
                case 4://评论更新
                    if (params != null && params.length == 2) {
                        // Assumes params[0] is a String and params[1] an Integer, which is unboxed
                        // on the call.
                        updateCommentCount((String) params[0], (Integer) params[1]);
                    }
                    break;
                case 2://点赞更新
                    if (params != null && params.length > 0 && params[0] instanceof MainListCardBean) {
                        MainListCardBean like = (MainListCardBean) params[0];
                        if (card != null) {

                            card.isLike = like.isLike;
                            // The like count is copied only when both cards have a count object,
                            // while isLike is copied either way.
                            if (card.count != null && like.count != null) {
                                card.count.like = like.count.like;
                            }

                            refreshLike();

                        }

                    }
                    break;
                default:
            }
        }
    };

    /**
     * Applies a count only when noteId equals the shown card's id. For example, ("42", 7) sets a
     * card with id "42" to show 7 and is ignored for any other card.
     */
    private void updateCommentCount(String noteId, int count) {
        if (commentCountView != null && card != null && card.id != null && card.id.equals(noteId)) {
            card.count.comment = count;
            commentCountView.setText(card.count.comment + "");
        }
    }
}
