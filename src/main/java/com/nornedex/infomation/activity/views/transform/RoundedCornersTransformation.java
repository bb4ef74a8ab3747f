/*
 * Clips an image to a rectangle with all four corners rounded, then optionally strokes a border
 * and lays an overlay colour over the same shape, as a Glide transformation. The constructors
 * convert dp sizes to pixels with the system display density and chain to the five-argument form.
 * roundCorners draws a rounded-rectangle mask into a source-sized bitmap, taken from the pool or
 * newly created. It then paints the source through that mask with SRC_IN, ignoring the requested
 * output size.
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

public class RoundedCornersTransformation extends BitmapTransformation {
    private float radius = 0.0F;
    private float borderWidth = 0.0F;
    private int borderColor = Color.parseColor("#DCDEE1");
    /**
     * Fixed overlay colour, drawn only when drawOverlay is true.
     */
    private int overlayColor = 0x3D000000;
    private boolean drawOverlay = false;

    public RoundedCornersTransformation(Context context, int roundingRadiusDp, float borderWidthDp, int borderColor, boolean drawOverlay) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * roundingRadiusDp;
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidthDp;
        this.borderColor = borderColor;
        this.drawOverlay = drawOverlay;
    }

    public RoundedCornersTransformation(Context context, float borderWidthDp) {
        // Uses a 6dp radius with the given border width and no overlay.
        this(context, 6, borderWidthDp, false);
    }

    public RoundedCornersTransformation(Context context, int roundingRadiusDp, boolean drawOverlay) {
        // No border by default.
        this(context, roundingRadiusDp, 0.0F, drawOverlay);
    }

    public RoundedCornersTransformation(Context context, int roundingRadiusDp, float borderWidthDp, boolean drawOverlay) {
        this(context, roundingRadiusDp, borderWidthDp, Color.parseColor("#DCDEE1"), drawOverlay);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return this.roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // Same size as the source, so no scaling happens and only the corners change.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            RectF rect = new RectF(0.0F, 0.0F, (float) source.getWidth(), (float) source.getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(-16777216);
            // This rounded rectangle is the mask for the SRC_IN step that follows.
            canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps source pixels only where the mask was drawn, leaving the corners
            // transparent.
            canvas.drawBitmap(source, 0.0F, 0.0F, paint);
            // Reset so the border and overlay draw without the mask rule.
            paint.setXfermode(null);
            if (this.borderWidth > 0.0F) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(this.borderColor);
                paint.setStrokeWidth(this.borderWidth);
                // Example: at density 2 a 1dp border gives a 2px stroke centred on the edge, of
                // which about 1px shows inside the bitmap.
                canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            }

            if (this.drawOverlay) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.overlayColor);
                // Covers the same rounded shape, so the cut corners stay transparent.
                canvas.drawRoundRect(rect, this.radius, this.radius, paint);
            }

            return result;
        }
    }

    @Override public String getId() {
        // The string varies with the rounded radius, border width, border colour and the
        // overlay flag.
        return this.getClass().getName() + Math.round(this.radius) + "_" + this.borderWidth
                + "_" + this.borderColor + "_" + this.drawOverlay;
    }
}
