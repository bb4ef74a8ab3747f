/*
 * An ImageView that switches between two refresh drawables through Glide: loadSmallGif loads
 * refresh_s, and loadGif loads refresh as an animated GIF. RefreshClassicsHeader calls both. init
 * and onFinishInflate add nothing of their own.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nornedex.infomation.R;

public class RefreshGifView extends ImageView {

    public RefreshGifView(Context context) {
        super(context);
        init(context);
    }

    public RefreshGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void loadSmallGif(){
        // The application context ties the request to the app rather than to an activity.
        // Integer.MIN_VALUE for both sides is Glide's value for the resource's original size, and
        // fitCenter then scales it into the view.
        com.bumptech.glide.Glide.with(getContext().getApplicationContext())
                .load(Integer.valueOf(R.drawable.refresh_s))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .fitCenter()
                .into(this);
    }

    /**
     * Called when the header starts its animation. asGif makes Glide decode refresh as a GIF, so
     * its frames play.
     */
    public void loadGif() {
        // Same chain as loadSmallGif, apart from the drawable and the extra asGif() step.
        com.bumptech.glide.Glide.with(getContext().getApplicationContext())
                .load(Integer.valueOf(R.drawable.refresh))
                .asGif()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .fitCenter()
                .into(this);
    }
}
