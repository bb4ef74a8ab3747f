/*
 * Shows one "like" notification card: setData fills the header (avatar, name, tips, time) from a
 * MessageCardBean, then shows one of three content areas (text, cover image or vote block) based
 * on the bean's type and content format. onFinishInflate looks up the child views and sends name,
 * avatar and content-container taps to onClick, while setData installs a separate whole-card
 * listener that routes by type. The view is built from XML through the two-argument constructor,
 * so inflation has to finish before setData runs. Every tap path checks ClickThrottle first.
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

public class MsgLikeCardView extends LinearLayout implements View.OnClickListener {
    // 点赞

    private MessageCardBean messageData;
    private ImageView avatarView;
    private TextView nameView, tipsView;
    //容器view
    private View contentView;
    /**
     * Of timeView and the three content views below, setData makes exactly one content area
     * visible for each handled type and format; any other combination keeps the visibility from
     * the previous bind.
     */
    private TextView timeView;
    private TextView contentTextView;
    private ImageView contentImageView;
    private LinearLayout voteLayout;
    private TextView voteTextView;
    private Context context;
    /**
     * Glide request manager tied to the constructor's context; both image loads in setData go
     * through it.
     */
    private RequestManager requestManager;

    /**
     * This is the only constructor, so the card must come from XML, and onFinishInflate then finds
     * the children that setData writes to.
     */
    public MsgLikeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        requestManager = Glide.with(this.context);
    }

    /**
     * user and content must be non-null for every type, because both are read before the type
     * check. comment is read only for "commentLike". An empty nickname, tips or ctime clears
     * its view; an empty content title leaves the view's current text as it was.
     */
    public void setData(MessageCardBean bean){
        this.messageData = bean;
        // default_avatar is used both while the avatar loads and when the load fails.
        requestManager.load(messageData.user.icon).asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(avatarView);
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

        if (!TextUtils.isEmpty(messageData.ctime)){
            timeView.setText(messageData.ctime);
        } else {
            timeView.setText("");
        }

        if (!TextUtils.isEmpty(messageData.content.title)){
            // The title goes into voteTextView even when the vote block stays hidden; the vote
            // branch below sets it again.
            voteTextView.setText(messageData.content.title);
        }

        // The type string picks the content area; a type other than the two handled here leaves
        // the visibilities as the last bind set them.
        if ("commentLike".equals(messageData.type)){
            //点赞的评论
            contentTextView.setVisibility(VISIBLE);
            contentImageView.setVisibility(GONE);
            voteLayout.setVisibility(GONE);
            contentTextView.setText(messageData.comment.title);
        }else if ("contentLike".equals(messageData.type)){
            // 点赞的内容
            if ("text".equals(messageData.content.format)){
                // 文字喜欢
                contentTextView.setVisibility(VISIBLE);
                contentImageView.setVisibility(GONE);
                voteLayout.setVisibility(GONE);
                contentTextView.setText(messageData.content.title);

            }else if ("images".equals(messageData.content.format)){
                // 图片喜欢
                if (TextUtils.isEmpty(messageData.content.cover)){
                    // 没有图片还是显示文字
                    contentTextView.setVisibility(VISIBLE);
                    contentImageView.setVisibility(GONE);
                    voteLayout.setVisibility(GONE);
                    contentTextView.setText(messageData.content.title);

                }else {
                    contentTextView.setVisibility(GONE);
                    contentImageView.setVisibility(VISIBLE);
                    voteLayout.setVisibility(GONE);
                    // Only the cover URL is loaded, with ic_placeholder shown while it loads.
                    requestManager.load(messageData.content.cover).asBitmap()
                            .animate(R.anim.crop_image_fade_anim)
                            .placeholder(R.drawable.ic_placeholder)
                            .into(contentImageView);
                }
            }else if (messageData.content.format.contains("vote")){
                // 投过票的
                contentTextView.setVisibility(GONE);
                contentImageView.setVisibility(GONE);
                voteLayout.setVisibility(VISIBLE);
                voteTextView.setText(messageData.content.title);

            }
        }

        // Each setData call replaces this listener. It reads the messageData field when tapped, so
        // it always follows the latest bean.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap path checks ClickThrottle.isClickAllowed() first. A false result drops the
                // tap.
                if (ClickThrottle.isClickAllowed()){
                    // contentLike opens the content by content.id and commentLike opens the
                    // comment by comment.id; any other type does nothing.
                    if ("contentLike".equals(messageData.type)) {
                        UserUtils.openPushComment(MsgLikeCardView.this.context, messageData.content.id);
                    } else if ("commentLike".equals(messageData.type)) {
                        UserUtils.openSubComment(context, messageData.comment.id);
                    }
                }

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setData depends on these lookups, so calling it before inflation finishes leaves its
        // target views null.
        avatarView = (ImageView) findViewById(R.id.msg_user_icon);
        nameView = (TextView) findViewById(R.id.msg_user_name);
        tipsView = (TextView) findViewById(R.id.msg_tips);
        contentTextView = (TextView) findViewById(R.id.msg_content_text);
        contentImageView = (ImageView) findViewById(R.id.msg_content_img);
        voteLayout = (LinearLayout) findViewById(R.id.msg_vote);
        voteTextView = (TextView) findViewById(R.id.msg_vote_text);
        timeView = (TextView) findViewById(R.id.msg_time);
        contentView = findViewById(R.id.msg_content_view);
        // These three children go to onClick; taps anywhere else on the card reach the listener
        // installed in setData.
        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isClickAllowed()){
            switch (v.getId()){
                case R.id.msg_user_name:
                case R.id.msg_user_icon:
                    // 进入用户主页
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    // The user's id is passed under the "uid" extra.
                    intent.putExtra("uid", messageData.user.id);
                    context.startActivity(intent);
                    break;
                case R.id.msg_content_view:
                    // The content container always opens content.id, even on a commentLike card,
                    // whereas a whole-card tap on that card opens the comment.
                    UserUtils.openPushComment(context, messageData.content.id);
                    break;
            }
        }

    }
}
