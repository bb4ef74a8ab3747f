/*
 * Builds one entry of a horizontal row: a vertical column with a 44dp square icon, loaded by
 * Glide, and a one-line name 6dp below it. create gives the entry a weighted zero width so it
 * shares its parent row with its siblings. bind stores the bean and fills both views. A tap opens
 * the bean's uri through UriRouter, reading the bean at tap time, so the latest bind decides where
 * a tap goes.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.beans.TopicBannerBean;
import com.nornedex.infomation.utils.DensityUtils2;

/**
 * One of the recommended entries in the discover page's header row: an icon over its name. A tap
 * opens the entry's in-app uri.
 */
public class DrawableTextLayout extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    /**
     * The bean from the last bind call, or null; the click listener reads it on each tap.
     */
    private TopicBannerBean data;

    public DrawableTextLayout(Context context) {
        super(context);
        init(context);
    }

    public DrawableTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawableTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A new entry for the row parent, sized to share the row equally with its siblings. The
     * caller adds it to parent.
     */
    public static DrawableTextLayout create(Activity activity, LinearLayout parent) {
        DrawableTextLayout view = new DrawableTextLayout(activity);
        // A zero width with weight 1 makes the parent LinearLayout split its width by weight, so
        // four such entries in a 360px row get 90px each, padding aside.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return view;
    }

    /**
     * Every constructor runs this; the icon is added before the name, so in the vertical layout
     * the name sits under the icon.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = new ImageView(context);
        // CENTER_CROP fills the fixed square and crops an image whose aspect ratio differs.
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int iconSize = DensityUtils2.dpToPx(44f);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#FF424242"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // A long name is cut with an ellipsis on one line instead of wrapping and making this
        // entry taller.
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = DensityUtils2.dpToPx(6f);
        addView(nameView, nameParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bean bound, or a bean with an empty uri, makes the tap a no-op.
                if (data != null && !TextUtils.isEmpty(data.getUri())) {
                    UriRouter.openUri(getContext(), data.getUri());
                }
            }
        });
    }

    public void bind(TopicBannerBean bean) {
        // Stored before the null check, so bind(null) turns taps off while the old name and icon
        // stay on screen.
        this.data = bean;
        if (bean == null) {
            return;
        }
        nameView.setText(bean.getName());
        // The same placeholder drawable shows while the image loads and stays if the load fails.
        Glide.with(getContext()).load(bean.getImg())
                .placeholder(R.drawable.placeholder_drawable_bg)
                .error(R.drawable.placeholder_drawable_bg)
                .into(iconView);
    }
}
