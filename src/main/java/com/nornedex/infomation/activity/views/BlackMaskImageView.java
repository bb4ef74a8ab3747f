/*
 * ImageView that paints a translucent rectangle over its whole area after drawing the image, with
 * the opacity set through setRadio.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlackMaskImageView extends ImageView {
    public BlackMaskImageView(Context context) {
        super(context);
    }

    public BlackMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlackMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    Paint paint = new Paint();
    float radio = 0;

    public void setRadio(float radio) {
        this.radio = radio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha is 100 times radio, so radio 1 gives alpha 100 of 255 and radio 0 draws nothing
        // visible. The paint keeps its default black color.
        paint.setAlpha((int) (100 * radio));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
