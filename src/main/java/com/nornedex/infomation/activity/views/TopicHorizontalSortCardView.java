/*
 * A topic row for TopicsSortActivity's lists showing an icon, a name, a description and a follow
 * button. bindData fills the row from a TopicCardBean. A tap on the button frame asks
 * TopicSubscribeManager to toggle the follow and passes along the activity's topics title. On
 * success the button is redrawn from the manager's state, and a new follow may turn on pushes or
 * open TopicPushDialog; on failure a toast tells a failed follow from a failed cancel. The
 * subtitle does not change after a toggle, and no rows are collapsed.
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

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicsSortActivity;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;

public class TopicHorizontalSortCardView extends CardLayout<TopicCardBean> implements OnStateChangedListener {


    ImageView icon;
    TextView titleView;
    TextView subTitleView;
    FocusButtonView checkBox;
    FrameLayout checkBoxLayout;

    public TopicHorizontalSortCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicHorizontalSortCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicHorizontalSortCardView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        checkBoxLayout = (FrameLayout) findViewById(R.id.fl_checkBox);
        icon = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        checkBox = (FocusButtonView) findViewById(R.id.checkBox);
        // The button itself is made non-clickable, and the follow toggle is handled by the frame's
        // listener below.
        checkBox.setClickable(false);
        checkBoxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside TopicsSortActivity the title passed on is empty.
                String title = getContext() instanceof TopicsSortActivity ? ((TopicsSortActivity) getContext()).getTopicsTitle() : "";
                // The manager decides whether this follows or unfollows, and cardBean is read when
                // the callbacks run.
                TopicSubscribeManager.getInstance().toggleSubscription(title, cardBean, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Reads the state back from the manager rather than inverting the button,
                        // and animates because the user tapped.
                        onStateChanged(true, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
                        // After a follow, a push status of 2 skips push handling, 1 toggles the
                        // topic's pushes with the result ignored, and any other value opens the push
                        // dialog.
                        if (TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId())
                                && AppPreferences.getDefaultInstance().getNewsPushOpenStatus() != 2) {
                            if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                                // The result of the push toggle is ignored either way.
                                TopicSubscribeManager.getInstance().togglePush(cardBean.getTopicId(), new TopicSubscribeManager.ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                    }
                                });
                            } else {
                                TopicPushDialog.create(getContext()).show(cardBean.getTopicId());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        // A positive code means following failed. Zero or a negative code means
                        // cancelling failed.
                        if (code > 0) {
                            showFollowFailed();
                        } else {
                            showCancelFailed();
                        }
                    }
                });
            }
        });
    }

    public void showCancelFailed() {
        Toast.makeText(getContext(), "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showFollowFailed() {
        Toast.makeText(getContext(), "关注失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindData(int position, TopicCardBean bean) {
        if (bean != null) {
            // A null bean leaves the row's previous contents and cardBean untouched.
            this.cardBean = bean;
            titleView.setText(cardBean.getTopicName());
            // Shows the topic's description, where TopicHorizontalCardView shows the follower
            // count.
            subTitleView.setText(cardBean.getDesc());
            // Centre-crops the icon and then applies rounded corners with radius 0. One drawable
            // serves as both placeholder and error image.
            glide.load(cardBean.getTopicIcon()).transform(new BitmapTransformation[]{
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(icon.getContext().getApplicationContext()),
                    new RoundedCornersTransformation(icon.getContext().getApplicationContext(), 0.0F)})
                    .crossFade()
                    .error(R.drawable.placeholder_drawable_bg)
                    .placeholder(R.drawable.placeholder_drawable_bg)
                    .into(icon);
            // Set without animation, since binding is not a user action.
            onStateChanged(false, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
        }
    }

    public static CardLayout create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (CardLayout) inflater.inflate(R.layout.view_topic_horizontal_sort_item, parent, false);
    }

    @Override
    public void onStateChanged(boolean needAnimation, boolean selected) {
        // Ignores calls made before initViews has looked up checkBox.
        if (checkBox != null) {
            checkBox.setButtonSelected(needAnimation, selected);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}
