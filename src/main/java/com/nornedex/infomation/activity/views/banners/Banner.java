package com.nornedex.infomation.activity.views.banners;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a pager of images with a row of dots at the bottom showing which one is up.
 * With auto-play on (the default) and more than one image it turns to the next image every few
 * seconds, back to the first after the last; a finger on it holds it still. A tap on an image is
 * reported with the image's index.
 *
 * Set up by chaining: setImages(urls).setImageLoader(loader).setOnBannerClickListener(l).start().
 * The layouts declare it without children; it builds its own.
 */
public class Banner extends FrameLayout {

    private static final long TURN_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();

    /** the urls the pages show */
    private final List<String> imageUrls = new ArrayList<>();
    /** the urls given to setImages, shown from the next start() */
    private final List<String> pendingUrls = new ArrayList<>();
    private BannerImageLoader imageLoader;
    private OnBannerClickListener clickListener;

    private boolean autoPlay = true;
    private boolean playing = false;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // Back to the first without sliding across every image on the way.
                viewPager.setCurrentItem(next, next != 0);
                postDelayed(this, TURN_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = DensityUtils2.dpToPx(8f);
        addView(indicator, indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * The images to show, as urls for the image loader. Takes effect on start().
     */
    public Banner setImages(List<String> urls) {
        pendingUrls.clear();
        if (urls != null) {
            pendingUrls.addAll(urls);
        }
        return this;
    }

    public Banner setImageLoader(BannerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /**
     * Builds the pages and dots for the images set, shows the first image and, with auto-play,
     * starts turning.
     */
    public Banner start() {
        stopAutoPlay();
        imageUrls.clear();
        imageUrls.addAll(pendingUrls);
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        buildDots();
        viewPager.setCurrentItem(0, false);
        selectDot(0);
        startAutoPlay();
        return this;
    }

    /**
     * With false, startAutoPlay does nothing and a running rotation stops.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            stopAutoPlay();
        }
    }

    /**
     * Starts turning pages, if auto-play is on and there is more than one image.
     */
    public void startAutoPlay() {
        removeCallbacks(turnPage);
        playing = autoPlay && imageUrls.size() > 1;
        if (playing) {
            postDelayed(turnPage, TURN_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(turnPage);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Held still under the finger; the rotation resumes, from a full interval, on release.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (playing) {
                removeCallbacks(turnPage);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (playing) {
                removeCallbacks(turnPage);
                postDelayed(turnPage, TURN_INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(turnPage);
            postDelayed(turnPage, TURN_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(turnPage);
    }

    private void buildDots() {
        indicator.removeAllViews();
        int count = imageUrls.size();
        // A single image needs no dots.
        indicator.setVisibility(count > 1 ? VISIBLE : GONE);
        if (count <= 1) {
            return;
        }
        int size = DensityUtils2.dpToPx(6f);
        int gap = DensityUtils2.dpToPx(3f);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.WHITE);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = gap;
            params.rightMargin = gap;
            indicator.addView(dot, params);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BannerImageLoader loader = imageLoader != null ? imageLoader : new BannerImageLoader();
            ImageView imageView = loader.createImageView(container.getContext());
            loader.displayImage(container.getContext(), imageUrls.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Every page is rebuilt on notifyDataSetChanged, since the images behind the positions
         * may all have changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
