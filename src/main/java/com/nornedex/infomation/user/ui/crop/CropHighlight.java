/*
 * Keeps a crop rectangle in image pixels and turns touches passed in by CropImageView into moves
 * and resizes of it. The view copies its image matrix into matrix whenever the image moves, and
 * computeLayout maps the crop through that matrix into view pixels, which are cached in drawRect
 * for draw. getHit classifies a touch point against that view rectangle. handleMotion scales the
 * drag back into image pixels before moveBy or growBy change the crop, and both end by keeping it
 * inside imageRect and rebuilding drawRect. draw, getHit and invalidate leave the crop alone until
 * setup has given it a value, and handleMotion needs setup to have run.
 */
package com.nornedex.infomation.user.ui.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop rectangle over a {@link CropImageView}. It is kept in image coordinates and drawn
 * through the view's image matrix; it can be moved and resized but never leaves the image.
 */
public class CropHighlight {

    /**
     * These are bit flags, so getHit may OR several GROW_* edges together: a touch near the
     * top-left corner yields GROW_LEFT_EDGE | GROW_TOP_EDGE = 10. GROW_NONE and MOVE are only
     * returned on their own.
     */
    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = 2;
    static final int GROW_RIGHT_EDGE = 4;
    static final int GROW_TOP_EDGE = 8;
    static final int GROW_BOTTOM_EDGE = 16;
    static final int MOVE = 32;

    // Smallest crop width, in image pixels.
    private static final float MIN_WIDTH = 25f;

    private final View view;
    /**
     * Image-to-view matrix, set by setup and overwritten by CropImageView.applyMatrix each time
     * the image's position changes.
     */
    final Matrix matrix = new Matrix();
    private RectF imageRect;
    private RectF cropRect;
    /**
     * The crop in view pixels, rebuilt only by setup and invalidate; draw uses it as stored.
     */
    private Rect drawRect = new Rect();
    private boolean maintainAspectRatio;
    /**
     * Width divided by height, taken from the starting crop.
     */
    private float aspectRatio = 1f;
    private boolean focused;

    /**
     * Distance in view pixels (20dp) within which a touch counts as on an edge; a third of it is
     * the handle radius.
     */
    private final float touchSlop;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent black painted over everything outside the crop while focused.
     */
    private final Paint shadePaint = new Paint();

