/*
 * A Drawable that draws a stack of bitmaps, while its intrinsic size and opacity come from a
 * separate main bitmap scaled to the screen density. The bitmaps, density and paint live in a
 * MultiBitmapState that serves as the ConstantState, so drawables built from it share them. mutate
 * gives this drawable its own state copy with the default paint. Alpha and colour filter changes
 * first swap the shared default Paint for a private one. recycle frees the stacked bitmaps and
 * drops the array, after which drawing does nothing.
 */
package com.nornedex.infomation.activity.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * 绘制多张Bitmap，每张依次向下偏移2000像素绘制。
 * <p/>
 * class MultiBitmapDrawable. 多图Drawable
 */
public class MultiBitmapDrawable extends Drawable {
    private MultiBitmapState state;
    private final Rect bounds = new Rect();
    private int intrinsicWidth;
    private int intrinsicHeight;
    private boolean mutated;
    private boolean boundsChanged;

    public MultiBitmapDrawable(Resources res, Bitmap bitmap, Bitmap[] bitmaps) {
        this(res, new MultiBitmapState(bitmap, bitmaps));
    }

    /**
     * res is null when the drawable is rebuilt through newDrawable(), and the density is then
     * taken from the state instead of the display.
     */
    MultiBitmapDrawable(Resources res, MultiBitmapState state) {
        if (state == null) {
            throw new NullPointerException("BitmapState must not be null");
        }

        this.state = state;

        int densityDpi;
        if (res != null) {
            densityDpi = res.getDisplayMetrics().densityDpi;

            // Do not allow incorrect values.
            if (densityDpi == 0) {
                densityDpi = DisplayMetrics.DENSITY_DEFAULT;
            }

            // Store the current density with the BitmapState.
            state.densityDpi = densityDpi;

        } else {
            densityDpi = state.densityDpi;
        }

        // Intrinsic size is the main bitmap scaled to the density.
        intrinsicWidth = state.bitmap.getScaledWidth(densityDpi);
        intrinsicHeight = state.bitmap.getScaledHeight(densityDpi);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
    }

    public static class MultiBitmapState extends ConstantState {
        /**
         * Shared by every state until ensurePaint replaces it, so an alpha or filter change never
         * alters drawables that still use the default.
         */
        private static final Paint DEFAULT_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Paint paint = DEFAULT_PAINT;

        private final Bitmap bitmap;
        /**
         * Not final so that recycleBitmaps can drop it; both draw methods treat null as nothing to
         * draw.
         */
        private Bitmap[] bitmaps;

        int densityDpi;

        public MultiBitmapState(Bitmap bitmap, Bitmap[] bitmaps) {
            this.bitmap = bitmap;
            this.bitmaps = bitmaps;
        }

        /**
         * Used by mutate. It keeps the main bitmap, the bitmap array and density but uses
         * the default paint.
         */
        MultiBitmapState(MultiBitmapState orig) {
            // The array reference is reused, not copied, so the mutated state draws the same
            // bitmaps as the original.
            this(orig.bitmap, orig.bitmaps);

            // Grab density from original.
            densityDpi = orig.densityDpi;
            // The paint is always set to the default when a new
            // BitmapDrawable is created.
        }

        /**
         * Recycles each non-null bitmap that is not already recycled, then drops the array even
         * when it was null or empty. The main bitmap is untouched, so intrinsic size and getBitmap
         * keep working.
         */
        public void recycleBitmaps() {
            if (bitmaps != null && bitmaps.length > 0) {
                for (int i = 0; i < bitmaps.length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            bitmaps = null;
        }

        void applyColorFilter(ColorFilter filter) {
            ensurePaint();
            paint.setColorFilter(filter);
        }

        void applyAlpha(int alpha) {
            ensurePaint();
            paint.setAlpha(alpha);
        }

        void ensurePaint() {
            // Identity comparison: only the shared static Paint is replaced, and only once per
            // state.
            if (DEFAULT_PAINT == paint) {
                paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            }
        }

        @Override
        public Drawable newDrawable() {
            return new MultiBitmapDrawable(null, this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new MultiBitmapDrawable(res, this);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
        drawBitmaps(canvas);
    }

    void drawBitmaps(Canvas canvas) {
        if (state == null || state.bitmaps == null || state.bitmaps.length <= 0) {
            return;
        }
        Bitmap[] bitmaps = state.bitmaps;
        // Example: three bitmaps are drawn at x=0 and y=0, 2000 and 4000, whatever the drawable's
        // bounds; a null or recycled entry still advances y and leaves a gap.
        int y = 0;
        for (int i = 0, bitmapsLength = bitmaps.length; i < bitmapsLength; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, y, state.paint);
            }
            y += 2000;
        }
    }

    /**
     * Draws from the top and stops once the next offset reaches top. Example: top=3000 draws the
     * bitmaps at y=0 and y=2000, then breaks when y reaches 4000. Any top up to 2000 draws only
     * the first bitmap.
     */
    public void drawBitmapsUpTo(Canvas canvas, int top) {
        if (state == null || state.bitmaps == null || state.bitmaps.length <= 0) {
            return;
        }
        Bitmap[] bitmaps = state.bitmaps;
        int y = 0;
        for (int i = 0, bitmapsLength = bitmaps.length; i < bitmapsLength; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, y, state.paint);
            }
            y += 2000;
            if (y >= top) {
                break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // An unchanged alpha causes neither a redraw nor the creation of a private Paint.
        if (state.paint.getAlpha() != alpha) {
            state.applyAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.applyColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        final Bitmap bitmap = state.bitmap;
        // A missing main bitmap, a main bitmap with an alpha channel, or a paint alpha below 255
        // each give TRANSLUCENT; only the main bitmap is checked, not the stacked ones.
        return (bitmap == null || bitmap.hasAlpha() || state.paint.getAlpha() < 255) ?
                PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    @Override
    public Drawable mutate() {
        // Drawable.mutate() returns this, so the state is copied once; later calls return the
        // already mutated drawable unchanged.
        if (!mutated && super.mutate() == this) {
            state = new MultiBitmapState(state);
            mutated = true;
        }
        return this;
    }

    public Bitmap getBitmap() {
        return state.bitmap;
    }

    /**
     * 释放bitmaps空间
     */
    public void recycle() {
        if (state != null) {
            state.recycleBitmaps();
        }
    }
}
