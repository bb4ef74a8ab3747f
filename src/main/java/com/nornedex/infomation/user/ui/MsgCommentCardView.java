/*
 * Binds one MessageCardBean about a comment to a message card: avatar, name, tips, text, time and
 * a preview of the commented item. The preview area shows either text, an image or a vote block,
 * chosen from the bean type and content format. onFinishInflate looks up the child views and sends
 * avatar, name and preview clicks to this view's onClick. setData installs a card-level listener
 * for taps elsewhere on the card. Both click paths read the current cardBean, so they follow
 * whatever bean was bound last.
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

/**
 * Acts as the click handler for its own child views as well as owning the card-level listener.
 */
public class MsgCommentCardView extends LinearLayout implements View.OnClickListener{

    private MessageCardBean cardBean;

    private Context context;
    private RequestManager requestManager;

    private ImageView avatarView;
    private TextView nameView;
    private TextView tipsView;
    private TextView textView;
    private LinearLayout voteLayout;
    private TextView contentTextView;
    private ImageView contentImageView;
    private TextView voteTextView;
    private TextView timeView;
    private View contentView;

    public MsgCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // One Glide RequestManager tied to the constructor's context, reused for every bind of
        // this card.
        requestManager = Glide.with(this.context);
    }

    public void setData(MessageCardBean bean) {
        cardBean = bean;
        // The avatar shows default_avatar both while loading and on failure, so a stale avatar
        // from an earlier bind does not stay visible.
        requestManager.load(cardBean.user.icon).asBitmap().animate(R.anim.crop_image_fade_anim).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(avatarView);

        // Empty fields clear their view, so a reused card does not keep the earlier bean's text
        // for that field.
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

        if (!TextUtils.isEmpty(cardBean.text)) {
            textView.setText(cardBean.text);
        } else {
            textView.setText("");
        }

        if (!TextUtils.isEmpty(cardBean.ctime)) {
            timeView.setText(cardBean.ctime);
        } else {
            timeView.setText("");
        }

        if ("comment".equals(cardBean.type)) {
            // Each preview branch sets all three preview views, so a recycled card never shows two
            // previews at once. Types other than "comment" and "contentComment", and unmatched
            // formats, leave visibility as the earlier bind set it.
            contentTextView.setVisibility(View.VISIBLE);
            contentImageView.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            contentTextView.setText(cardBean.comment.title);

        } else if ("contentComment".equals(cardBean.type)) {

            if ("text".equals(cardBean.content.format)) {
                contentTextView.setVisibility(View.VISIBLE);
                contentImageView.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
                contentTextView.setText(cardBean.content.title);
            } else if ("images".equals(cardBean.content.format)) {

                if (TextUtils.isEmpty(cardBean.content.cover)) {
                    // An "images" item without a cover falls back to the text preview with its
                    // title.
                    contentTextView.setVisibility(View.VISIBLE);
                    contentImageView.setVisibility(View.GONE);
                    voteLayout.setVisibility(View.GONE);
                    contentTextView.setText(cardBean.content.title);

                } else {
                    contentTextView.setVisibility(View.GONE);
                    contentImageView.setVisibility(View.VISIBLE);
                    voteLayout.setVisibility(View.GONE);
                    requestManager.load(cardBean.content.cover).asBitmap().animate(R.anim.crop_image_fade_anim).placeholder(R.drawable.ic_placeholder).into(contentImageView);
                }

            } else if (cardBean.content.format.contains("vote")) {
                // contains() accepts any format with "vote" in it, not only the exact word.
                contentTextView.setVisibility(View.GONE);
                contentImageView.setVisibility(View.GONE);
                voteLayout.setVisibility(View.VISIBLE);
                voteTextView.setText(cardBean.content.title);
            }
        }

        // Replaced on every bind. It opens the comment thread with both comment id and content id
        // for "contentComment", or with only the comment id for "comment". Other types do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    if ("contentComment".equals(cardBean.type)) {
                        UserUtils.openPushCommentWithCid(context, cardBean.comment.id, cardBean.content.id);
                    } else if ("comment".equals(cardBean.type)) {
                        UserUtils.openSubComment(context, cardBean.comment.id);
                    }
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
        textView = (TextView)findViewById(R.id.msg_text);
        voteLayout = (LinearLayout)findViewById(R.id.msg_vote);

        contentTextView = (TextView)findViewById(R.id.msg_content_text);
        contentImageView = (ImageView)findViewById(R.id.msg_content_img);
        voteTextView = (TextView)findViewById(R.id.msg_vote_text);

        timeView = (TextView)findViewById(R.id.msg_time);
        contentView = findViewById(R.id.msg_content_view);

        // Once these children have listeners they take their own taps, so the card-level listener
        // runs only for taps outside them.
        nameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.msg_user_icon:
                case R.id.msg_user_name:
                    // Avatar and name lead to the same place: the commenter's home, with the user
                    // id as the "uid" extra.
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("uid", cardBean.user.id);
                    context.startActivity(intent);
                    break;

                case R.id.msg_content_view:
                    // Uses only content.id, unlike the card-level tap, which also passes the
                    // comment id for "contentComment".
                    UserUtils.openPushComment(context, cardBean.content.id);
                    break;
            }
        }
    }
}
