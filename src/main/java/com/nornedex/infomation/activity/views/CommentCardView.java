/*
 * List card for one comment, showing the author's avatar, name and time, the like count, the text,
 * an optional picture and nested sub-comments. Child views and click handlers are wired once in
 * initViews. bindData stores the CommentBean and refreshes every view, and the click handlers read
 * that stored bean, so they act on whichever bean was bound last. A like updates the bean locally,
 * rebinds, plays an animation and then sends a like request. Tapping a loaded picture hands its
 * drawable, its on-screen rectangle and its URLs to the full-screen image screen.
 */
package com.nornedex.infomation.activity.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.LikeCountBean;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardContentBean;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Subscriber;

import java.util.ArrayList;

public class CommentCardView extends CardLayout<CommentBean> {

    ImageView avatarView;
    TextView nikeNameView;
    TextView timeView;
    TextView likeCountView;
    TextView contentView;
    LinearLayout subCommentContainer;
    FlatListView subCommentList;
    LinearLayout likeLayout;
    ImageView commentPicView;
    private LottieAnimationView likeAnim;
    private ImageView likeIconView;

    /**
     * Read only during bindData, so changing it through setSubCommentVisivity takes effect on the
     * next bind, not on the current display.
     */
    boolean subCommentVisible = true;

    public CommentCardView(Context context) {
        super(context);
    }

