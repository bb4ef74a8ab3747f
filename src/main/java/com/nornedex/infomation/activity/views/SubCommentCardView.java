/*
 * Binds one sub-comment into a list row: the author's avatar, nickname, time, text and an optional
 * picture. initViews looks up the child views once, and bindData fills them on each bind. bindData
 * stores the item in cardBean, so click listeners read whichever item was bound last. When a reply
 * targets someone other than the author, the text gets a reply prefix and a clickable span over
 * the target's nickname. Taps on the avatar or that span open the user's home screen. Tapping a
 * loaded picture opens the full-screen viewer with the picture's on-screen bounds and current
 * drawable.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.activity.views.transform.CircleBorderTransformation;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.MainListCardContentBean;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;

import java.util.ArrayList;

public class SubCommentCardView extends CardLayout<CommentBean.SubCommentBean>  {

    /**
     * Child views looked up once in initViews; bindData relies on that having run first.
     */
    ImageView avatarView;
    ImageView mediaView;
    TextView nikeNameView;
    TextView timeView;
    TextView contentView;

    public SubCommentCardView(Context context) {
        super(context);
    }

    public SubCommentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SubCommentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_icon);
        // The listener reads cardBean when the tap happens, so it opens the home of the item bound
        // most recently, not the one present when initViews ran.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickThrottle rejects starts nothing, so quick double taps open one
                // screen.
                if (ClickThrottle.isClickAllowed()) {
                    Intent intent = new Intent(getContext(), UserHomeActivity.class);
                    intent.putExtra("uid", cardBean.getUser().getId());
                    getContext().startActivity(intent);
                }
            }
        });
        mediaView = (ImageView) findViewById(R.id.iv_comment_pic);
        nikeNameView = (TextView) findViewById(R.id.tv_nike_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);

    }

    @Override
    public void bindData(int position, final CommentBean.SubCommentBean data) {

        // A null item changes nothing, so every view keeps the previous item's content.
        if (data != null){

            this.cardBean = data;

            nikeNameView.setText(this.cardBean.getUser().getNickname());

            // A null time clears the text from the item this view showed before.
            if (this.cardBean.getCtime() != null) {
                timeView.setText(this.cardBean.getCtime());
            } else {
                timeView.setText("");
            }

            // A reply is type 2 with a target other than the author, and its text becomes prefix +
            // target nickname + ":" + text. A type-2 item whose target is the author falls through
            // and shows its plain text.
            if (data.getType() == 2 && !data.getUser().getId().equals(data.getTargetUser().getId())) {
                final String reply_prefix = "回复 ";
                final String formatText =  reply_prefix + data.getTargetUser().getNickname() + ":" + data.getText();
                SpannableString  spanableinfo = new SpannableString( formatText);
                UserClickableSpan span = new UserClickableSpan();
                span.setUser(data.getTargetUser());
                span.setListener(new UserClickableSpan.UserClickListener() {
                    @Override
                    public void onUserClick(UserBean user) {
                        if (ClickThrottle.isClickAllowed()) {
                            Intent intent = new Intent(getContext(), UserHomeActivity.class);
                            intent.putExtra("uid", user.getId());
                            getContext().startActivity(intent);
                        }
                    }
                });
                // The span covers only the nickname: with the three-character prefix and a
                // four-character nickname, start is 3 and end is 7, stopping just before the
                // colon.
                int start = reply_prefix.length();
                int end = reply_prefix.length() + data.getTargetUser().getNickname().length();
                // With exclusive-inclusive bounds, text inserted at the span's end joins it and
                // text inserted at its start does not.
                spanableinfo.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentView.setVisibility(VISIBLE);
                contentView.setText(spanableinfo);
            } else  if(!TextUtils.isEmpty(this.cardBean.getText())) {
                contentView.setVisibility(VISIBLE);
                contentView.setText(this.cardBean.getText());
            } else {
                contentView.setVisibility(GONE);
            }

            // The request is tied to the application context, so Glide does not pause or clear it
            // with an activity's lifecycle. The same oval placeholder shows while loading and on
            // failure. Center-crop runs before the circle-border transform, and dontAnimate swaps
            // the image in without a fade.
            com.bumptech.glide.Glide.with(avatarView.getContext().getApplicationContext())
                    .load(this.cardBean.getUser().getAvatar())
                    .asBitmap()
                    .error(R.drawable.placeholder_oval_drawable_bg)
                    .placeholder(R.drawable.placeholder_oval_drawable_bg)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(avatarView.getContext().getApplicationContext()), new
                            CircleBorderTransformation(avatarView.getContext().getApplicationContext(), 0.0F)})
                    .dontAnimate()
                    .into(avatarView);

            // The picture view is recycled with the row, so it is shown and reloaded here and
            // hidden in the else branch.
            if (data.getMedia() != null) { //显示图片
                mediaView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(mediaView.getContext().getApplicationContext())
                        .load(data.getMedia().getPreview())
                        .asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .into(mediaView);
                // A new listener replaces the previous one on each bind, and it reads the media
                // from cardBean when tapped.
                mediaView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Drawable drawable = mediaView.getDrawable();
                        // The viewer opens only when the view holds a bitmap or GIF drawable, that
                        // is, once the picture has loaded. A null drawable or any other type shows
                        // the loading toast instead.
                        if (drawable != null && (drawable instanceof BitmapDrawable
                                || drawable instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
                                || drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                            // The drawables go to the viewer through a static field, not through
                            // the intent.
                            ImageFullScreenActivity.drawables = getDrawables();
                            Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);

                            // The single picture is wrapped in a list-card bean: the preview as
                            // url, the origin as the large url, and index 0 selects it. The
                            // one-entry rect list from getRects lines up with that index.
                            MainListCardBean allimagedata = new MainListCardBean();
                            allimagedata.content = new MainListCardContentBean();
                            ImageBean cur = new ImageBean();
                            cur.url = cardBean.getMedia().getPreview();
                            cur.large.url = cardBean.getMedia().getOrigin();
                            allimagedata.content.images.add(cur);
                            intent.putExtra("data", allimagedata);
                            intent.putExtra("index", 0);
                            intent.putExtra("rect", getRects());
                            getContext().startActivity(intent);

                            // Passing 0 and 0 turns off the default window transition; this is
                            // only possible when the context is an Activity.
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(0, 0);
                            }
                        } else {
                            Toast.makeText(getContext(), "加载中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                mediaView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns a one-element list holding the picture's visible bounds in global coordinates, one
     * entry per image sent to the viewer.
     */
    public ArrayList<Rect> getRects(){
        ArrayList<Rect> rects = new ArrayList<>();

        Rect rect = new Rect();
        mediaView.getGlobalVisibleRect( rect );
        rects.add( rect );

        return rects;
    }

    /**
     * Returns a one-element array with the drawable the picture view shows now, matching the
     * single image at index 0.
     */
    public Drawable[] getDrawables(){
        Drawable[] ds = new Drawable[1];

        ds[0] = mediaView.getDrawable();

        return ds;
    }

    /**
     * Inflates the row layout without attaching it to the parent; the cast relies on the layout's
     * root view being a CardLayout.
     */
    public static CardLayout createItemView(Context context, ViewGroup parent) {
        return (CardLayout) LayoutInflater.from(context).inflate(R.layout.view_sub_comment_item, parent, false);
    }


    @Override
    public void onReset() {
        super.onReset();

    }
}
