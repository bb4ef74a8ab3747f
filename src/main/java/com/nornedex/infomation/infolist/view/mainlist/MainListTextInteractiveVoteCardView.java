/*
 * Shows a post card that can carry a two-option vote, along with the author row or, for source 6,
 * a topic link. bindViews lets the base class bind first, then sets the author and topic rows the
 * same way the plain text card does. Next it shows either plain text or a vote area with the
 * description, and last it sets up the long-press copy dialog. The dialog reads the content view
 * when tapped, so it copies the text or the description, whichever this bind set.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.VoteLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;

public class MainListTextInteractiveVoteCardView extends MainListBaseCardView {

    /**
     * Shown only when the item's content has votes; otherwise bindViews sets it to GONE.
     */
    private VoteLayout voteLayout;
    private TextView contentText;

    private LinearLayout userLayout;
    private ImageView userIcon;
    private TextView userNameText;

    private View topicLayout;
    private TextView topicNameText;

    public MainListTextInteractiveVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentText = (TextView) findViewById(R.id.text_content);
        userLayout = (LinearLayout) findViewById(R.id.ll_user_layout);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        voteLayout = (VoteLayout) findViewById(R.id.ll_vote_layout);

        topicLayout = findViewById(R.id.ll_topic_name_layout);
        topicNameText = (TextView) findViewById(R.id.tv_topic_name);

    }

    @Override
    public void bindViews(boolean isHot) {
        super.bindViews(isHot);

        // The author row is hidden inside InteractiveTopicActivity or when there is no user.
        // Otherwise the nickname and a round, center-cropped avatar are shown, and a tap opens the
        // profile.
        if (getContext() instanceof InteractiveTopicActivity || getData().user == null) {
            userLayout.setVisibility(GONE);
        } else {
            userLayout.setVisibility(VISIBLE);
            userNameText.setText(getData().user.nickname);
            glideRequestManager.load(getData().user.avatar)
                    .asBitmap()
                    .error(R.drawable.placeholder_oval_drawable_bg)
                    .placeholder(R.drawable.placeholder_drawable_bg)
                    .transform(new BitmapTransformation[]{new CenterCrop(userIcon.getContext().getApplicationContext()),
                            new CircleBorderTransformation(userIcon.getContext().getApplicationContext(), 0.0F)})
                    .dontAnimate()
                    .into(userIcon);

            userLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens only when ClickThrottle allows the tap, and the user's uid
                    // goes in the "uid" extra.
                    if (ClickThrottle.isClickAllowed()) {
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid", getData().user.uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        }
        // Reset to GONE before the source check so a reused card does not keep a topic row left
        // over from an earlier item.
        topicLayout.setVisibility(GONE);
        // Source 6 hides the author and shows a link to the card's topic instead
        if (getFrom() == 6) {
            // This overrides the author branch above, so source 6 never shows the author.
            userLayout.setVisibility(GONE);
            if (!TextUtils.isEmpty(getData().topicName)) {
                topicLayout.setVisibility(VISIBLE);
                topicNameText.setText(getData().topicName);
                topicLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "interact" as the content type opens InteractiveTopicActivity; any other
                        // value, or null content or type, opens SingleTopicActivity.
                        boolean isInteractiveCard = getData().content != null && getData().content.type != null && getData().content.type.equals("interact");
                        Intent intent = new Intent(getContext(), isInteractiveCard ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                        intent.putExtra("topicId", getData().topicId);
                        intent.putExtra("topicName", getData().topicName);
                        getContext().startActivity(intent);
                    }
                });
            }

        }
        // With no content or no votes, the card shows the plain text (null when content itself is
        // null) and hides the vote area. With votes, it shows the description instead.
        if (getData().content == null || getData().content.votes == null){
            contentText.setText(getData().content != null ? getData().content.text : null);
            voteLayout.setVisibility(GONE);
        }else{
            voteLayout.setVisibility(VISIBLE);
            // isVote 0 calls setNormalMode with the item and the titles of options 0 and 1. Any
            // other value calls setVoteMode with the result share.
            if (getData().content.votes.isVote == 0) {
                voteLayout.setNormalMode(getData(), getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            } else {
                // Option 0's share is its count over the total, made a float by the 1.0f factor;
                // 30 of 120 votes gives 0.25. The flag passed is isVote == 1, so any value other
                // than 0 or 1 passes false.
                float option1Per = 1.0f * getData().content.votes.options.get(0).num / getData().content.votes.num;
                voteLayout.setVoteMode(getData().content.votes.isVote == 1, option1Per, getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            }
            contentText.setText(getData().content.desc);
        }
        // The long press shows a one-item dialog at 72% of the card width. Item code 0 copies the
        // content view's current text and shows a toast, and both listeners return true to consume
        // the event.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation)
                        .setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f))
                        .addMenuItem(0, "复制")
                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                                if (item.getCode() == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }

                                return true;
                            }
                        })
                        .show();
                return true;
            }
        });
    }
}
