/*
 * Binds one MessageCardBean about a follow to a message card with avatar, name, tips, time and a
 * follow button. Tapping the card opens the other user's home. Tapping the button asks
 * TopicSubscribeManager to follow or unfollow. On success the callback updates the button if the
 * card still shows the same bean, flips the bean's isFollow and dispatches the bean through
 * EventDispatcher. Failure only shows a toast.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.EventDispatcher;

public class MsgFollowCardView extends LinearLayout implements View.OnClickListener{

    private MessageCardBean cardBean;

    private Context context;
    private RequestManager requestManager;

    private ImageView avatarView;
    private TextView nameView;
    private TextView tipsView;
    private TextView timeView;
    private FocusButtonView focusButton;

    public MsgFollowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        requestManager = Glide.with(this.context);
    }

    public void setData(MessageCardBean bean) {
        cardBean = bean;
        // The default avatar is both placeholder and error image, which clears any avatar left
        // from a previous bind.
        requestManager.load(cardBean.user.icon).asBitmap().animate(R.anim.crop_image_fade_anim).error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar).into(avatarView);

        if (!TextUtils.isEmpty(cardBean.user.nickname)) {
            nameView.setText(cardBean.user.nickname);
        } else {
            nameView.setText("");
        }

        if (!TextUtils.isEmpty(cardBean.tips)) {
            tipsView.setText(cardBean.tips);
        } else {
            tipsView.setText("");
        }

        if (!TextUtils.isEmpty(cardBean.ctime)) {
            timeView.setText(cardBean.ctime);
        } else {
            timeView.setText("");
        }

        // Shows the bound state directly from user.isFollow, passing false as the first argument,
        // whereas the success path passes true.
        focusButton.setButtonSelected(false, cardBean.user.isFollow);
        focusButton.setOnClickListener(this);

        // Replaced on each bind and reads cardBean when tapped, so it opens the home of the user
        // currently bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("uid", cardBean.user.id);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView)findViewById(R.id.msg_user_icon);
        nameView = (TextView)findViewById(R.id.msg_user_name);
        tipsView = (TextView)findViewById(R.id.msg_tips);
        timeView = (TextView)findViewById(R.id.msg_time);
        focusButton = (FocusButtonView) findViewById(R.id.msg_focus);
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.msg_focus:
                    if (cardBean != null) {
                        // Captures the bean at tap time. If the card is rebound while the request
                        // is pending, the callback still updates the bean that was tapped.
                        final MessageCardBean tappedBean = cardBean;
                        TopicSubscribeManager.getInstance().followUser(tappedBean.user.id, tappedBean.user.isFollow, new TopicSubscribeManager.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // The toast text is chosen from isFollow before it is flipped
                                // below, so it reads the state the tap started from.
                                Toast.makeText(context, tappedBean.user.isFollow ? "取消关注" : "关注成功", Toast.LENGTH_SHORT).show();
                                // The button is updated only if this card still shows the tapped
                                // bean, so a recycled card is not changed for another user.
                                if (tappedBean == cardBean) {
                                    focusButton.setButtonSelected(true, !tappedBean.user.isFollow);
                                }
                                // The flip comes after the toast and the button update because
                                // both read the pre-tap value.
                                tappedBean.user.isFollow = !tappedBean.user.isFollow;
                                if (getParent() != null && getParent() instanceof RecyclerView) {
                                    // Sends event code 1 with the tapped bean, keyed by the parent
                                    // RecyclerView's hash code as a string. Nothing is dispatched
                                    // when the parent is not a RecyclerView.
                                    EventDispatcher.getInstance().dispatchExcept("" + getParent().hashCode(), 1, new Object[]{tappedBean});
                                }
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // On failure neither the bean nor the button changes; the toast
                                // wording depends on whether the tap was a follow or an unfollow.
                                Toast.makeText(context, tappedBean.user.isFollow ? "取消失败" : "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    }
}
