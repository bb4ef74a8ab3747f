/*
 * Card for one followed topic: icon, name and follower count, opening the topic screen when
 * tapped. onFinishInflate binds the child views, and setData fills them and sets the click
 * handler, so setData must be called after inflation.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.CustomRoundImageView;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;

public class UserFollowCardView extends LinearLayout {
    public UserFollowCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for Glide loading and for starting the topic activity.
        this.context = context;
    }

    public void setData(final TopicCardBean topic) {
        nameText.setText(topic.getTopicName());
        Glide.with(context)
                .load(topic.getTopicIcon())
                .asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.ic_placeholder)
                .into(iconView);
        // Without a count, the text is cleared, so a reused card shows no stale count.
        if (topic.getCount() != null) {
            // The sub count is followed by the follower suffix; for example, a sub of 12 shows
            // "12人关注".
            descText.setText(topic.getCount().getSub() + "人关注");
        } else {
            descText.setText("");
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new TopicCardBean carries only the id and name copied from topic, and the
                // intent extras are read back from it.
                TopicCardBean item = new TopicCardBean();
                item.setId(topic.getTopicId());
                item.setTopicName(topic.getTopicName());
                // Topics whose format equals "interact" open InteractiveTopicActivity; a null or
                // any other format opens SingleTopicActivity.
                boolean isInteract = topic != null && topic.getFormat() != null && topic.getFormat().equals("interact");
                Intent it = new Intent(context, isInteract ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                it.putExtra("topicId", item.getId());
                it.putExtra("topicName", item.getTopicName());
                context.startActivity(it);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) this.findViewById(R.id.follow_name);
        descText = (TextView) this.findViewById(R.id.follow_desc);
        iconView = (CustomRoundImageView) this.findViewById(R.id.follow_icon);
    }

    private CustomRoundImageView iconView;
    private TextView nameText;
    private TextView descText;
    private Context context;
}
