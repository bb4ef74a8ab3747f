/*
 * A topic row in a RecyclerView showing an icon, a name, a follower count and a follow button.
 * bindData fills the row and collapses rows whose topic is already one of TopicFragment's tabs. A
 * tap on the button frame asks TopicSubscribeManager to toggle the follow, and tags the request
 * with where the row is shown. On success the row refreshes its count and button, and a new follow
 * may turn on the topic's pushes or open TopicPushDialog; on failure a toast tells a failed follow
 * from a failed cancel.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.tabs.TopicFragment;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;

public class TopicHorizontalCardView extends CardLayout<TopicCardBean> implements OnStateChangedListener {


    ImageView icon;
    TextView titleView;
    TextView subTitleView;
    FocusButtonView checkBox;
    FrameLayout checkBoxLayout;

    public TopicHorizontalCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicHorizontalCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicHorizontalCardView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        checkBoxLayout = (FrameLayout) findViewById(R.id.fl_checkBox);
        icon = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        checkBox = (FocusButtonView) findViewById(R.id.checkBox);

        // In the search screen the divider under each row is removed.
        if (getContext() instanceof TopicSearchActivity) {
            findViewById(R.id.divide_line).setVisibility(GONE);
        }

        checkBoxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //传过来的页面
                String fromPage = "";
                String fromType = "";
                // Source labels for the request: a row whose grandparent is a ViewPager gets type
                // category and page discover, and a row in TopicSearchActivity gets search for
                // both. Any other row gets page discover with an empty type.
                if (getParent() != null && getParent().getParent() != null && getParent().getParent() instanceof ViewPager) {
                    fromType = "分类";
                    fromPage = "发现";
                } else if (getContext() instanceof TopicSearchActivity) {
                    fromType = "搜索";
                    fromPage = "搜索";
                } else {
                    fromPage = "发现";
                }
                // The manager decides whether this follows or unfollows. cardBean is read when the
                // callbacks run, not when the tap happens.
                TopicSubscribeManager.getInstance().toggleSubscriptionFrom(fromType, fromPage, cardBean, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // Refreshes the count from cardBean, and shows 0 when the bean has no
                        // count object.
                        subTitleView.setText(cardBean.getCount() != null ? cardBean.getCount().getSub() + "人关注" : "0人关注");
                        // Reads the state back from the manager instead of flipping the button, so
                        // the button matches what the manager records; it animates because the
                        // user tapped.
                        onStateChanged(true, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
                        // After a follow, push handling depends on the stored push status. A
                        // status of 2 skips it, 1 toggles the topic's pushes at once and ignores the
                        // result, and any other value opens the push dialog.
                        if (TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId())
                                && AppPreferences.getDefaultInstance().getNewsPushOpenStatus() != 2) {
                            if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                                // Both callbacks are empty, so the outcome of the push toggle is
                                // not shown to the user.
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
            // The cast needs RecyclerView layout params, which the row has when create inflated it
            // against a RecyclerView parent.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
            // A topic already open as a tab is hidden by giving its row zero height rather than
            // removing it. A recycled row gets WRAP_CONTENT back here.
            if (TopicFragment.tabTitles.contains(bean.getId())) {
                layoutParams.height = 0;
            } else {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
            setLayoutParams(layoutParams);

            this.cardBean = bean;

            titleView.setText(cardBean.getTopicName());
            subTitleView.setText(cardBean.getCount() != null ? cardBean.getCount().getSub() + "人关注" : "0人关注");
            // Centre-crops the icon and then applies rounded corners with radius 0. The same
            // drawable serves as both placeholder and error image.
            glide.load(cardBean.getTopicIcon()).transform(new BitmapTransformation[]{
                    new com.bumptech.glide.load.resource.bitmap.CenterCrop(icon.getContext().getApplicationContext()),
                    new RoundedCornersTransformation(icon.getContext().getApplicationContext(), 0.0F)})
                    .crossFade()
                    .error(R.drawable.placeholder_drawable_bg)
                    .placeholder(R.drawable.placeholder_drawable_bg)
                    .into(icon);
            // No animation on bind, so a recycled row snaps to the current state.
            onStateChanged(false, TopicSubscribeManager.getInstance().isSubscribed(cardBean.getId()));
        }
    }

    public static CardLayout create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (CardLayout) inflater.inflate(R.layout.view_topic_horizontal_item, parent, false);
    }

    @Override
    public void onStateChanged(boolean needAnimation, boolean selected) {
        // checkBox stays null until initViews has looked it up, so a call before then does
        // nothing.
        if (checkBox != null) {
            checkBox.setButtonSelected(needAnimation, selected);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}
