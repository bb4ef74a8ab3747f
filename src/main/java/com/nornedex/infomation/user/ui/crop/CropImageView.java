/*
 * Displays a bitmap scaled to fit and centred, and forwards touches to the CropHighlight objects
 * drawn over it. The shown matrix is baseMatrix (the fit, recomputed on every layout) followed by
 * suppMatrix (shifts added by center). applyMatrix composes the two, hands the result to ImageView
 * and copies it into each highlight so their view rectangles follow the image. A touch-down picks
 * the first highlight in list order that reports a hit. Later moves feed it the distance since the
 * previous event until the finger lifts or the gesture is cancelled.
 */
package com.nornedex.infomation.user.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap fitted and centred in the view and hosts crop highlights drawn over it. A touch
 * near a highlight's edge resizes it, a touch inside moves it.
 */
public class CropImageView extends ImageView implements CropViewControl {

    /**
     * Drawn in list order over the image, so later entries paint on top, while on touch-down
     * earlier entries win.
     */
    public final List<CropHighlight> highlightViews = new ArrayList<>();

    // The image matrix is base (fit to the view) followed by supp (extra shift from center()).
    private final Matrix baseMatrix = new Matrix();
    /**
     * Translation added up by center; kept across bitmap changes unless resetSupp is set.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix reused by getImageViewMatrix, so the matrix it returns changes on the next
     * call.
     */
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;

    /**
     * The highlight being dragged and the GROW_* or MOVE part grabbed at touch-down; while it is
     * null, moves are ignored.
     */
    private CropHighlight motionHighlight;
    private int motionEdge;
    /**
     * Last touch position, so each move sends only the change since the previous event.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        // The MATRIX scale type makes ImageView draw through setImageMatrix, which fitBase and
        // applyMatrix rely on.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap (null clears the view) fitted into the view. Before the first layout the fit
     * is computed when the view gets its size.
     *
     * @param resetSupp drops any shift made by {@link #center(boolean, boolean)}
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        if (bitmap == null) {
            setImageDrawable(null);
        } else {
            setImageBitmap(bitmap);
        }
        if (resetSupp) {
            suppMatrix.reset();
        }
        // fitBase needs the bitmap field set first; while the view has no size it leaves
        // baseMatrix as identity and onLayout fits it later.
        fitBase();
        applyMatrix();
    }

    /**
     * Removes the bitmap from the view, so the caller may recycle it.
     */
    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    public void addHighlight(CropHighlight highlight) {
        highlightViews.add(highlight);
        invalidate();
    }

    public void removeHighlight(CropHighlight highlight) {
        highlightViews.remove(highlight);
        // Dropping the drag target stops a gesture in progress from moving a highlight that is no
        // longer shown.
        if (motionHighlight == highlight) {
            motionHighlight = null;
        }
        invalidate();
    }

    @Override
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        // Maps the bitmap bounds through the current matrix to find where the image sits in view
        // pixels.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                // An image smaller than the view is shifted to the middle: a 600-high image at top
                // 100 in a 1000-high view moves by (1000 - 600) / 2 - 100 = 100. A larger one has
                // any gap at an edge closed.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The shift goes into suppMatrix, so the refit of baseMatrix on the next layout keeps it.
        suppMatrix.postTranslate(deltaX, deltaY);
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits on every layout, as the view's size decides the scale.
        fitBase();
        applyMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlight highlight : highlightViews) {
            highlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                motionHighlight = null;
                for (CropHighlight highlight : highlightViews) {
                    // The first highlight that reports a hit wins; getHit gives GROW_NONE for a
                    // highlight without a crop.
                    int edge = highlight.getHit(event.getX(), event.getY());
                    if (edge != CropHighlight.GROW_NONE) {
                        motionHighlight = highlight;
                        motionEdge = edge;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlight != null) {
                    // The delta is in view pixels; handleMotion converts it to image pixels.
                    motionHighlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                motionHighlight = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                motionHighlight = null;
                break;
        }
        // Returning true for every event, touch-down included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void fitBase() {
        baseMatrix.reset();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // The smaller ratio fits the whole bitmap: 2000x1000 in a 1000x1000 view scales by 0.5 to
        // 1000x500, then moves down by (1000 - 500) / 2 = 250 to centre it.
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        // The base scale and centring apply first, then supp's shift in view pixels.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    // Shows the image with the current matrix and moves the highlights along with it.
    private void applyMatrix() {
        Matrix matrix = getImageViewMatrix();
        setImageMatrix(matrix);
        // Highlights are only updated while a bitmap is shown; Matrix.set copies the values, so
        // each highlight holds its own matrix.
        if (bitmap != null) {
            for (CropHighlight highlight : highlightViews) {
                highlight.matrix.set(matrix);
                highlight.invalidate();
            }
        }
        invalidate();
    }
}
