/*
 * Draws a horizontal row of page dots, one per page, centred in the view's padded area, with the
 * current page at full opacity. setCurrentPosition stores the index and count and redraws. The
 * size, spacing, color and alpha setters do not redraw, so their values show on the next draw.
 * Touches are never consumed.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornedex.infomation.utils.DensityUtils2;

public class CircularIndicatorView extends View {

    int indicatorSize = 0;
    int indicatorSpace = 0;
    int selectColor = Color.WHITE;
    int nonalColor = Color.WHITE;
    int indicatorAlpha = 155;
    boolean scaleMode = false;
    int currentIndex = 0;
    int pageCount;

    Paint paint;

    public CircularIndicatorView(Context context) {
        super(context);
        initPaint();

    }


    public CircularIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    public CircularIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
        invalidate();
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public int getIndicatorSpace() {
        return indicatorSpace;
    }

    public void setIndicatorSpace(int indicatorSpace) {
        this.indicatorSpace = indicatorSpace;
    }

    public int getSelectColor() {
        return selectColor;
    }


    public int getIndicatorAlpha() {
        return indicatorAlpha;
    }

    public void setIndicatorAlpha(int indicatorAlpha) {
        this.indicatorAlpha = indicatorAlpha;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public int getNonalColor() {
        return nonalColor;
    }

    public void setNonalColor(int nonalColor) {
        this.nonalColor = nonalColor;
    }


    public void setCurrentPosition(int position, int count) {
        // Out-of-range positions wrap round. A position equal to or past count becomes 0, and a
        // negative one becomes count - 1, so with count 5 a position of -1 selects 4 and 5 selects
        // 0.
        if (position >= count) {
            position = 0;
        }
        if (position < 0) {
            position = count - 1;
        }

        this.currentIndex = position;
        this.pageCount = count;
        invalidate();
    }

    void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The default dot diameter and gap are 6 and 8 dp converted to pixels; the setters
        // overwrite them afterwards.
        indicatorSize = DensityUtils2.dpToPx(6.0F);
        indicatorSpace = DensityUtils2.dpToPx(8.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // Nothing is drawn until setCurrentPosition has supplied a count above zero.
        if (pageCount > 0) {

            int selectIndex = currentIndex;
            int count = pageCount;

            // With 5 dots of 18 px and gaps of 24 px, the row is 5*18 + 4*24 = 186 px wide. startX
            // then centres that row inside the content width, after the left padding.
            int needSpaceW = count * indicatorSize + (count - 1) * indicatorSpace;
            int startX = getPaddingLeft() + (contentWidth - needSpaceW) / 2;
            int startY = getPaddingTop() + (contentHeight - indicatorSize) / 2;


            // Half the diameter serves both as the radius and as the offset from a dot's top-left
            // corner to its centre. Integer division drops the remainder for odd sizes.
            int radio = indicatorSize / 2;
            if (selectIndex < count)
                for (int i = 0; i < count; i++) {
                    if (i == selectIndex) {
                        paint.setColor(selectColor);
                        // The selected dot always draws opaque, and the others use indicatorAlpha,
                        // 155 by default. setColor comes first because it also resets the alpha
                        // from the color.
                        paint.setAlpha(255);
                        canvas.drawCircle(startX + radio, startY + radio, radio, paint);
                    } else {
                        paint.setColor(nonalColor);
                        paint.setAlpha(indicatorAlpha);
                        if(scaleMode) {
                            canvas.save();
                            // In scale mode the unselected dots are halved about their own
                            // centres, so they shrink in place while the spacing stays the same.
                            // save and restore keep the scale from reaching later dots.
                            canvas.scale(0.5f, 0.5f, startX + radio, startY + radio);
                            canvas.drawCircle(startX + radio, startY + radio, radio, paint);
                            canvas.restore();
                        }
                        else {
                            canvas.drawCircle(startX + radio, startY + radio, radio, paint);
                        }
                    }
                    startX += indicatorSize + indicatorSpace;
                }
        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach views behind the indicator.
        return false;
    }
}
