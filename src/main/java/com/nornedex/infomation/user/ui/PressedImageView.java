/*
 * Image view that tints itself with a translucent color during a touch. initFromAttributes, called
 * by all three constructors, takes the color from the PressedView styleable and prepares the
 * paint. onTouchEvent toggles the pressed flag and requests a redraw, and draw then lays the
 * overlay over the drawn image.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nornedex.infomation.R;

/**
 * 图片控件，点击时，图片上盖上一层半透明颜色
 */
public class PressedImageView extends ImageView {
    private Paint paint;
    /**
     * During construction, initFromAttributes replaces this with the styled color or with the same
     * fallback value.
     */
    int pressedColor = Color.parseColor("#10000000");
    boolean pressed = false;

    public PressedImageView(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    public void initFromAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PressedView, defStyle, 0);
        pressedColor = a.getColor(0, 0x10000000);
        a.recycle();

        paint = new Paint();
        paint.setColor(pressedColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the overlay after super.draw places it above the image.
        super.draw(canvas);

        if (paint != null && pressed) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Each move event invalidates again while the finger stays down.
            case MotionEvent.ACTION_MOVE: {
                pressed = true;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pressed = false;
                invalidate();
                break;
            }
        }
        // Passing the event to super afterwards keeps the regular click handling.
        return super.onTouchEvent(event);
    }
}