    public CommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_icon);
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile screen, with the author id as the "uid" extra, only
                // when ClickThrottle.isClickAllowed returns true.
                if (ClickThrottle.isClickAllowed()) {
                    Intent loginIntent = new Intent(getContext(), UserHomeActivity.class);
                    loginIntent.putExtra("uid", cardBean.getUser().getId());
                    getContext().startActivity(loginIntent);
                }
            }
        });
        commentPicView = (ImageView) findViewById(R.id.iv_comment_pic);
        nikeNameView = (TextView) findViewById(R.id.tv_nike_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        likeCountView = (TextView) findViewById(R.id.tv_like_count);
        contentView = (TextView) findViewById(R.id.tv_content);
        subCommentContainer = (LinearLayout) findViewById(R.id.ll_sub_comment_containt);
        subCommentList = (FlatListView) findViewById(R.id.ll_sub_comment);

        likeLayout = (LinearLayout) findViewById(R.id.linearLayout);


        likeIconView = (ImageView) findViewById(R.id.like_icon_img);
        likeAnim = (LottieAnimationView) findViewById(R.id.like_icon_anim);

        // The static icon and the animation view swap visibility when the animation starts and
        // ends, so only one of them shows at a time.
        likeAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeIconView.setVisibility(View.INVISIBLE);
                likeAnim.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeIconView.setVisibility(View.VISIBLE);
                likeAnim.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a login the tap only opens the login screen, and the cast requires the
                // view's context to be an Activity.
                if (!UserUtils.isLogin()) {
                    UserUtils.openLogin((Activity) v.getContext(), "");
                } else {
                    // A like is sent only while the bean is not yet liked. A second tap shows a
                    // toast and sends nothing.
                    if (cardBean.getLike() <= 0) {
                        // The bean is changed before the request is made, so the rebind below
                        // updates the count and icon at once. Nothing in the response callbacks
                        // touches the card.
                        cardBean.setLike(1);
                        if (cardBean.getCount() != null) {
                            cardBean.getCount().count();
                        }
                        // Rebinds the same bean to refresh the views; bindData ignores the
                        // position argument.
                        bindData(0, cardBean);
                        if (cardBean.getLike() > 0)
                            likeAnim.playAnimation();
                        MxStatisticsAgent.onEvent("Comment_ClickLike_PPC_YZY", "operation", "like");
                        // The request carries the logged-in user's uid, the comment id, the
                        // comment author's id as the target, and status "1".
                        LikeCountBean likeCountBean = new LikeCountBean();
                        likeCountBean.setUid(UserUtils.getAuthInfo().getUser().uid);
                        likeCountBean.setCid(cardBean.getId());
                        likeCountBean.setTargetid(cardBean.getUser().getId());
                        likeCountBean.setStatus("1");
                        CommunityApi
                                .likeComment(likeCountBean).subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onResult((ApiResultCodeEntity) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            public void onResult(ApiResultCodeEntity apiResultCodeEntity) {

                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "已经点赞过了!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void bindData(int position, final CommentBean item) {
        // A null item leaves the card showing its previous data.
        if (item != null) {
            cardBean = item;
            nikeNameView.setText(cardBean.getUser().getNickname());
            timeView.setText(cardBean.getCtime());
            // The like count is hidden but keeps its space when it is zero or less. When shown,
            // its color depends on whether the current user has liked the comment.
            if (cardBean.getCount().getLike() <= 0) {
                likeCountView.setVisibility(View.INVISIBLE);
            } else {
                likeCountView.setVisibility(View.VISIBLE);
                likeCountView.setText(cardBean.getCount().getLike() + "");
                likeCountView.setTextColor(getResources().getColor(cardBean.getLike() > 0 ? R.color.liked_num_color : R.color.unliked_num_color));
            }
            if (!TextUtils.isEmpty(cardBean.getText())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(cardBean.getText());
            } else {
                contentView.setVisibility(View.GONE);
            }
            // The avatar loads through the application context and is centre-cropped, then passed
            // through CircleBorderTransformation with 0. The same oval drawable serves as
            // placeholder and error image, and dontAnimate shows the result without a fade.
            com.bumptech.glide.Glide
                    .with(avatarView.getContext().getApplicationContext())
                    .load(cardBean.getUser().getAvatar())
                    .asBitmap()
                    .error(R.drawable.placeholder_oval_drawable_bg)
                    .placeholder(R.drawable.placeholder_oval_drawable_bg)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(avatarView.getContext().getApplicationContext()),
                            new CircleBorderTransformation(avatarView.getContext().getApplicationContext(), 0)})
                    .dontAnimate()
                    .into(avatarView);


            // The picture shows only when the comment has media with a preview URL; otherwise it
            // is removed from the layout.
            if (item.getMedia() != null && item.getMedia().getPreview() != null) {
                commentPicView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide
                        .with(commentPicView.getContext().getApplicationContext())
                        .load(item.getMedia().getPreview())
                        .asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .into(commentPicView);
                commentPicView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Open the full-screen viewer only once the image has been loaded
                        Drawable drawable = commentPicView.getDrawable();
                        if (drawable != null && (drawable instanceof BitmapDrawable
                                || drawable instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                                || drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                            // The loaded drawable goes to the viewer through a static field. The
                            // intent carries a one-image MainListCardBean holding the preview and
                            // origin URLs, index 0, and the picture's on-screen rectangle.
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                            MainListCardBean sc = new MainListCardBean();
                            sc.content = new MainListCardContentBean();
                            ImageBean bean = new ImageBean();
                            bean.url = cardBean.getMedia().getPreview();
                            bean.large.url = cardBean.getMedia().getOrigin();
                            sc.content.images.add(bean);
                            intent.putExtra("data", sc);
                            intent.putExtra("index", 0);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);
                            // overridePendingTransition(0, 0) turns off the window transition, and
                            // it can only be called when the context is an Activity.
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            }
                        } else {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                commentPicView.setVisibility(View.GONE);
            }

            // Sub-comments show only when they are enabled for this card and the list is
            // non-empty. setComments receives the parent bean along with the list.
            if (subCommentVisible && item.getList() != null && item.getList().size() > 0) {
                subCommentContainer.setVisibility(View.VISIBLE);
                subCommentList.setComments(cardBean, item.getList());
            } else {
                subCommentContainer.setVisibility(View.GONE);
            }

            // The like icon's selected state follows the bean's like flag on every bind.
            likeIconView.setSelected(cardBean.getLike() > 0);
        }
    }

    /**
     * Builds a one-element list holding the picture's global visible rectangle, matching
     * getDrawables and index 0 in the intent.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = new ArrayList<>();
        Rect rect = new Rect();
        commentPicView.getGlobalVisibleRect(rect);
        rects.add(rect);
        return rects;
    }


    public Drawable[] getDrawables() {
        return new Drawable[]{commentPicView.getDrawable()};
    }

    public static CardLayout inflateCard(Context context, ViewGroup parent) {
        // With attachToRoot false the view takes its layout params from the parent but is not
        // added to it. The layout's root must be a CardLayout subclass, or the cast fails.
        return (CardLayout) (LayoutInflater.from(context).inflate(R.layout.view_comment_item, parent, false));
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    public void setSubCommentVisivity(boolean visible) {
        subCommentVisible = visible;
    }
}
