/*
 * Blurs an image and clips it to a shape with rounded top corners and square bottom corners,
 * optionally adding a border and an overlay, as a Glide bitmap transformation. The constructors
 * turn dp sizes into pixels with the system display density and chain down to the five-argument
 * form. transform ignores the requested output size, so the result has the source's size and comes
 * from the bitmap pool when possible. getId folds every setting into the string Glide uses to tell
 * transformations apart in its cache.
 */
package com.nornedex.infomation.activity.views.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.utils.BlurUtils;

public class BlurRoundedTransformation extends BitmapTransformation {
    /**
     * In pixels; for example, 6dp at density 3 gives 18.
     */
    private float radius = 0.0F;
    private float borderWidth = 0.0F;
    private int borderColor = Color.parseColor("#DCDEE1");
    /**
     * Drawn over the whole shape only when drawOverlay is set.
     */
    private int overlayColor = 0x3D000000;
    private boolean drawOverlay = false;

    public BlurRoundedTransformation(Context context, int roundingRadiusDp, float borderWidthDp, int borderColor, boolean drawOverlay) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * roundingRadiusDp;
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidthDp;
        this.borderColor = borderColor;
        this.drawOverlay = drawOverlay;
    }

    public BlurRoundedTransformation(Context context) {
        // Defaults to a 6dp radius and no overlay, and through the next constructor a 0.5dp border
        // in the default colour.
        this(context, 6, false);
    }

    public BlurRoundedTransformation(Context context, int roundingRadiusDp, boolean drawOverlay) {
        this(context, roundingRadiusDp, 0.5F, drawOverlay);
    }

    public BlurRoundedTransformation(Context context, int roundingRadiusDp, float borderWidthDp, boolean drawOverlay) {
        this(context, roundingRadiusDp, borderWidthDp, Color.parseColor("#DCDEE1"), drawOverlay);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return this.roundBlurCorners(pool, toTransform);
    }

    private Bitmap roundBlurCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // Reuses a pooled bitmap of the source size when one is free; otherwise allocates a
            // new one.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // Blurred copy of the source, used only as paint for the mask and recycled once
            // drawing is done.
            Bitmap blur = BlurUtils.blur(source, 5.0F, 5.0F, 5);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            RectF rect = new RectF(0.0F, 0.0F, (float)source.getWidth(), (float)source.getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            // This black shape is the mask: with SRC_IN below, blurred pixels survive only where
            // it was drawn.
            canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            // 底部两角保持直角
            canvas.drawRect(0, source.getHeight() - this.radius, this.radius, source.getHeight(), paint);
            canvas.drawRect(source.getWidth() - this.radius, source.getHeight() - this.radius, source.getWidth(), source.getHeight(), paint);
            // SRC_IN keeps the coverage of what is already on the canvas and takes colour from the
            // blurred bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(blur, 0.0F, 0.0F, paint);
            // Cleared so the border and overlay draw normally over the image.
            paint.setXfermode(null);
            if (this.borderWidth > 0.0F) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(this.borderColor);
                paint.setStrokeWidth(this.borderWidth);
                // The border follows the fully rounded rectangle, including the bottom corners
                // left square in the fill, and the stroke is centred on the edge, so only its
                // inner half lands inside the bitmap.
                canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            }

            if (this.drawOverlay) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.overlayColor);
                canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            }
            blur.recycle();
            return result;
        }
    }

    @Override public String getId() {
        // For example, an 18px radius and a 1.5px border give the class name followed by
        // "18_1.5_", then the colour int and the overlay flag.
        return this.getClass().getName() + Math.round(this.radius) + "_" + this.borderWidth + "_" + this.borderColor + "_" + this.drawOverlay;
    }
}
