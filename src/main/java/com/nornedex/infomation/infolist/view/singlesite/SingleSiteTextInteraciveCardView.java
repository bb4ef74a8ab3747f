/*
 * Binds a plain-text interaction card: the content text, a long-press copy menu, and either a
 * liked-users strip or the shared bottom bar. Inside PushCommentActivity the like strip is filled
 * for the card's id and the bottom bar hidden; elsewhere the reverse applies. setLikeUsers can
 * also be called directly to refresh the strip for a given id.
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
import com.nornedex.infomation.activity.views.LikeHeadLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;

/**
 * 单图文文本互动类型
 *
 */
public class SingleSiteTextInteraciveCardView extends SingleSiteBaseCardView
{

    private TextView contentText;
    private LikeHeadLayout likeLayout;

    public SingleSiteTextInteraciveCardView(Context context,
            AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        likeLayout = (LikeHeadLayout) findViewById(R.id.ll_like_layout);
    }

    @Override
    public void bindData()
    {
        super.bindData();
        // Reads content.text without checking content for null.
        contentText.setText(getData().content.text);
        if(getContext() instanceof PushCommentActivity){
            likeLayout.setVisibility(View.VISIBLE);
            setLikeUsers(getData().id);
            bottomView.setVisibility(View.GONE);
        }else{
            bottomView.setVisibility(VISIBLE);
            likeLayout.setVisibility(View.GONE);
        }
        // Same copy menu as the other card types: code 0 copies the content text to the clipboard,
        // and returning true consumes the long-press.
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ActionSheetDialog dialog = new ActionSheetDialog(getContext(),
                        R.style.TMShowDialog_FadeAnimation);
                dialog.setGravity(Gravity.CENTER).setBackground(
                        R.drawable.tm_common_dialog_style_one_bg).setWidth((int)(getWidth() * 0.72f)).addMenuItem(0, "复制").setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {
                    
                    @Override
                    public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                        if(item.getCode() == 0){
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
    /**
     * Passes the card id to the like strip and makes it visible; does nothing if the strip was not
     * found in the inflated layout.
     */
    public void setLikeUsers(String cardId){
        if(likeLayout != null){
            likeLayout.setLikeUsers(cardId);
            likeLayout.setVisibility(VISIBLE);
        }
    }

}