    public CropHighlight(CropImageView view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        touchSlop = 20f * density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f * density);
        outlinePaint.setColor(0xFFFFFFFF);
        handlePaint.setColor(0xFFFFFFFF);
        shadePaint.setColor(0x88000000);
    }

    /**
     * @param m         the view's image matrix (copied)
     * @param imageRect the bounds of the image, in image pixels
     * @param cropRect  the starting crop, in image pixels
     * @param maintainAspectRatio keeps the starting crop's width/height ratio while resizing
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        matrix.set(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.maintainAspectRatio = maintainAspectRatio;
        // A zero height would divide by zero, so a starting crop with no area keeps the ratio
        // already held (1 at first).
        if (cropRect.width() > 0 && cropRect.height() > 0) {
            aspectRatio = cropRect.width() / cropRect.height();
        }
        drawRect = computeLayout();
    }

    public void setFocus(boolean focus) {
        focused = focus;
        view.invalidate();
    }

    /**
     * The crop in image pixels.
     */
    public Rect getCropRect() {
        // The casts truncate toward zero, so a crop from 10.9 to 99.7 comes out as 10 to 99.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    void draw(Canvas canvas) {
        if (cropRect == null) {
            return;
        }
        if (focused) {
            int w = view.getWidth();
            int h = view.getHeight();
            // Four bands cover the view around the crop: full-width bands above and below it, then
            // bands left and right of it between its top and bottom, so no area is shaded twice.
            canvas.drawRect(0, 0, w, drawRect.top, shadePaint);
            canvas.drawRect(0, drawRect.bottom, w, h, shadePaint);
            canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, shadePaint);
            canvas.drawRect(drawRect.right, drawRect.top, w, drawRect.bottom, shadePaint);
            float radius = touchSlop / 3f;
            canvas.drawCircle(drawRect.left, drawRect.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(drawRect.right, drawRect.exactCenterY(), radius, handlePaint);
            canvas.drawCircle(drawRect.exactCenterX(), drawRect.top, radius, handlePaint);
            canvas.drawCircle(drawRect.exactCenterX(), drawRect.bottom, radius, handlePaint);
        }
        canvas.drawRect(drawRect, outlinePaint);
    }

    /**
     * Which edges (GROW_* bits) lie near the view point, MOVE when it is inside, else GROW_NONE.
     */
    int getHit(float x, float y) {
        if (cropRect == null) {
            return GROW_NONE;
        }
        // The test maps the crop afresh instead of using drawRect, so it matches the current
        // matrix even before invalidate has run.
        Rect r = computeLayout();
        // An edge only counts when the point also lies within the slop-widened span of the crop
        // along that edge, so a point level with the left edge but far below the crop is no hit.
        boolean verticalCheck = y >= r.top - touchSlop && y < r.bottom + touchSlop;
        boolean horizontalCheck = x >= r.left - touchSlop && x < r.right + touchSlop;
        int edges = 0;
        if (Math.abs(r.left - x) < touchSlop && verticalCheck) edges |= GROW_LEFT_EDGE;
        if (Math.abs(r.right - x) < touchSlop && verticalCheck) edges |= GROW_RIGHT_EDGE;
        if (Math.abs(r.top - y) < touchSlop && horizontalCheck) edges |= GROW_TOP_EDGE;
        if (Math.abs(r.bottom - y) < touchSlop && horizontalCheck) edges |= GROW_BOTTOM_EDGE;
        if (edges != 0) {
            return edges;
        }
        // With no edge near, a point inside the crop is a move; the int casts drop the fraction.
        return r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to the part given by edge (from getHit).
     */
    void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (edge == GROW_NONE || r.width() <= 0 || r.height() <= 0) {
            return;
        }
        // View pixels become image pixels by the ratio of the two widths: at a display scale of 2,
        // a 10px drag becomes 5 image pixels.
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        // Clears the axis the grabbed edges don't control, so dragging only the right edge leaves
        // the height alone unless growBy keeps the ratio.
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) xDelta = 0;
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) yDelta = 0;
        // growBy grows both sides at once, so the left and top edges flip the sign: dragging the
        // left edge 5 pixels left gives -5 * -1 = 5 of growth.
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta,
                ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
    }

    void invalidate() {
        if (cropRect != null) {
            drawRect = computeLayout();
        }
        view.invalidate();
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        keepInsideImage(cropRect);
        invalidate();
    }

    // Grows (or shrinks) the crop by dx on both left and right and by dy on both top and bottom.
    private void growBy(float dx, float dy) {
        // With the ratio kept, the axis that moved decides the other: with ratio 2 and dx 6, dy
        // becomes 3.
        if (maintainAspectRatio) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Growth is capped so the crop fits the image: a 300-wide crop in a 400-wide image grows
        // by at most 50 per side, and the other axis is rescaled to keep the ratio.
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2f;
            if (maintainAspectRatio) dy = dx / aspectRatio;
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2f;
            if (maintainAspectRatio) dx = dy * aspectRatio;
        }
        // A negative inset pushes each side out, so the width changes by 2 * dx.
        r.inset(-dx, -dy);
        // Shrinking below MIN_WIDTH is undone evenly on both sides; the height minimum follows the
        // ratio, 12.5 for a ratio of 2.
        if (r.width() < MIN_WIDTH) {
            r.inset(-(MIN_WIDTH - r.width()) / 2f, 0);
        }
        float minHeight = maintainAspectRatio ? MIN_WIDTH / aspectRatio : MIN_WIDTH;
        if (r.height() < minHeight) {
            r.inset(0, -(minHeight - r.height()) / 2f);
        }
        keepInsideImage(r);
        cropRect.set(r);
        invalidate();
    }

    private void keepInsideImage(RectF r) {
        // Only shifts, never resizes: a crop past the left edge moves right by the overhang, and
        // the right side is checked only when the left side is inside.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(imageRect.right - r.right, 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, imageRect.bottom - r.bottom);
        }
    }

    // The crop in view coordinates.
    private Rect computeLayout() {
        // Works on a copy so mapRect leaves the image-pixel crop untouched; rounding puts each
        // edge on the nearest view pixel.
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
}
