/*
 * Renders a punchline card with a 16:9 cover image with rounded corners, a centered title, the
 * topic name, and the month and day of the item's timestamp. Tapping the cover opens the
 * full-screen viewer at index 0, but only when the item lists at least one image and the cover has
 * finished loading. getRects and getDrawables each return a single entry once image is bound,
 * which matches that one index.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.Calendar;

public class MainListPunchlineCardView extends MainListBaseCardView {

    private ImageView image;
    private TextView centerTitle;
    private TextView topicTitle;
    private TextView monthText;
    private TextView dayText;

    public MainListPunchlineCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.img);
        centerTitle = (TextView) findViewById(R.id.title_center);
        topicTitle = (TextView) findViewById(R.id.topic_title);
        monthText = (TextView) findViewById(R.id.date_month);
        dayText = (TextView) findViewById(R.id.date_day);
    }

    @Override
    public void refresh() {
        super.refresh();
        // The cover bypasses both the memory cache and the disk cache, so every refresh fetches it
        // again. It is center-cropped, then passed through RoundedCornersTransformation with
        // arguments 6 and true.
        glideRequestManager.load(getData().content.cover.url).asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .transform(new BitmapTransformation[]{new CenterCrop(getContext()),
                        new RoundedCornersTransformation(getContext(), 6, true)})
                .into(image);
        // Runs right after the load is queued. On the first bind the view may not be measured yet,
        // and then adjustImageHeight falls back to the screen width.
        adjustImageHeight();
        centerTitle.setText(getData().content.title);
        topicTitle.setText(getData().topicName);
        // ctime is read as epoch milliseconds, and Calendar.getInstance() uses the device's
        // default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getData().ctime);
        // MONTH is zero-based, hence the +1: a January timestamp gives 0 and shows as 1. Appending
        // "" turns each int into text, because setText(int) would treat the value as a resource
        // id.
        monthText.setText(calendar.get(Calendar.MONTH) + 1 + "");
        dayText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle is checked first; if it refuses the tap, the images list is never
                // read.
                if (ClickThrottle.isClickAllowed() && getData().content.images.size() != 0) {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).setActive(true);
                        setIsActive(true, true);
                    }
                    Drawable drawable = image.getDrawable();
                    // A loaded bitmap or GIF drawable is required. Otherwise a loading toast
                    // appears and the viewer does not start.
                    if (drawable != null &&
                            (drawable instanceof BitmapDrawable ||
                                    drawable instanceof GlideBitmapDrawable ||
                                    drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable)) {
                        ImageFullScreenActivity.drawables = getDrawables();
                        Intent intent = new Intent(getContext(), ImageFullScreenActivity.class);
                        intent.putExtra("data", getData());
                        intent.putExtra("index", 0);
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
    }

    /**
     * Returns a one-element list holding the cover's visible bounds in the window's coordinate
     * space, or null before onFinishInflate has bound image.
     */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = null;
        if (image != null) {
            rects = new ArrayList<Rect>();
            View childView = image;
            Rect rect = new Rect();
            childView.getGlobalVisibleRect(rect);
            rects.add(rect);
        }
        return rects;
    }

    /**
     * Returns a one-element array holding the cover's current drawable, which may be null, or null
     * before image is bound.
     */
    public Drawable[] getDrawables() {
        Drawable[] drawables = null;
        if (image != null) {
            drawables = new Drawable[1];
            drawables[0] = image.getDrawable();
        }
        return drawables;
    }

    /**
     * Uses the measured width once layout has run; before that, it assumes the screen width minus
     * 24dp. For example, a measured width of 1000px gives 1000 × 9/16 = 562.5, truncated to 562px.
     */
    private void adjustImageHeight() {
        int width = image.getMeasuredWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels - DensityUtils2
                    .dpToPx(24f);
        }
        // Keep a 16:9 aspect ratio
        ViewGroup.LayoutParams params = image.getLayoutParams();
        float scale = 9f / 16f;
        int scaleHeight = (int) (width * scale);
        params.height = scaleHeight;
        image.setLayoutParams(params);
    }
}
