/*
 * Shows one "vote" notification card: setData fills avatar, name, tips, a plus-prefixed count,
 * time and the voted content's title from a MessageCardBean. It also installs a whole-card tap
 * that opens the content. onFinishInflate finds the child views and routes only name and avatar
 * taps to onClick, which opens the user's home page. Views come from XML, so setData must run
 * after inflation. Every tap goes through ClickThrottle first.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;

public class MsgVoteCardView extends LinearLayout implements View.OnClickListener {
    // 投票

    private MessageCardBean messageData;
    private ImageView avatarView;
    private TextView nameView, tipsView;
    private TextView timeView;
    /**
     * voteNumView shows the bean's text with a leading plus sign, and voteTextView shows the
     * content title.
     */
    private TextView voteTextView,voteNumView;
    private Context context;
    private RequestManager requestManager;

    public MsgVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        requestManager = Glide.with(this.context);

    }

    /**
     * user and content must be non-null. An empty nickname, tips, text or ctime clears its view;
     * an empty content title leaves the view's previous text.
     */
    public void setData(MessageCardBean bean){
        this.messageData = bean;
        // default_avatar covers both the loading state and a failed load.
        requestManager.load(messageData.user.icon).asBitmap()
                .animate(R.anim.crop_image_fade_anim).error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar).into(avatarView);
        if (!TextUtils.isEmpty(messageData.user.nickname)){
            nameView.setText(messageData.user.nickname);
        } else {
            nameView.setText("");
        }
        if (!TextUtils.isEmpty(messageData.tips)){
            tipsView.setText(messageData.tips);
        } else {
            tipsView.setText("");
        }

        if (!TextUtils.isEmpty(messageData.text)){
            // For example, text "12" shows "+12"; empty or null text shows nothing.
            voteNumView.setText("+"+messageData.text);
        } else {
            voteNumView.setText("");
        }

        if (!TextUtils.isEmpty(messageData.ctime)){
            timeView.setText(messageData.ctime);
        } else {
            timeView.setText("");
        }

        if (!TextUtils.isEmpty(messageData.content.title)){
            voteTextView.setText(messageData.content.title);
        }

        // Each setData call replaces this listener. A tap anywhere outside the name and avatar
        // opens the content by content.id.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()){
                    UserUtils.openPushComment(MsgVoteCardView.this.context, messageData.content.id);
                }

            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (ImageView) findViewById(R.id.msg_user_icon);
        nameView = (TextView) findViewById(R.id.msg_user_name);
        tipsView = (TextView) findViewById(R.id.msg_tips);
        voteNumView = (TextView) findViewById(R.id.msg_vote_num);
        voteTextView = (TextView) findViewById(R.id.msg_vote_text);
        timeView = (TextView) findViewById(R.id.msg_time);
        // Only name and avatar are routed here, so onClick's switch handles just those two ids.
        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same throttle as the card tap, so a blocked tap is dropped without opening anything.
        if (ClickThrottle.isClickAllowed()){
            switch (v.getId()){
                case R.id.msg_user_name:
                case R.id.msg_user_icon:
                    // 进入用户主页
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("uid", messageData.user.id);
                    context.startActivity(intent);
                    break;
            }
        }

    }
}
