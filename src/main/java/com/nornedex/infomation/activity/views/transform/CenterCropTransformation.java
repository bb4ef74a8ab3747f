/*
 * Scales an image to cover the requested size, crops the overflow and outlines the result with a
 * one-pixel border in a fixed colour, as a Glide transformation. transform asks the pool for a
 * target-sized bitmap and fitBitmap draws into it. If fitBitmap did not use that bitmap, transform
 * hands it back to the pool. The crop is centred, or anchored at the top-left when alignTopLeft is
 * set.
 */
package com.nornedex.infomation.activity.views.transform;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CenterCropTransformation extends BitmapTransformation {

    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#DCDEE1");
    /**
     * When true the scaled image is not shifted, so any crop falls on the right or bottom edge.
     */
    private boolean alignTopLeft = false;

    public CenterCropTransformation(Context context, boolean alignTopLeft) {
        super(context);
        this.alignTopLeft = alignTopLeft;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Matches the source's config, or uses ARGB_8888 when the source reports none; a null
        // result makes fitBitmap allocate its own.
        Bitmap outBitmap = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap result = this.fitBitmap(outBitmap, toTransform, outWidth, outHeight);
        // The allocated bitmap goes unused when the source is null or already the target size. In
        // that case, if pool.put(outBitmap) returns false, it is recycled.
        if (outBitmap != null && outBitmap != result && !pool.put(outBitmap)) {
            outBitmap.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The id leaves out alignTopLeft, so both alignments share one id.
        return this.getClass().getName();
    }

    private Bitmap fitBitmap(Bitmap result, Bitmap toScale, int targetWidth, int targetHeight) {
        Bitmap out = null;
        if (toScale == null) {
            out = null;
        } else if (toScale.getWidth() == targetWidth && toScale.getHeight() == targetHeight) {
            out = toScale;
        } else {
            Matrix m = new Matrix();
            float scale;
            float dx = 0.0F;
            float dy = 0.0F;
            // Compares aspect ratios by cross-multiplying instead of dividing: a source wider than
            // the target is scaled to the target height and shifted horizontally, otherwise it is
            // scaled to the target width and shifted vertically.
            if (toScale.getWidth() * targetHeight > toScale.getHeight() * targetWidth) {
                scale = (float)targetHeight / (float)toScale.getHeight();
                // Example: a 400×200 source into 100×100 gives scale 0.5 and dx = (100 - 200) ×
                // 0.5 = -50, which the rounding below turns into (int)(-49.5) = -49, because the
                // cast truncates toward zero.
                dx = ((float)targetWidth - (float)toScale.getWidth() * scale) * 0.5F;
            } else {
                scale = (float)targetWidth / (float)toScale.getWidth();
                dy = ((float)targetHeight - (float)toScale.getHeight() * scale) * 0.5F;
            }

            m.setScale(scale, scale);
            if (!this.alignTopLeft) {
                // Adding 0.5 before the cast rounds positive offsets to the nearest whole pixel.
                m.postTranslate((int)(dx + 0.5F), (int)(dy + 0.5F));
            }

            if (result == null) {
                result = Bitmap.createBitmap(targetWidth, targetHeight, this.getConfigOrDefault(toScale));
            }

            // Done before drawing so the target reports transparency the same way the source does.
            this.copyAlpha(toScale, result);
            Canvas canvas = new Canvas(result);
            Paint p = new Paint(6);
            p.setAntiAlias(true);
            canvas.drawBitmap(toScale, m, p);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(DEFAULT_BORDER_COLOR);
            p.setStrokeWidth(1.0F);
            // The stroke is centred on the bitmap's edge, so half of it falls outside and is
            // clipped.
            canvas.drawRect(0.0F, 0.0F, (float) targetWidth, (float)targetHeight, p);
            out = result;
        }

        return out;
    }

    @TargetApi(12)
    private void copyAlpha(Bitmap from, Bitmap to) {
        // setHasAlpha exists from API 12 onward; older systems skip it.
        if (Build.VERSION.SDK_INT >= 12 && to != null) {
            to.setHasAlpha(from.hasAlpha());
        }

    }

    private Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }
}
