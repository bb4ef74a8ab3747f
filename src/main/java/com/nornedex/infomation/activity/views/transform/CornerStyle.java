package com.nornedex.infomation.activity.views.transform;

/**
 * Which corners of an image cell are rounded. The image grids pick one per cell from its place in
 * the grid: a single image rounds ALL corners, the outer cells of a row or grid round only the
 * corners that touch the grid's outline.
 */
public final class CornerStyle {

    public enum CornerPosition {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        /** both left corners */
        LEFT,
        /** both right corners */
        RIGHT
    }

    private CornerStyle() {
    }
}
