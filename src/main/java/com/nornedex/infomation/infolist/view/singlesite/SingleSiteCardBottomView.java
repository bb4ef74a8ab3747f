/*
 * Draws the like count, comment count, optional hot-comment line and share button under a card,
 * and handles taps on them. Every tap first marks a BaseActivity host active and fires the active
 * listener, which the card uses to mark itself active as user-driven. Liking is optimistic: the
 * bean is toggled and redrawn, the new state is broadcast and dispatched, and the request runs
 * afterwards. A failed or rejected request reverts the bean. setData must run after inflation,
 * because refreshViews uses the views found in onFinishInflate.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.view.mainlist.MainListCallback;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.LinkedHashMap;

/**
 * Single site main list item card bottom view
 */
public class SingleSiteCardBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * The same bean the card passes in. The like toggle changes it in place, so the card sees the
     * new like state too.
     */
    private MainListCardBean cardData;

    private LottieAnimationView likeAnimView;
    private ImageView likeIconView;
    private TextView likeNumView;
    private TextView commentNumView;
    private LinearLayout hotCommentLayout;
    private TextView hotCommentText;

    /**
     * Optional, and invoked only when the host is a BaseActivity.
     */
    private MainListCallback activeListener;

    public SingleSiteCardBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveListener(MainListCallback activeListener) {
        this.activeListener = activeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        likeIconView = (ImageView) findViewById(R.id.like_icon_img);
        likeAnimView = (LottieAnimationView) findViewById(R.id.like_icon_anim);
        likeNumView = (TextView) findViewById(R.id.like_num);
        commentNumView = (TextView) findViewById(R.id.commit_num);

        hotCommentLayout = (LinearLayout) findViewById(R.id.layout_hot_commit);
        hotCommentText = (TextView) findViewById(R.id.text_hot_commit);


        hotCommentLayout.setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        findViewById(R.id.layout_commit).setOnClickListener(this);
        findViewById(R.id.share_icon).setOnClickListener(this);

        // Keeps exactly one of the static icon and the animation visible. The animation shows only
        // while it plays, and a cancel restores the icon just as an end does.
        likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeIconView.setVisibility(GONE);
                likeAnimView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeIconView.setVisibility(VISIBLE);
                likeAnimView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeIconView.setVisibility(VISIBLE);
                likeAnimView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void setData(MainListCardBean cardData) {
        this.cardData = cardData;
        refreshViews();
    }

    /**
     * Redraws everything from the bean. It ends by hiding and cancelling the like animation, so
     * each refresh stops an animation that is running.
     */
    public void refreshViews() {
        likeNumView.setText(cardData.count.like + "" );
        commentNumView.setText(cardData.count.comment + "");
        likeIconView.setSelected(cardData.isLike);
        likeNumView.setTextColor(getResources().getColor(cardData.isLike ? R.color.liked_num_color : R.color.unliked_num_color));
        likeIconView.setSelected(cardData.isLike);

        // When comment.status is false the hot-comment line is removed from layout. It must be
        // non-null.
        if (cardData.comment.status) {
            hotCommentLayout.setVisibility(VISIBLE);
            hotCommentText.setText(cardData.comment.text);
        } else {
            hotCommentLayout.setVisibility(GONE);
        }

        likeAnimView.setVisibility(GONE);
        likeAnimView.cancelAnimation();
    }

    @Override
    public void onClick(View v) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setActive(true);

            if (activeListener != null) {
                activeListener.onEvent();
            }
        }

        switch (v.getId()) {
            case R.id.layout_like: {
                // A user who is not logged in is sent to login, and nothing is toggled or sent.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) v.getContext(), "");
                    break;
                }

                UserPOJO userPOJO = UserUtils.getAuthInfo().getUser();
                UserBean userBean = new UserBean(userPOJO.uid, userPOJO.nickname, userPOJO.avatar);

                // like is the requested state. target pins the bean as of this tap, so the
                // callbacks act on it even if setData later binds another bean.
                final boolean like =  !cardData.isLike;
                final MainListCardBean target = cardData;
                cardData.isLike = !cardData.isLike;
                // Example: an unliked card with 10 likes becomes liked with 11.
                cardData.count.like += (cardData.isLike ? 1 : -1);

                // The UI and broadcast update before the request. A failed request undoes the
                // local toggle.
                refreshViews();
                broadcastLikeStatus();

                // Looks for a RecyclerView four parents up, then two parents up. If neither is
                // one, no dispatch happens. The key is the list's hashCode as a string, with event
                // 2 and the bean.
                if (getParent() != null && getParent().getParent() != null
                        && getParent().getParent().getParent() != null
                        && getParent().getParent().getParent().getParent() != null
                        && getParent().getParent().getParent().getParent() instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) getParent().getParent().getParent().getParent();
                    EventDispatcher.getInstance().dispatchExcept(recyclerView.hashCode() + "", 2, new Object[]{cardData});
                } else if (getParent() != null && getParent().getParent() != null
                        && getParent().getParent() instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) getParent().getParent();
                    EventDispatcher.getInstance().dispatchExcept(recyclerView.hashCode() + "", 2, new Object[]{cardData});
                }

                LinkedHashMap<String, String> values = new LinkedHashMap<>();
                values.put("newsid", cardData.id);
                values.put("operation", cardData.isLike ? "like" : "canclike");
                MxStatisticsAgent.onEvent("News_ClickLike_PPC_YZY", values);

                likeIconView.setSelected(cardData.isLike);

                // The animation starts only after refreshViews, because refreshViews cancels it.
                if (cardData.isLike) {
                    likeAnimView.cancelAnimation();
                    likeAnimView.playAnimation();
                }

                CommunityApi.likeMedium(like, userBean.getId(), cardData.id, "1").subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reverts only while the bean still holds the requested state, so a later
                        // toggle by the user is not overwritten. Example: a failed like turns 11
                        // liked back into 10 unliked. The redraw happens only if this view still
                        // shows that bean.
                        if (target.isLike == like) {
                            target.isLike = !like;
                            target.count.like += like ? -1 : 1;
                            if (target == cardData) refreshViews();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((ApiResultCodeEntity) o);
                    }

                    public void handleResult(ApiResultCodeEntity apiResultCodeEntity) {
                        // A rejection arrives here as a code other than 200; undo like onError.
                        if (apiResultCodeEntity == null || apiResultCodeEntity.code != 200) onError(null);
                    }
                });
                break;
            }
            case R.id.layout_commit:
            case R.id.layout_hot_commit: {
                // Throttled taps return before the comment screen opens and before the event is
                // logged.
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }

                Intent intent = new Intent(getContext(), PushCommentActivity.class);
                intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                intent.putExtra("data", cardData);
                getContext().startActivity(intent);

                LinkedHashMap<String, String> values = new LinkedHashMap<>();
                values.put("newsid", cardData.id);
                values.put("type", R.id.layout_hot_commit == v.getId() ? "wonderful-comm" : "ordinary-comm");
                MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", values);
                break;
            }
            case R.id.share_icon:
                ShareIntentHelper.shareCard(cardData, getContext());
                break;
        }
    }

    /**
     * Sent after the toggle, so it carries the new like state and count.
     */
    private void broadcastLikeStatus() {
        Intent intent = new Intent("action_refresh_like_status");
        intent.putExtra("id", cardData.id);
        intent.putExtra("isLike", cardData.isLike);
        intent.putExtra("likeNum", cardData.count.like);
        getContext().sendBroadcast(intent);
    }
}
