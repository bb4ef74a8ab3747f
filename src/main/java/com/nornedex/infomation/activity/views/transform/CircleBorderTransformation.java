/*
 * Crops the centre square of an image into a circle and can ring it with a border, as a Glide
 * transformation. The border paint is built once in the constructor, with a dp width converted
 * using the system density. cropCircle takes the largest centred square and paints it through a
 * bitmap shader into a pooled or new square bitmap. It then draws the border along the same
 * circle. The requested output size is ignored.
 */
package com.nornedex.infomation.activity.views.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleBorderTransformation extends BitmapTransformation {
    private Paint borderPaint;
    /**
     * In pixels; zero or less means no border is drawn.
     */
    private float borderWidth;

    public CircleBorderTransformation(Context context, float borderWidthDp) {
        this(context, borderWidthDp, Color.parseColor("#DCDEE1"));
    }

    public CircleBorderTransformation(Context context, float borderWidthDp, int borderColor) {
        super(context);
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidthDp;
        this.borderPaint = new Paint();
        this.borderPaint.setDither(true);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return this.cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        } else {
            // Example: a 300×200 source gives size 200, x 50 and y 0, so 50 pixels are cut from
            // each side.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader works in bitmap coordinates, so the square lines up with the canvas at
            // 0,0.
            paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // A circle of radius size/2 centred in the square touches all four edges.
            float r = (float)size / 2.0F;
            canvas.drawCircle(r, r, r, paint);
            if (this.borderPaint != null && this.borderWidth > 0.0F) {
                // The stroke is centred on the circle's edge, so its outer half falls outside the
                // bitmap and is clipped.
                canvas.drawCircle(r, r, r, this.borderPaint);
            }

            return result;
        }
    }

    @Override public String getId() {
        // Width and colour in the id make differently bordered versions cache separately.
        return this.getClass().getName() + "(borderWidth=" + this.borderWidth + ", borderColor=" + this.borderPaint.getColor() + ")";
    }
}
