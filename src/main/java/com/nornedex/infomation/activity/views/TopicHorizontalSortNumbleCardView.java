/*
 * Shows one topic in a ranked list: bindData fills the title, a follower count, a center-cropped
 * icon and a rank badge from a TopicCardBean, and stores the bean for the click handler to use
 * later. initViews must run before bindData or any tap, because it looks up every child view and
 * installs the handler on the checkbox frame. A tap asks TopicSubscribeManager to toggle the
 * subscription. On success it rewrites the count and the follow button state. If the topic is now
 * subscribed, it then turns on push directly or shows a push dialog, depending on the stored push
 * status.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicsSortActivity;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;

public class TopicHorizontalSortNumbleCardView extends CardLayout<TopicCardBean> implements OnStateChangedListener {

    TextView titleView;

    TextView subTitleView;

    ImageView iconView;

    FocusButtonView followButton;

    FrameLayout checkBoxLayout;

    ImageView numberImage;

    TextView numberText;

    public TopicHorizontalSortNumbleCardView(Context context) {
        super(context);
    }

    public TopicHorizontalSortNumbleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicHorizontalSortNumbleCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        checkBoxLayout = (FrameLayout) this.findViewById(R.id.fl_checkBox);
        numberImage = (ImageView) this.findViewById(R.id.iv_numble);
        numberText = (TextView) this.findViewById(R.id.tv_numble);
        iconView = (ImageView) this.findViewById(R.id.iv_icon);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        subTitleView = (TextView) this.findViewById(R.id.tv_sub_title);
        followButton = (FocusButtonView) this.findViewById(R.id.checkBox);
        // The button does not take taps itself, so they reach the enclosing checkbox frame, whose
        // listener below does the toggle.
        followButton.setClickable(false);
        checkBoxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is not a TopicsSortActivity, an empty title is passed to the
                // manager.
                String topicsTitle = "";
                if (getContext() instanceof TopicsSortActivity) {
                    topicsTitle = ((TopicsSortActivity) getContext()).getTopicsTitle();
                }
                TopicSubscribeManager.getInstance().toggleSubscription(topicsTitle, cardBean, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The count is read again from cardBean, so a bean updated by the manager
                        // shows its new number; a null count shows 0 followers.
                        subTitleView.setText(cardBean.getCount() != null? cardBean.getCount().getSub() + "人关注" : "0人关注");
                        // The first argument is true here and false in bindData, so the button can
                        // tell a user-driven change from a plain rebind.
                        onStateChanged(true, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
                        // Push status 2 skips push handling entirely. Status 1 turns push on
                        // silently and ignores the result. Any other value opens TopicPushDialog
                        // so the user can choose.
                        if (TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId())
                                && AppPreferences.getDefaultInstance().getNewsPushOpenStatus() != 2) {
                            if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                                TopicSubscribeManager.getInstance().togglePush(cardBean.getTopicId(), new TopicSubscribeManager.ResultCallback() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                    }
                                });
                            } else {
                                TopicPushDialog.create(TopicHorizontalSortNumbleCardView.this.getContext())
                                        .show(cardBean.getTopicId());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // The sign of the error code picks the message: a positive code means the
                        // follow failed, zero or negative means the cancel failed.
                        if (errorCode > 0) showFollowFailure();
                        else showCancelFailure();
                    }
                });
            }
        });
    }

    public void showCancelFailure() {
        Toast.makeText(getContext(), "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showFollowFailure() {
        Toast.makeText(getContext(), "关注失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindData(int position, TopicCardBean dataBean) {
        // A null bean is ignored, so the card keeps showing, and clicking acts on, the previously
        // bound bean.
        if (dataBean == null) return;
        this.cardBean = dataBean;
        titleView.setText(cardBean.getTopicName());
        subTitleView.setText(cardBean.getCount() != null? cardBean.getCount().getSub() + "人关注" : "0人关注");
        // The icon is center-cropped before the rounded-corner transform, which is given a radius
        // of 0. The same placeholder drawable is used while loading and on error.
        glide.load(cardBean.getTopicIcon())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(iconView.getContext().getApplicationContext()), new RoundedCornersTransformation(iconView.getContext().getApplicationContext(), 0.0F)})
                .error(R.drawable.placeholder_drawable_bg)
                .placeholder(R.drawable.placeholder_drawable_bg).crossFade()
                .into(iconView);

        //设置排名
        if (position == 0) {
            numberImage.setVisibility(VISIBLE);
            numberText.setVisibility(GONE);
            numberImage.setBackgroundResource(R.drawable.pic_charts_num_one);
        } else if (position == 1) {
            numberImage.setVisibility(VISIBLE);
            numberText.setVisibility(GONE);
            numberImage.setBackgroundResource(R.drawable.pic_charts_num_two);
        } else if (position == 2) {
            numberImage.setVisibility(VISIBLE);
            numberText.setVisibility(GONE);
            numberImage.setBackgroundResource(R.drawable.pic_charts_num_three);
        } else {
            // Ranks past the top three use a text number instead of a badge image. The number is
            // position + 1, evaluated as an int before the string concatenation, so position 9
            // shows "10", not "91".
            numberImage.setVisibility(GONE);
            numberText.setVisibility(VISIBLE);
            numberText.setText(position + 1 + "");
        }
        //设置按钮状态
        onStateChanged(false, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
    }

    /**
     * The layout's root must be this card class for the cast to hold; it is not attached to
     * parent, so the caller adds it.
     */
    public static CardLayout create(Context context, ViewGroup parent) {
        return (CardLayout) LayoutInflater.from(context).inflate(R.layout.view_topic_horizontal_sort_numble_item, parent, false);
    }

    @Override
    public void onStateChanged(boolean attempting, boolean newState) {
        // The null check covers state callbacks that arrive before initViews has found the button.
        if (followButton != null) followButton.setButtonSelected(attempting, newState);
    }

    @Override
    public void onReset() {
        super.onReset();

    }
}
