/*
 * Draws a two-sided vote bar. The left drawable covers the share given by progress and shows it as
 * a percentage; the right drawable covers the rest and shows 100 minus that figure. During
 * animateProgress both sides grow in from the edges as animatedFraction goes from 0 to 1, and each
 * update redraws the view. setProgress redraws at once without resetting the fraction. Minimum
 * widths keep room for the label on the smaller side.
 */
package com.nornedex.infomation.activity.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.FontUtils;

public class VoteView extends View implements ValueAnimator.AnimatorUpdateListener {
    Drawable leftDrawable;
    Drawable rightDrawable;
    TextPaint textPaint = new TextPaint();
    int leftMinWidth = 0;
    int leftGap = 0;
    int rightGap = 0;
    int rightMinWidth = 0;
    /**
     * A static scratch rect that every instance reuses while measuring labels in onDraw.
     */
    static final Rect TEXT_BOUNDS = new Rect();

    public VoteView(Context context) {
        super(context);
        init();
    }

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DensityUtils2.dpToPx(13));
        leftMinWidth = DensityUtils2.dpToPx(38);
        leftGap = DensityUtils2.dpToPx(7);
        rightGap = DensityUtils2.dpToPx(7);
        rightMinWidth = DensityUtils2.dpToPx(38);
        Typeface typeface = FontUtils.getTypeface(getContext().getApplicationContext());
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawables are loaded at the first size change; until then onDraw skips the missing
        // side.
        if (leftDrawable == null) {
            leftDrawable = getResources().getDrawable(R.drawable.pic_clicked_left);
        }
        if (rightDrawable == null) {
            rightDrawable = getResources().getDrawable(R.drawable.pic_clicked_right);
        }
    }

    /**
     * The left side's share, from 0 to 1; any negative value makes onDraw draw nothing.
     */
    private float progress = 0.01f;

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public int getTextSize() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Baseline that centres the text vertically. Example: height 60, font top -14 and bottom 4
        // give 30 + 7 - 2 = 35.
        return (int) (getHeight() / 2 - top / 2 - bottom / 2);
    }

    /**
     * Starts at 1, so a view that has never been animated draws at full width.
     */
    private float animatedFraction = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) return;
        // Both labels use the animated value, so they move from 0% and 100% toward the final
        // split. Example: progress 0.62 at fraction 0.5 gives 31% and 69%.
        String a = ((int) (progress * animatedFraction * 100)) + "%";
        String b = (100 - (int) (progress * animatedFraction * 100)) + "%";
        textPaint.getTextBounds(a, 0, a.length(), TEXT_BOUNDS);
        // Includes the left bearing; the wider of the two labels sets the text space reserved on
        // either side.
        int textAAWidth = TEXT_BOUNDS.left + TEXT_BOUNDS.width();
        textPaint.getTextBounds(b, 0, b.length(), TEXT_BOUNDS);
        int textBWidth = TEXT_BOUNDS.left + TEXT_BOUNDS.width();
        int maxWidth = Math.max(textAAWidth, textBWidth);
        int computeProgressWidth = 0;
        // At 0.5 or above the right side is the smaller one and gets the minimum width.
        if (!(progress < 0.5f)) {//draw b first
            // Example: width 400 and progress 0.9 give a right share of 40. If rightMinWidth +
            // rightGap + maxWidth is 80, the right side is widened to 80 and the split falls at
            // 320.
            computeProgressWidth = Math.max((int) ((1 - progress) * getWidth()), rightMinWidth + rightGap + maxWidth);
            computeProgressWidth = getWidth() - computeProgressWidth;

            if (rightDrawable != null) {
                int left = (int) (
                        getWidth() - (getWidth() - computeProgressWidth) * animatedFraction
                );
                rightDrawable.setBounds(left, 0, getWidth(), getHeight());
                rightDrawable.draw(canvas);
                canvas.drawText(b, left + rightGap + getPaddingLeft(), getTextSize() - getPaddingTop(), textPaint);
            }
            if (leftDrawable != null) {

                int right = (int) (computeProgressWidth * animatedFraction);
                leftDrawable.setBounds(0, 0, right, getHeight());
                leftDrawable.draw(canvas);
                canvas.drawText(a, right - maxWidth - rightGap + getPaddingLeft(), getTextSize() - getPaddingTop(), textPaint);
            }
        } else {
            // Below 0.5 the left side is the smaller one and is held to at least leftMinWidth +
            // maxWidth + leftGap.
            computeProgressWidth = (int) (getWidth() * progress);
            computeProgressWidth = Math.max(computeProgressWidth, leftMinWidth + maxWidth + leftGap);
            if (leftDrawable != null) {
                leftDrawable.setBounds(0, 0, (int) (computeProgressWidth * animatedFraction), getHeight());
                leftDrawable.draw(canvas);
                canvas.drawText(a, (int) (computeProgressWidth * animatedFraction) - maxWidth - leftGap + getPaddingLeft(), getTextSize() - getPaddingTop(), textPaint);
            }
            if (rightDrawable != null) {
                int left = (int) (
                        getWidth() - (getWidth() - computeProgressWidth) * animatedFraction
                );
                rightDrawable.setBounds(left, 0, getWidth(), getHeight());
                rightDrawable.draw(canvas);
                canvas.drawText(b, left + leftGap + getPaddingLeft(), getTextSize() - getPaddingTop(), textPaint);
            }
        }
    }


    ValueAnimator animator = null;

    public void animateProgress(float progress) {
        this.progress = progress;
        // A running animation is cancelled and unhooked first, so only one animator updates
        // animatedFraction at a time.
        if (animator != null) {
            animator.cancel();
            animator.removeUpdateListener(this);
            animator = null;
        }
        // The fraction runs from 0 to 1 over 600 ms; onAnimationUpdate stores each value and
        // redraws.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(600);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedFraction = (float) animation.getAnimatedValue();
        invalidate();
    }
}
