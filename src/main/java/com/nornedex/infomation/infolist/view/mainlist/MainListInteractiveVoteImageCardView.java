/*
 * Binds a vote item with two options to a list card. It shows or hides the text, the author row, a
 * topic link and the vote block, and it wires taps to user pages, topic pages and a full-screen
 * image viewer. refresh uses the child views that onFinishInflate looks up, so inflation must
 * finish before the first refresh. Everything shown comes from getData() and getFrom(), which the
 * base card class supplies. Image taps put this card's drawables in a static field of the
 * full-screen activity and put the item, the tapped index and the on-screen rectangles in the
 * intent.
 */
package com.nornedex.infomation.infolist.view.mainlist;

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

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.ExpandTextView;
import com.nornedex.infomation.activity.views.VoteLayout;
import com.nornedex.infomation.activity.views.dialog.ActionSheetDialog;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;

import java.util.ArrayList;

public class MainListInteractiveVoteImageCardView extends MainListBaseCardView {
    private TextView contentText;
    private LinearLayout imageLayout;
    private LinearLayout userLayout;
    private ImageView userIcon;
    private TextView userName;
    private VoteLayout voteLayout;
    /**
     * Package-private image views for the two vote options. Their thumbs are loaded only when the
     * item carries vote data, and a tap on either one opens the viewer at index 0 or 1.
     */
    ImageView firstImage;
    ImageView secondImage;
    /**
     * Starts as true. When it is true and contentText is an ExpandTextView, refresh passes the
     * text to setExpandContent; otherwise the text goes through plain setText.
     */
    boolean expandText = true;
    private View topicNameLayout;
    private TextView topicNameText;

