/*
 * Binds a text vote card. With vote data it shows content.desc and a two-option VoteLayout;
 * without it, it shows content.text and hides the vote widgets. Inside PushCommentActivity the
 * total voter count replaces the shared bottom bar. A long-press opens a copy menu for whatever
 * text is displayed.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.VoteLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;

/**
 * 文本互动投票类型
 *
 */
public class SingleSiteTextInteraciveVoteCardView extends SingleSiteBaseCardView {

    private TextView contentText;
    private VoteLayout voteLayout;
    TextView voteNumText;

    public SingleSiteTextInteraciveVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        voteLayout = (VoteLayout) findViewById(R.id.ll_vote_layout);
        voteNumText = (TextView) findViewById(R.id.tv_vote_num);
    }

    @Override
    public void bindData() {
        super.bindData();
        if (getData().content != null && getData().content.votes != null) {
            voteLayout.setVisibility(View.VISIBLE);
            // Nonzero isVote selects result mode and zero the voting mode; both read options 0 and
            // 1, so at least two options are required.
            if (getData().content.votes.isVote != 0) {
                // Option 0's share as a float, e.g. 45 of 60 votes gives 0.75; a total of 0 gives
                // NaN or infinity rather than throwing.
                float percent = (float) getData().content.votes.options.get(0).num / getData().content.votes.num;
                // The flag passed is whether isVote is exactly 1, so other nonzero values select
                // result mode with false.
                voteLayout.setVoteMode(getData().content.votes.isVote == 1, percent, getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            } else {
                voteLayout.setNormalMode(getData(), getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            }
            // Outside PushCommentActivity, voteNumText and bottomView keep their existing
            // visibility in this branch.
            if (getContext() instanceof PushCommentActivity) {
                voteNumText.setVisibility(VISIBLE);
                voteNumText.setText(getData().content.votes.num + "个人投票");
                bottomView.setVisibility(View.GONE);
            }
            contentText.setText(getData().content.desc);
        } else {
            // Content can be null on this path, in which case the text is cleared.
            contentText.setText(getData().content != null ? getData().content.text : null);
            voteLayout.setVisibility(View.GONE);
            voteNumText.setVisibility(View.GONE);
            bottomView.setVisibility(VISIBLE);
        }
        // Long-press shows a centered sheet 72% of the card's width; code 0 copies contentText,
        // and returning true consumes the long-press.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation);
                dialog.setGravity(Gravity.CENTER).setBackground(R.drawable.tm_common_dialog_style_one_bg).setWidth((int) (getWidth() * 0.72f)).addMenuItem(0, "复制").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {

                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                        if (item.getCode() == 0) {
                            PushCommentActivity.copyToClipboard(getContext().getApplicationContext(), contentText.getText().toString());
                            Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                }).show();
                return true;
            }
        });
    }


}
