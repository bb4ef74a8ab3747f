/*
 * Binds a two-option image vote card: the description text, a VoteLayout in voting or result mode,
 * one thumbnail per option, tap-to-fullscreen handlers and a long-press copy menu. bindData reads
 * everything from getData() on each call and reassigns all listeners, so the same view can be
 * rebound to another item. Tapping a loaded thumbnail opens ImageFullScreenActivity. The images
 * from getDrawables go to it through a static field, and their on-screen bounds from getRects go
 * through intent extras. setExPandText only affects how the description is set if it is called
 * before bindData.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.ExpandTextView;
import com.nornedex.infomation.activity.views.VoteLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.utils.ClickThrottle;

import java.util.ArrayList;

/**
 * 单图文图文互动投票类型
 *
 */
public class SingleSiteImageInteractiveVoteCardView extends SingleSiteBaseCardView {

    private TextView contentText;
    private LinearLayout imageLayout;
    private VoteLayout voteLayout;
    /**
     * When true and contentText is an ExpandTextView, bindData sets the description through
     * setExpandContent instead of setText; defaults to true.
     */
    boolean expandText = true;
    ImageView firstImage;
    ImageView secondImage;
    TextView voteNumText;

    public SingleSiteImageInteractiveVoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        imageLayout = (LinearLayout) findViewById(R.id.layout_img);
        voteLayout = (VoteLayout) findViewById(R.id.ll_vote_layout);
        firstImage = (ImageView) findViewById(R.id.iv_first);
        secondImage = (ImageView) findViewById(R.id.iv_second);
        voteNumText = (TextView) findViewById(R.id.tv_vote_num);
    }

    public void setExPandText(boolean expand) {
        this.expandText = expand;
    }

    @Override
    public void bindData() {
        super.bindData();
        // Null-safe read: a missing content gives a null description, which hides the text view
        // and clears its text below; because the check trims first, whitespace-only descriptions
        // are hidden too.
        String desc = getData().content != null ? getData().content.desc : null;
        if (desc != null && !TextUtils.isEmpty(desc.trim())) {
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
        // The text is set even when the view is hidden, so a rebound card never keeps the previous
        // item's description.
        if (expandText && contentText instanceof ExpandTextView) {
            ((ExpandTextView) contentText).setExpandContent(desc);
        } else {
            contentText.setText(desc);
        }
        if (getData().content != null && getData().content.votes != null) {
            voteLayout.setVisibility(View.VISIBLE);
            // A nonzero isVote selects result mode and zero selects the choose-an-option mode;
            // both branches read options 0 and 1, so any votes object needs at least two options
            // or get(1) throws.
            if (getData().content.votes.isVote != 0) {
                // Option 0's share of the total, e.g. 30 of 120 votes gives 0.25; the cast makes
                // this float division, so a total of 0 gives NaN or infinity instead of an
                // exception.
                float percent = (float) getData().content.votes.options.get(0).num / getData().content.votes.num;
                // The flag passed is whether isVote equals exactly 1, so any other nonzero value
                // still selects result mode but passes false.
                voteLayout.setVoteMode(getData().content.votes.isVote == 1, percent, getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            } else {
                voteLayout.setNormalMode(getData(), getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            }
            // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so each thumbnail
            // is loaded at its source size; option 0 goes to firstImage and option 1 to
            // secondImage.
            glideManager.load(getData().content.votes.options.get(0).thumb).asBitmap().animate(R.anim.crop_image_fade_anim).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(firstImage);
            glideManager.load(getData().content.votes.options.get(1).thumb).asBitmap().animate(R.anim.crop_image_fade_anim).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(secondImage);
            // The two click handlers differ only in which image they read and the index extra, 0
            // here and 1 for secondImage.
            firstImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickThrottle rejects do nothing.
                    if (ClickThrottle.isClickAllowed()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            SingleSiteImageInteractiveVoteCardView.this.setIsActive(true, true);
                        }
                        Drawable drawable = firstImage.getDrawable();
                        // Only a drawable of one of these three types counts as loaded; a null
                        // drawable or one of any other type shows a loading toast instead of
                        // opening the viewer.
                        if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                            // The drawables travel through a static field rather than the intent,
                            // so this assignment has to happen before startActivity.
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                            intent.putExtra("data", getData());
                            intent.putExtra("index", 0);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);
                            // Passing zero for both animations suppresses the default activity
                            // transition; this is only possible when the context is an Activity.
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            }
                        } else {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            secondImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            SingleSiteImageInteractiveVoteCardView.this.setIsActive(true, true);
                        }
                        Drawable drawable = secondImage.getDrawable();
                        if (drawable != null && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                            intent.putExtra("data", getData());
                            intent.putExtra("index", 1);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            }
                        } else {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Inside PushCommentActivity the total voter count replaces the bottom bar; in other
            // contexts voteNumText and bottomView keep whatever visibility they already had.
            if (getContext() instanceof PushCommentActivity) {
                voteNumText.setVisibility(VISIBLE);
                voteNumText.setText(getData().content.votes.num + "个人投票");
                bottomView.setVisibility(View.GONE);
            }
        } else {
            voteLayout.setVisibility(View.GONE);
            voteNumText.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
        // Long-press opens a centered sheet 72% as wide as the card, with one item of code 0 that
        // copies contentText's current text to the clipboard; returning true consumes the
        // long-press.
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

    /**
     * Collects each imageLayout child's drawable in child order; the array length equals the child
     * count, and non-ImageView children leave null slots so indices still match getRects; returns
     * null when the layout is missing or has no children.
     */
    public Drawable[] getDrawables() {
        Drawable[] array = null;
        if (imageLayout != null && imageLayout.getChildCount() > 0) {
            array = new Drawable[imageLayout.getChildCount()];
            for (int i = 0, count = imageLayout.getChildCount(); i < count; i++) {
                View child = imageLayout.getChildAt(i);
                if (child instanceof ImageView) {
                    Drawable drawable = ((ImageView) child).getDrawable();
                    array[i] = drawable;
                }
            }
        }

        return array;
    }

    /**
     * Bounds of every imageLayout child, in the same order and count as getDrawables, sent to the
     * viewer as the rect extra; returns null when the layout is missing or has no children.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (imageLayout != null && imageLayout.getChildCount() > 0) {
            rects = new ArrayList<>();
            for (int i = 0, count = imageLayout.getChildCount(); i < count; i++) {

                View child = imageLayout.getChildAt(i);
                Rect rect = new Rect();
                // Only the currently visible part of the child is measured, in global coordinates.
                child.getGlobalVisibleRect(rect);
                rects.add(rect);

            }
        }
        return rects;
    }
}
