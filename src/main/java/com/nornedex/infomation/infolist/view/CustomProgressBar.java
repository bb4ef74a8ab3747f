/*
 * Draws a bar centred horizontally in the view, as wide as progress/max of the view width, with
 * rounded top corners and square bottom ones. setMax only stores the limit without redrawing, so
 * call it before setProgress, which stores the value and triggers the redraw.
 */
package com.nornedex.infomation.infolist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
    private int max;
    private int progress;
    private float progressRatio;
    /**
     * Eight values are x/y radius pairs for top-left, top-right, bottom-right and bottom-left, so
     * only the two top corners round, by 6 pixels.
     */
    private float[] cornerRadii = new float[] {6,6,6,6,0,0,0,0};
    private Paint paint = new Paint();
    private Path path;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff8b7676);
        paint.setAntiAlias(true);
        path = new Path();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn for zero or negative progress or max, which also keeps the division
        // below from using a zero max.
        if (progress <= 0 || max <= 0)
            return;

        progressRatio = (float)progress / max;

        path.reset();

        // E.g. view width 200 and progress 3 of max 4: ratio 0.75, bar width 150, left edge (200 -
        // 150) / 2 = 25.
        int wTmp = (int) (getWidth() * progressRatio);
        int hTmp = getHeight();

        int lTmp = (getWidth() - wTmp)/2;
        int tTmp = 0;
        RectF rect = new RectF(lTmp, tTmp, lTmp + wTmp, hTmp);

        path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