    public MainListInteractiveVoteImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) findViewById(R.id.text_content);
        imageLayout = (LinearLayout) findViewById(R.id.layout_img);
        userLayout = (LinearLayout) findViewById(R.id.ll_user_layout);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userName = (TextView) findViewById(R.id.tv_user_name);
        voteLayout = (VoteLayout) findViewById(R.id.ll_vote_layout);
        firstImage = (ImageView) findViewById(R.id.iv_first);
        secondImage = (ImageView) findViewById(R.id.iv_second);
        topicNameLayout = findViewById(R.id.ll_topic_name_layout);
        topicNameText = (TextView) findViewById(R.id.tv_topic_name);
    }

    /**
     * Changes only the flag, so it takes effect at the next refresh; text already shown is not set
     * again here.
     */
    public void setExPandText(boolean expand) {
        this.expandText = expand;
    }

    @Override
    public void refresh() {
        // super.refresh() runs first because the base class provides the data, the from value and
        // glideRequestManager used below.
        super.refresh();
        // content must be non-null here (desc may be null). trim() is used only for this check, so
        // whitespace-only text hides the view, while the untrimmed text is still set below.
        if (getData().content.desc != null && !TextUtils.isEmpty(getData().content.desc.trim())) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
        // The instanceof check lets the same class work with a layout that uses a plain TextView.
        // With expandText false, the text is always set directly.
        if (expandText && contentText instanceof ExpandTextView) {
            ((ExpandTextView) contentText).setExpandContent(getData().content.desc);
        } else {
            contentText.setText(getData().content.desc);
        }
        // The listener is replaced on every refresh. The copy action reads contentText when the
        // menu item is tapped, so it copies what the view shows then, not a value captured here.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is 72% of the card's current width, cast to int; for example, a
                // 1000px card gives a 720px dialog. Code 0 is the only menu item and triggers the
                // copy and its toast.
                new ActionSheetDialog(getContext(), R.style.TMShowDialog_FadeAnimation).setGravity(Gravity.CENTER)
                        .setBackground(R.drawable.tm_common_dialog_style_one_bg)
                        .setWidth((int) (getWidth() * 0.72f)).addMenuItem(0, "复制")

                        .setOnMenuClickListener(new ActionSheetDialog.MenuClickListener() {

                            @Override
                            public boolean onMenuClick(ActionSheetDialog.MenuItem item) {
                                int index = item.getCode();
                                if (index == 0) {
                                    PushCommentActivity.copyToClipboard(getContext().getApplicationContext(),
                                            contentText.getText().toString());
                                    Toast.makeText(getContext(), "复制成功!", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                        }).show();
                return true;
            }
        });

        // The author row is hidden on the interactive topic screen and whenever the item has no
        // user. Otherwise it shows the nickname and the avatar.
        if (getContext() instanceof InteractiveTopicActivity || getData().user == null) {
            userLayout.setVisibility(GONE);

        } else {
            userLayout.setVisibility(VISIBLE);

            userName.setText(getData().user.nickname);
            // The avatar is loaded as a bitmap, center-cropped, then passed through
            // CircleBorderTransformation with a 0.0F argument, and both transforms get the
            // application context. dontAnimate turns off Glide's transition, and a failed load
            // shows the oval placeholder.
            glideRequestManager.load(getData().user.avatar).asBitmap()
                    .error(R.drawable.placeholder_oval_drawable_bg).placeholder(R.drawable.placeholder_drawable_bg).transform(
                    new BitmapTransformation[] {new CenterCrop(userIcon.getContext().getApplicationContext()),
                            new CircleBorderTransformation(userIcon.getContext()
                                    .getApplicationContext(), 0.0F)}).dontAnimate().into(userIcon);
            userLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ClickThrottle drops taps that come too quickly. The uid is read from
                    // getData() at tap time, so it matches the data bound by the latest refresh.
                    if(ClickThrottle.isClickAllowed()){
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid", getData().user.uid);
                        getContext().startActivity(intent);
                    }
                }
            });
        }

        // From value 6 overrides the author-row choice above: the row is always hidden. When
        // topicName is empty, topicNameLayout is hidden.
        if (getFrom() == 6) {
            userLayout.setVisibility(GONE);
            if (!TextUtils.isEmpty(getData().topicName)) {
                topicNameLayout.setVisibility(VISIBLE);
                topicNameText.setText(getData().topicName);
                topicNameLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The content type picks the destination: "interact" opens
                        // InteractiveTopicActivity, and any other or missing type opens
                        // SingleTopicActivity. Both receive the topic id and the topic name.
                        boolean isInteractiveTopic =
                                getData().content != null
                                        && getData().content.type != null
                                        && getData().content.type.equals("interact");
                        Intent intent =
                                new Intent(getContext(), isInteractiveTopic ? InteractiveTopicActivity.class
                                        : SingleTopicActivity.class);
                        intent.putExtra("topicId", getData().topicId);
                        intent.putExtra("topicName", getData().topicName);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                topicNameLayout.setVisibility(GONE);
            }
        }
        // The vote block needs both content and votes to be non-null. Options are read at index 0
        // and 1 with no size check, so a vote item is expected to carry two options.
        if (getData().content != null && getData().content.votes != null) {
            voteLayout.setVisibility(VISIBLE);
            // An isVote of 0 shows the two option titles in normal mode. Any other value shows
            // results, and setVoteMode receives isVote == 1 as its first argument.
            if (getData().content.votes.isVote == 0) {
                voteLayout.setNormalMode(getData(), getData().content.votes.options.get(0).title,
                        getData().content.votes.options.get(1).title);
            } else {

                // The first option's share is its count divided by the vote total, computed in
                // float; for example, 30 of 120 votes gives 0.25.
                float probability =
                        (float) getData().content.votes.options.get(0).num / (float) getData().content.votes.num;
                voteLayout.setVoteMode(getData().content.votes.isVote == 1, probability,
                        getData().content.votes.options.get(0).title, getData().content.votes.options.get(1).title);
            }

            // In this Glide API, override with Integer.MIN_VALUE for both sides asks for the
            // source's original size, so each thumb loads uncropped with a fade-in animation.
            glideRequestManager.load(getData().content.votes.options.get(0).thumb).asBitmap()
                    .animate(R.anim.crop_image_fade_anim).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(firstImage);

            glideRequestManager.load(getData().content.votes.options.get(1).thumb).asBitmap()
                    .animate(R.anim.crop_image_fade_anim).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(secondImage);

            // The two tap handlers differ only in which ImageView they check and which index they
            // send.
            firstImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(ClickThrottle.isClickAllowed()){
                        // Inside a BaseActivity, both the activity and this card are flagged
                        // active before the viewer starts.
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            setIsActive(true, true);
                        }
                        Drawable drawable = firstImage.getDrawable();
                        // The viewer opens only after a bitmap or GIF drawable has loaded into the
                        // image. While nothing is set, or a drawable of another type is set, a
                        // loading toast appears instead.
                        if (drawable != null
                                && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
                            // The drawables go through a static field, not the intent, and each
                            // open overwrites whatever value an earlier tap left there.
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                            intent.putExtra("data", getData());
                            intent.putExtra("index", 0);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);
                            // overridePendingTransition(0, 0) turns off the system transition. It
                            // can be called only when the context is an Activity.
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
                    if(ClickThrottle.isClickAllowed()){
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).setActive(true);
                            setIsActive(true, true);
                        }
                        Drawable drawable = secondImage.getDrawable();
                        if (drawable != null
                                && (drawable instanceof BitmapDrawable || drawable instanceof GlideBitmapDrawable || drawable instanceof GifDrawable)) {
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

        } else {
            // With no vote data, the whole block is hidden. Tap listeners set by an earlier
            // refresh remain on the hidden images.
            voteLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns one slot per child of imageLayout, in child order, or null when the layout is
     * missing or has no children. A child that is not an ImageView leaves its slot null, so
     * indexes stay aligned with getRects.
     */
    public Drawable[] getDrawables() {
        Drawable[] drawables = null;
        if (imageLayout != null && imageLayout.getChildCount() > 0) {
            drawables = new Drawable[imageLayout.getChildCount()];
            for (int i = 0; i < imageLayout.getChildCount(); i++) {
                View childView = imageLayout.getChildAt(i);
                if (childView instanceof ImageView) {
                    drawables[i] = ((ImageView) childView).getDrawable();
                }
            }
        }
        return drawables;
    }

    /**
     * Collects a rectangle for every child, ImageView or not, in the same order as getDrawables.
     * getGlobalVisibleRect fills each one with the child's visible bounds in the window's
     * coordinate space. The result is null when imageLayout is missing or empty.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (imageLayout != null && imageLayout.getChildCount() > 0) {
            rects = new ArrayList<Rect>();
            for (int i = 0; i < imageLayout.getChildCount(); i++) {
                View childView = imageLayout.getChildAt(i);
                Rect rect = new Rect();
                childView.getGlobalVisibleRect(rect);
                rects.add(rect);
            }
        }
        return rects;
    }

}
