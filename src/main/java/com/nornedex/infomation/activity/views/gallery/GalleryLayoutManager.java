package com.nornedex.infomation.activity.views.gallery;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gallery-style layout for a RecyclerView: items in one row (or column), each of which can be
 * brought to the centre, the first and last included. Scrolling settles with an item centred; the
 * centred item is the selected one. A PageTransformer is called for every item on each layout and
 * scroll, with its distance from the centre.
 *
 * Use attach(recyclerView, position) instead of setLayoutManager.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface OnItemSelectedListener {
        /**
         * A scroll came to rest with another item in the centre.
         */
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    public interface PageTransformer {
        /**
         * @param selectedView the item now nearest the centre
         * @param item         the item to transform
         * @param fraction     how far item's centre is from the centre, in item sizes: 0 when
         *                     centred, -1 / 1 one item before / after it
         */
        void transformItem(GalleryLayoutManager layoutManager, View selectedView, View item, float fraction);
    }

    private RecyclerView recyclerView;
    private PageTransformer itemTransformer;
    private OnItemSelectedListener itemSelectedListener;
    private final CenterSnapHelper snapHelper = new CenterSnapHelper();

    private int selectedPosition = RecyclerView.NO_POSITION;
    /** the item to centre once it has been laid out (set by attach) */
    private int pendingCenterPosition = RecyclerView.NO_POSITION;

    /**
     * @param orientation HORIZONTAL (0) or VERTICAL (1)
     */
    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    /**
     * Becomes recyclerView's layout manager and brings item position to the centre as soon as
     * the list has it.
     */
    public void attach(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("The attach RecyclerView must not be null");
        }
        this.recyclerView = recyclerView;
        selectedPosition = Math.max(0, position);
        pendingCenterPosition = selectedPosition;
        recyclerView.setLayoutManager(this);
        recyclerView.addItemDecoration(new EdgeCenteringDecoration());
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The snap helper may just have started its settling scroll; wait for that one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    notifySelection();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                applyTransform();
            }
        });
    }

    public void setItemTransformer(PageTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Runs the transformer over the items again, for a transformer whose own state changed.
     */
    public void refreshTransform() {
        applyTransform();
    }

    public int getCurrentSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        applyTransform();
        if (pendingCenterPosition != RecyclerView.NO_POSITION && recyclerView != null
                && pendingCenterPosition < getItemCount()) {
            final int position = pendingCenterPosition;
            final View view = findViewByPosition(position);
            if (view != null) {
                pendingCenterPosition = RecyclerView.NO_POSITION;
                // A real scroll (not a relayout at an offset), so scroll listeners see it too.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        View target = findViewByPosition(position);
                        if (target != null) {
                            int distance = distanceFromCenter(target);
                            if (getOrientation() == HORIZONTAL) {
                                recyclerView.scrollBy(distance, 0);
                            } else {
                                recyclerView.scrollBy(0, distance);
                            }
                        }
                    }
                });
            } else {
                // Not in this layout yet: a scroll brings it in, and the layout after it centres it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(position);
                    }
                });
            }
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return getOrientation() == HORIZONTAL ? -distanceFromCenter(view) : 0;
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                return getOrientation() == VERTICAL ? -distanceFromCenter(view) : 0;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * How far view's centre lies past the centre of the list, along the orientation. Measured on
     * the view itself, leaving out the room the edge decoration adds round the first and last.
     */
    private int distanceFromCenter(View view) {
        if (getOrientation() == HORIZONTAL) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            return (view.getLeft() + view.getRight()) / 2 - center;
        }
        int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        return (view.getTop() + view.getBottom()) / 2 - center;
    }

    private View findCenterView() {
        View closest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(distanceFromCenter(child));
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    private void applyTransform() {
        if (itemTransformer == null || getChildCount() == 0) {
            return;
        }
        View selected = findCenterView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
            float fraction = size > 0 ? distanceFromCenter(child) / (float) size : 0f;
            itemTransformer.transformItem(this, selected, child, fraction);
        }
    }

    private void notifySelection() {
        View center = findCenterView();
        if (center == null) {
            return;
        }
        int position = getPosition(center);
        if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(recyclerView, center, position);
            }
        }
    }

    /**
     * Gives the first item room before it and the last item room after it, so that either can be
     * scrolled to the centre.
     */
    private class EdgeCenteringDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            if (position == RecyclerView.NO_POSITION || count == 0) {
                return;
            }
            boolean horizontal = getOrientation() == HORIZONTAL;
            int space = horizontal ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                    : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
            if (space <= 0 || (position != 0 && position != count - 1)) {
                return;
            }
            // The item is not measured yet when its offsets are asked for.
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            int size = horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
            int edge = Math.max(0, (space - size) / 2);
            if (position == 0) {
                if (horizontal) {
                    outRect.left = edge;
                } else {
                    outRect.top = edge;
                }
            }
            if (position == count - 1) {
                if (horizontal) {
                    outRect.right = edge;
                } else {
                    outRect.bottom = edge;
                }
            }
        }
    }

    /**
     * Snaps the item nearest the centre to the centre, measured like distanceFromCenter.
     */
    private class CenterSnapHelper extends LinearSnapHelper {
        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            return layoutManager == GalleryLayoutManager.this ? findCenterView() : super.findSnapView(layoutManager);
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            if (layoutManager != GalleryLayoutManager.this) {
                return super.calculateDistanceToFinalSnap(layoutManager, targetView);
            }
            int[] out = new int[2];
            int distance = distanceFromCenter(targetView);
            if (getOrientation() == HORIZONTAL) {
                out[0] = distance;
            } else {
                out[1] = distance;
            }
            return out;
        }
    }
}
