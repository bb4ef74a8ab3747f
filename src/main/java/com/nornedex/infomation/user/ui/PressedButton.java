/*
 * Text view that draws a translucent color over itself while it is being touched. Each constructor
 * calls initFromAttributes, which reads the color from the PressedView styleable and builds the
 * paint. onTouchEvent then sets or clears the pressed flag and invalidates the view, and draw
 * paints the overlay over the normal content while the flag is set.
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
public class PressedButton extends TextView {
    private Paint paint;
    int pressedColor = Color.parseColor("#10000000");
    boolean pressed = false;

    public PressedButton(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public PressedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    public PressedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs, defStyle);
    }

    public void initFromAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PressedView, defStyle, 0);
        // Index 0 of the PressedView styleable is read here; when neither the XML nor the style
        // sets it, the fallback passed here is used.
        pressedColor = a.getColor(0, 0x10000000);
        a.recycle();

        paint = new Paint();
        paint.setColor(pressedColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // The text is drawn first so that the rectangle covers it.
        super.draw(canvas);

        if (paint != null && pressed) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Move events also keep the flag set, whether or not the pointer is still inside the
            // view; only up or cancel clears it.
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
        return super.onTouchEvent(event);
    }
}
