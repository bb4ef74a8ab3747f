/*
 * Text view that covers its full bounds with a translucent color while touched. All constructors
 * run initFromAttributes to load the color from the PressedView styleable into the paint.
 * onTouchEvent sets the pressed flag on down or move, clears it on up or cancel, and invalidates,
 * so the next draw adds or removes the overlay.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nornedex.infomation.R;

/**
 * 文本 控件
 */
public class PressedTextView extends TextView {
    private Paint paint;
    /**
     * Default overlay color; initFromAttributes overwrites it during construction.
     */
    int pressedColor = Color.parseColor("#10000000");
    boolean pressed = false;

    public PressedTextView(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyle) {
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
        super.draw(canvas);

        // The overlay spans from 0,0 to the current width and height, so it covers the padding
        // too.
        if (paint != null && pressed) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                pressed = true;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Cancel is handled like up, so the overlay clears when a parent takes over the
                // gesture.
                pressed = false;
                invalidate();
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
