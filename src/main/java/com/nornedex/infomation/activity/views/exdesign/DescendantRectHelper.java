package com.nornedex.infomation.activity.views.exdesign;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Maps a rectangle from a descendant's coordinates into an ancestor's, taking each view's
 * position, scroll and transform (translation, scale, rotation) on the way into account.
 */
class DescendantRectHelper {

    private static final ThreadLocal<Matrix> MATRIX = new ThreadLocal<>();
    private static final ThreadLocal<RectF> RECT_F = new ThreadLocal<>();

    private DescendantRectHelper() {
    }

    /**
     * rect is given in child's coordinates and converted in place to group's. child must be a
     * descendant of group.
     */
    static void offsetDescendantRect(ViewGroup group, View child, Rect rect) {
        Matrix matrix = MATRIX.get();
        if (matrix == null) {
            matrix = new Matrix();
            MATRIX.set(matrix);
        } else {
            matrix.reset();
        }
        offsetDescendantMatrix(group, child, matrix);

        RectF rectF = RECT_F.get();
        if (rectF == null) {
            rectF = new RectF();
            RECT_F.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Rounded to the nearest pixel.
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f),
                (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    /**
     * Builds the matrix from view's coordinates to target's, outermost parent first.
     */
    private static void offsetDescendantMatrix(ViewParent target, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != target) {
            View viewParent = (View) parent;
            offsetDescendantMatrix(target, viewParent, matrix);
            matrix.preTranslate(-viewParent.getScrollX(), -viewParent.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
