/*
 * A selection card for a topic: bindData shows the topic name and loads its icon with Glide, and
 * onStateChanged forwards the selected state to the follow button. Unlike the ranked card, it
 * installs no click handler of its own, so any toggling is driven from outside through
 * onStateChanged.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.infolist.view.FocusButtonView;

public class TopicSelectCardView extends CardLayout<TopicCardBean> implements OnStateChangedListener {

    TextView titleView;

    ImageView iconView;

    FocusButtonView followButton;

    public TopicSelectCardView(Context context) {
        super(context);
    }

    public TopicSelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicSelectCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        iconView = (ImageView) this.findViewById(R.id.iv_icon);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        followButton = (FocusButtonView) this.findViewById(R.id.checkBox);
        // Keeps the button from consuming taps, so they go to whatever handles clicks on the card.
        followButton.setClickable(false);
    }

    @Override
    public void bindData(int position, TopicCardBean dataBean) {
        // A null bean leaves the previous bean and views in place.
        if (dataBean == null) return;
        this.cardBean = dataBean;
        titleView.setText(cardBean.getTopicName());
        // Glide is tied to the application context, so the load is not bound to an activity's
        // lifecycle; no error drawable is set, only a placeholder.
        com.bumptech.glide.Glide.with(getContext().getApplicationContext()).load(cardBean.getTopicIcon())
                .placeholder(R.drawable.placeholder_color).crossFade().into(iconView);
    }

    public static CardLayout create(Context context, ViewGroup parent) {
        // Inflates without attaching; the layout root must be this class for the cast to succeed.
        return (CardLayout) LayoutInflater.from(context).inflate(R.layout.view_topic_select_item, parent, false);
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onStateChanged(boolean attempting, boolean newState) {
        // followButton is only set in initViews, so this must not be called before initViews has
        // run.
        followButton.setButtonSelected(attempting, newState);
    }
}
