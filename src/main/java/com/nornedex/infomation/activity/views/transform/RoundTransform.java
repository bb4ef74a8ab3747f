package com.nornedex.infomation.activity.views.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the four corners of the image, optionally darkening it with a translucent black overlay
 * (the same 0x3D000000 overlay RoundedCornersTransformation draws).
 */
public class RoundTransform extends BitmapTransformation {
    private static final int OVERLAY_COLOR = 0x3D000000;

    private final float radius;
    private final boolean drawOverlay;

    /**
     * @param radiusDp    corner radius in dp, converted with the system density
     * @param drawOverlay whether to darken the rounded image
     */
    public RoundTransform(Context context, int radiusDp, boolean drawOverlay) {
        super(context);
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
        this.drawOverlay = drawOverlay;
    }

    /**
     * outWidth and outHeight are ignored: the result keeps the source's size (a CenterCrop before
     * this one sizes it).
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (drawOverlay) {
            Paint overlay = new Paint();
            overlay.setAntiAlias(true);
            overlay.setColor(OVERLAY_COLOR);
            canvas.drawRoundRect(rect, radius, radius, overlay);
        }
        return result;
    }

    @Override
    public String getId() {
        // Both settings change the pixels, so both are part of the cache key.
        return getClass().getName() + Math.round(radius) + drawOverlay;
    }
}
