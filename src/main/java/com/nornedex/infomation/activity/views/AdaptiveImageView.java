/*
 * Image view that resizes its own layout params each time a drawable is set, and only then hands
 * the drawable to ImageView. It reads the drawable's pixel size from the underlying bitmap for the
 * three bitmap-backed types it checks, and from the intrinsic size for any other drawable. Only
 * the comparison of width against height matters. The width is always the same fraction of half
 * the screen width, and the height takes one of three ratios.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

public class AdaptiveImageView extends ImageView {
    public AdaptiveImageView(Context context) {
        super(context);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // Resizing runs before the superclass call, so the new layout params are already set when
        // the drawable is applied. A null drawable is measured by the view's current width and
        // height instead.
        resizeToDrawable(drawable);
        super.setImageDrawable(drawable);
    }

    public int getDrawableWidth(Drawable drawable) {
        if (drawable == null) {
            return getWidth();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getWidth();
        } else if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap().getWidth();
        } else if (drawable instanceof MultiBitmapDrawable) {
            return ((MultiBitmapDrawable) drawable).getBitmap().getWidth();
        } else {
            return drawable.getIntrinsicWidth();
        }
    }


    public int getDrawableHeight(Drawable drawable) {
        if (drawable == null) {
            return getHeight();
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getHeight();
        } else if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap().getHeight();
        } else if (drawable instanceof MultiBitmapDrawable) {
            return ((MultiBitmapDrawable) drawable).getBitmap().getHeight();
        } else {
            return drawable.getIntrinsicHeight();
        }

    }

    // Sizes the view from half the screen width, taller or wider depending on the drawable's orientation
    private void resizeToDrawable(Drawable drawable) {
        // On a 1080-pixel-wide screen this is 540, giving lp.width (int)(540*221/332f) = 359. The
        // height is then 359 when square, 270 when wider than tall, and 479 when taller than wide.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5f);

        final ViewGroup.LayoutParams lp = getLayoutParams();


        // Without layout params nothing is resized, and the drawable shows at whatever size the
        // view already has.
        if (lp != null) {
            int dwidth = getDrawableWidth(drawable);
            int dheight = getDrawableHeight(drawable);
            lp.width = (int) (width * 221 / 332f);
            if (dwidth == dheight) {
                lp.height = (int) (width * 221 / 332f);
            } else if (dwidth > dheight) {
                lp.height = (int) (width * 166 / 332f);
            } else {
                lp.height = (int) (width * 295 / 332f);
            }

            setLayoutParams(lp);
        }
    }
}
