/*
 * Bottom bar of a main-list card showing like and comment counts, an optional featured comment and
 * a share button, with all taps handled in one onClick. setData stores the card and redraws
 * through updateViews. A like is applied to the card at once, passed on to other lists, and undone
 * if the server call fails or rejects it. When the host is a BaseActivity, each tap first notifies
 * the activation listener, which lets the parent card count the engagement. onFinishInflate must
 * have run before setData, because updateViews uses the children it looks up.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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

public class MainListCardBottomView extends LinearLayout implements View.OnClickListener {

    private ImageView likeIcon;
    private LottieAnimationView likeAnim;
    private TextView likeCount;
    private TextView commentCount;
    private LinearLayout hotCommitLayout;
    private TextView hotCommitText;
    /**
     * Captured from the inflated layout before any card is bound, so non-punchline cards can
     * restore what punchline cards overwrite.
     */
    private Drawable defaultLikeIcon;
    private ColorStateList defaultCommentColors;

    private MainListCallback listener;
    private MainListCardBean card;

    public MainListCardBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveListener(MainListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        likeIcon = (ImageView) findViewById(R.id.like_icon_img);
        likeAnim = (LottieAnimationView) findViewById(R.id.like_icon_anim);
        likeCount = (TextView) findViewById(R.id.like_num);
        commentCount = (TextView) findViewById(R.id.commit_num);
        defaultLikeIcon = likeIcon.getDrawable();
        defaultCommentColors = commentCount.getTextColors();

        hotCommitLayout = (LinearLayout) findViewById(R.id.layout_hot_commit);
        hotCommitText = (TextView) findViewById(R.id.text_hot_commit);
        hotCommitLayout.setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        findViewById(R.id.layout_commit).setOnClickListener(this);
        findViewById(R.id.share_icon).setOnClickListener(this);

        // Swaps the static icon for the Lottie view while the animation plays and back when it
        // ends or is cancelled, so only one of them is visible at a time.
        likeAnim.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                likeIcon.setVisibility(View.GONE);
                likeAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeIcon.setVisibility(View.VISIBLE);
                likeAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                likeIcon.setVisibility(View.VISIBLE);
                likeAnim.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setData(MainListCardBean card) {
        this.card = card;
        updateViews();
    }

    /**
     * Reads the card's counts, comment and type, so card must already be set. For punchline cards,
     * the liked or unliked count colour set first is overridden with white.
     */
    public void updateViews() {
        likeCount.setText(card.count.like + "");
        commentCount.setText(card.count.comment + "");

        likeCount.setTextColor(
                getResources().getColor(card.isLike ? R.color.liked_num_color : R.color.unliked_num_color)
        );

        // 一级评论布局
        if (card.comment.status) {
            hotCommitLayout.setVisibility(VISIBLE);
            hotCommitText.setText(card.comment.text);
        } else {
            hotCommitLayout.setVisibility(GONE);
        }

        // Punchline cards use light assets and white text and hide share. The else branch restores
        // the selected state, share visibility, icon and comment colour.
        if ("punchline".equals(card.type)) {
            setSelected(true);
            findViewById(R.id.share_icon).setVisibility(View.GONE);

            likeIcon.setImageResource(R.drawable.main_list_icon_like_light);
            likeAnim.cancelAnimation();
            likeAnim.setAnimation("lottie/icon_card_like_animation_light.json");
            likeCount.setTextColor(getResources().getColor(R.color.white));

            commentCount.setTextColor(getResources().getColor(R.color.white));
        } else {
            setSelected(false);
            findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
            likeIcon.setImageDrawable(defaultLikeIcon);
            commentCount.setTextColor(defaultCommentColors);
            likeAnim.setVisibility(GONE);
            likeAnim.cancelAnimation();
        }

        // Set after both branches, so the icon's selected state matches isLike for every card
        // type.
        likeIcon.setSelected(card.isLike);
    }

    @Override
    public void onClick(View v) {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setActive(true);

            // Notifies the card view before the action, so a like, comment or share tap counts as
            // engagement even if the action itself then returns early.
            if (listener != null) listener.onEvent();
        }

        switch (v.getId()) {
            case R.id.layout_like:
                if (card == null) return;

                // Liking needs a logged-in user; otherwise the login screen opens and no state
                // changes.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) v.getContext(), "");
                    return;
                }

                UserPOJO authInfo = UserUtils.getAuthInfo().getUser();
                UserBean user = new UserBean(authInfo.uid, authInfo.nickname, authInfo.avatar);

                // like is the state being requested and target is the card it applies to. Both are
                // kept for the server callback, since this view may be bound to another card by
                // the time the server answers.
                final boolean like = !card.isLike;
                final MainListCardBean target = card;

                // Applied before the request for immediate feedback. For example, a card with 10
                // likes that is not liked becomes liked with 11, and a later failure brings it
                // back to 10.
                card.isLike = !card.isLike;
                card.count.like += card.isLike ? 1 : -1;
                updateViews();

                // The list is found two parents up. dispatchExcept gets that RecyclerView's
                // hashCode string as the key to skip, with event code 2 and the card.
                if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof RecyclerView) {
                    EventDispatcher.getInstance().dispatchExcept("" + ((RecyclerView) getParent().getParent()).hashCode(), 2, new Object[]{card});
                }

                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("newsid", card.id);
                map.put("operation", card.isLike ? "like" : "canclike");
                MxStatisticsAgent.onEvent("News_ClickLike_PPC_YZY", map);

                // The animation plays only when liking; unliking just redraws.
                if (card.isLike) {
                    likeAnim.cancelAnimation();
                    likeAnim.playAnimation();
                }

                // The request carries the requested state, the user id and the card id; onNext
                // hands the result to onResult.
                CommunityApi.likeMedium(like, user.getId(), card.id, "1").subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reverts only if the card still holds the requested state, so a later tap
                        // that already flipped it back is not undone a second time. The view is
                        // redrawn only if it still shows that card.
                        if (target.isLike == like) {
                            target.isLike = !like;
                            target.count.like += like ? -1 : 1;
                            if (target == card) updateViews();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onResult((ApiResultCodeEntity)o);
                    }

                    public void onResult(ApiResultCodeEntity result) {
                        // A rejection arrives here as a code other than 200; undo like onError.
                        if (result == null || result.code != 200) onError(null);
                    }
                });
                break;

            case R.id.layout_commit:
            case R.id.layout_hot_commit:
                // A throttled tap returns at once. An allowed tap with a card opens the comment
                // screen and logs whether the featured comment or the plain comment button was
                // tapped.
                if (ClickThrottle.isClickAllowed()) {
                    if (card != null) {
                        Intent intent = new Intent(getContext(), PushCommentActivity.class);
                        intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                        intent.putExtra("data", card);
                        getContext().startActivity(intent);

                        LinkedHashMap<String, String> m = new LinkedHashMap<>();
                        m.put("newsid", card.id);
                        m.put("type", R.id.layout_hot_commit == v.getId() ? "wonderful-comm" : "ordinary-comm");
                        MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", m);
                    }
                } else return;

                break;

            case R.id.share_icon:
                // Does nothing until a card is bound.
                if (card != null) ShareIntentHelper.shareCard(card, getContext());
                break;

            default:
                break;
        }
    }
}
