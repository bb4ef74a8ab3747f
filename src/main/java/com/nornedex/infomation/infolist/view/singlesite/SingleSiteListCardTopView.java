/*
 * Renders a feed card's header: an icon, a name, the formatted creation time and, in some
 * contexts, a follow button. setData stores the Glide RequestManager and the card bean, then calls
 * refreshView, which picks either the author's avatar and nickname or the topic's icon and name.
 * For cards whose content type is "interact", tapping the avatar or name opens the author's
 * UserHomeActivity through onClick. Inside PushCommentActivity the follow button drives
 * toggleFollow, which updates the bean at once, notifies other views through EventDispatcher and
 * then calls CommunityApi.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.FocusButton;
import com.nornedex.infomation.activity.views.transform.CircleTransform;
import com.nornedex.infomation.activity.views.transform.RoundTransform;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.TimeFormatUtils;

import rx.Subscriber;

/**
 * 稿件头部的用户名topic区域
 *
 */
public class SingleSiteListCardTopView extends RelativeLayout implements View.OnClickListener {

    protected RequestManager requestManager;
    /**
     * Bean last passed to setData; toggleFollow flips its isFollow field in place, so every other
     * holder of the same object sees the change.
     */
    private MainListCardBean cardBean;

    private ImageView topicIcon;
    private TextView titleText;
    private TextView timeText;
    protected FocusButton focusButton;
    private LinearLayout topicNameLayout;

    public SingleSiteListCardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topicNameLayout = (LinearLayout) findViewById(R.id.ll_topic_name);
        topicIcon = (ImageView) findViewById(R.id.topic_icon);
        titleText = (TextView) findViewById(R.id.topic_title);
        timeText = (TextView) findViewById(R.id.topic_time);
        focusButton = (FocusButton) findViewById(R.id.tv_focus);
    }

    public void setData(RequestManager manager, MainListCardBean bean) {
        this.requestManager = manager;
        cardBean = bean;
        refreshView();
    }

    /**
     * Expects setData to have run with a non-null bean, because the fallback branch and the time
     * line read cardBean fields without a null check.
     */
    public void refreshView() {
        boolean isInteract = cardBean != null && cardBean.content != null && "interact".equals(cardBean.content.type);
        // The author's avatar is used only for interact cards that have a user and are not shown
        // in HomeActivity; every other case falls back to the topic icon.
        if (!(getContext() instanceof HomeActivity) && isInteract && cardBean.user != null) {
            // Avatar: center-cropped, then made circular, with no load animation.
            requestManager.load(cardBean.user.avatar).asBitmap().error(R.drawable.placeholder_oval_drawable_bg).placeholder(R.drawable.placeholder_oval_drawable_bg).transform(new BitmapTransformation[]{new CenterCrop(topicIcon.getContext()
                    .getApplicationContext()), new CircleTransform(topicIcon.getContext().getApplicationContext(), 0)}).dontAnimate().into(topicIcon);
            titleText.setText(cardBean.user.nickname);
        } else {
            // Topic icon: center-cropped with corners rounded by 6, and faded in.
            requestManager.load(cardBean.topicIcon).asBitmap().error(R.drawable.placeholder_drawable_bg).placeholder(R.drawable.placeholder_drawable_bg).animate(R.anim.crop_image_fade_anim).transform(new BitmapTransformation[]{new CenterCrop(getContext()), new RoundTransform(getContext(),
                    6, false)}).into(topicIcon);
            titleText.setText(cardBean.topicName);
        }
        // The follow button appears only for interact cards inside PushCommentActivity; in every
        // other case it is hidden.
        if (isInteract && getContext() instanceof PushCommentActivity) {
            if (UserUtils.isLogin()) {
                String uid = UserUtils.getUid();
                // Hidden when the logged-in uid matches the card author's uid.
                if (cardBean.user != null && uid != null && uid.equals(cardBean.user.uid)) {
                    focusButton.setVisibility(View.GONE);
                } else {
                    focusButton.setVisibility(View.VISIBLE);
                    focusButton.setSelectFocus(cardBean.isFollow);
                    focusButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Login is checked again at tap time, since the login state can change
                            // after the card was bound.
                            if (!UserUtils.isLogin()) {
                                UserUtils.openLogin((Activity) getContext(), "");
                                return;
                            }
                            toggleFollow();
                        }
                    });
                }
            } else {
                // Logged-out viewers still see the button, and tapping it opens the login screen
                // first.
                focusButton.setVisibility(View.VISIBLE);
                focusButton.setSelectFocus(cardBean.isFollow);
                focusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!UserUtils.isLogin()) {
                            UserUtils.openLogin((Activity) getContext(), "");
                            return;
                        }
                        toggleFollow();
                    }
                });
            }
        } else {
            focusButton.setVisibility(View.GONE);
        }
        timeText.setText(TimeFormatUtils.formatTime(cardBean.ctime));
        // Only interact cards get these listeners. They are not removed when the view is rebound
        // to another card type, but onClick checks the type again, so such taps do nothing.
        if (isInteract) {
            topicNameLayout.setOnClickListener(this);
            topicIcon.setOnClickListener(this);
        }
    }

    /**
     * Updates the bean, the button and a toast first, then sends the server call; does nothing
     * without a bean or user, and opens login instead when logged out.
     */
    private void toggleFollow() {
        if (cardBean != null) {
            if (!UserUtils.isLogin()) {
                UserUtils.openLogin((Activity) getContext(), "");
                return;
            }
            if (cardBean.user != null) {
                cardBean.isFollow = !cardBean.isFollow;
                focusButton.setSelectFocus(cardBean.isFollow);
                Toast.makeText(getContext(), cardBean.isFollow ? "关注成功" : "取消关注", Toast.LENGTH_SHORT).show();

                // Climbs exactly four parents; only when that ancestor is a RecyclerView is the
                // change dispatched, with the string of that list's hashCode as the excluded key
                // and code 1.
                if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null && getParent().getParent().getParent().getParent() != null && getParent().getParent().getParent().getParent() instanceof RecyclerView) {
                    RecyclerView v = (RecyclerView) getParent().getParent().getParent().getParent();
                    EventDispatcher.getInstance().dispatchExcept("" + v.hashCode(), 1, cardBean);
                }

                // Sends the new state with the current user's uid and the author's uid; the result
                // is only logged, so an error leaves isFollow and the button as already toggled.
                CommunityApi.followUser(cardBean.isFollow, UserUtils.getAuthInfo().getUser().uid, cardBean.user.uid)
                        .subscribe(new Subscriber<ApiResultCodeEntity>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("xff", e.toString());
                            }

                            @Override
                            public void onNext(ApiResultCodeEntity resultCodeEntity) {
                                Log.d("xff", "resultCodeEntity=" + resultCodeEntity.code);
                            }
                        });
            }
        }
    }

    /**
     * 点击互动稿件的头像或名称，进入用户主页
     */
    @Override
    public void onClick(View v) {
        // Throttled taps are ignored, and a non-interact card or one without a user opens nothing.
        if (ClickThrottle.isClickAllowed()) {
            boolean isInteract = cardBean != null && cardBean.content != null && "interact".equals(cardBean.content.type);
            if (isInteract) {
                if (cardBean.user != null) {
                    Intent intent = new Intent(getContext(), UserHomeActivity.class);
                    intent.putExtra("uid", cardBean.user.uid);
                    getContext().startActivity(intent);
                }
            }

        }
    }
}
