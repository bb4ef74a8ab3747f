/*
 * Card for one user in a fans list: avatar, nickname, slogan and an optional follow toggle.
 * onFinishInflate binds the child views. setData then fills them, makes the whole card open
 * UserHomeActivity for that uid and wires the follow container. A tap on the container sends a
 * logged-out user to login, or asks TopicSubscribeManager to follow or unfollow. On success it
 * flips user.isFollow on the passed UserPOJO itself and notifies others through EventDispatcher.
 */
package com.nornedex.infomation.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.EventDispatcher;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserFansCardView extends LinearLayout {
    public UserFansCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public void setData(final UserPOJO user, boolean
            shouldShowFollowButton) {
        nameText.setText(user.nickname);
        Glide.with(context)
                .load(user.avatar)
                .asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.default_avatar)
                .into(iconView);
        descText.setText(user.slogan);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), UserHomeActivity.class);
                it.putExtra("uid", user.uid);
                getContext().startActivity(it);
            }
        });

        // The button is hidden when the caller asks for that or when the card shows the logged-in
        // user, so nobody can follow themselves.
        if (shouldShowFollowButton) {
            if (user.uid.equals(com.nornedex.infomation.user.service.UserUtils.getAuthInfo().getUser().uid)) {
                followButtonContainer.setVisibility(GONE);
            } else {
                followButtonContainer.setVisibility(VISIBLE);
                updateFollowButton(false, user.isFollow);
            }
        } else {
            followButtonContainer.setVisibility(GONE);
        }

        // The listener is attached even when the container is hidden; a GONE view receives no
        // taps.
        followButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }
                if (!com.nornedex.infomation.user.service.UserUtils.isLogin()) {
                    // Login can be opened only from an Activity context; with any other context
                    // the tap does nothing.
                    if (context instanceof Activity) {
                        com.nornedex.infomation.user.service.UserUtils.openLogin((Activity) context, "fans");
                    }
                } else {
                    TopicSubscribeManager
                            .getInstance()
                            .followUser(user.uid, user.isFollow, new TopicSubscribeManager.ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    // Order matters: the toast and the button both read isFollow
                                    // before the flip. For example, false gives the follow-success
                                    // toast and a followed button, and only then becomes true;
                                    // flipping first would invert both.
                                    Toast.makeText(getContext(), user.isFollow ? "取消关注" : "关注成功", Toast.LENGTH_SHORT).show();
                                    updateFollowButton(true, !user.isFollow);
                                    user.isFollow = !user.isFollow;
                                    getParent();
                                    if (getParent() != null && getParent() instanceof RecyclerView) {
                                        // Only when the card's parent is a RecyclerView is event 1
                                        // dispatched with the user, with the parent's hash code as
                                        // a string passed to dispatchExcept.
                                        EventDispatcher.getInstance().dispatchExcept("" + getParent().hashCode(), 1,
                                                new Object[]{user});
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode) {
                                    Toast.makeText(getContext(), user.isFollow ? "取消失败" : "关注失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) this.findViewById(R.id.follow_name);
        descText = (TextView) this.findViewById(R.id.follow_desc);
        iconView = (CircleImageView) this.findViewById(R.id.follow_icon);

        followButtonContainer = (FrameLayout) this.findViewById(R.id.fl_follow_btn);
        focusButton = (FocusButtonView) this.findViewById(R.id.follow_btn_follow);
        // The inner button is made non-clickable so that taps reach followButtonContainer, which
        // holds the follow logic.
        focusButton.setClickable(false);
    }

    private CircleImageView iconView;
    private TextView nameText;
    private TextView descText;
    FocusButtonView focusButton;
    FrameLayout followButtonContainer;

    private Context context;
    /**
     * This does nothing before inflation; animation is requested only for a change made by the
     * user's tap.
     */
    public void updateFollowButton(boolean animiate, boolean followed) {
        if (focusButton != null) {
            focusButton.setButtonSelected(animiate, followed);
        }
    }

}
