/*
 * Lays out the views that a ListAdapter supplies as tags in rows, starting a new row when the next
 * tag would pass the right edge. reloadTags throws away every child and builds fresh ones whenever
 * the adapter is set or reports a change, and it wires each one to report its position on a tap.
 * onMeasure and onLayout walk the children with the same wrap rule, so the height measured matches
 * where tags are placed. There is 8dp of space between tags and between rows. The layout-params
 * overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.nornedex.infomation.utils.DensityUtils2;

/**
 * Lays its adapter's views out as tags, left to right, wrapping onto a new row when one does not
 * fit. The views are rebuilt whenever the adapter reports a change; a tap on one is reported with
 * its position.
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * position is the tag's index in the adapter as of the last reload.
     */
    public interface OnTagClickListener {
        void onTagClick(FlowTagLayout parent, View view, int position);
    }

    private ListAdapter adapter;
    /**
     * Created once and reused for each new adapter; it reloads the tags on both changed and
     * invalidated.
     */
    private DataSetObserver dataObserver;
    private OnTagClickListener tagClickListener;

    /**
     * horizontalSpacing goes between tags in a row, verticalSpacing between rows; neither goes
     * before the first tag or row.
     */
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalSpacing = DensityUtils2.dpToPx(8f);
        verticalSpacing = DensityUtils2.dpToPx(8f);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            // Without this, the adapter being replaced would still trigger reloads of this layout.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            if (dataObserver == null) {
                dataObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        reloadTags();
                    }

                    @Override
                    public void onInvalidated() {
                        reloadTags();
                    }
                };
            }
            adapter.registerDataSetObserver(dataObserver);
        }
        // Also runs for a null adapter, which just removes every tag.
        reloadTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /**
     * convertView is always null, so no view is recycled; a change to any item rebuilds every tag.
     */
    private void reloadTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy for the listener; it stays right because any data change rebuilds all
            // listeners.
            final int position = i;
            View tag = adapter.getView(i, null, this);
            // Replaces any click listener the adapter put on the tag view.
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(FlowTagLayout.this, v, position);
                    }
                }
            });
            // Params that are not MarginLayoutParams fail checkLayoutParams and are converted by
            // generateLayoutParams(LayoutParams), so the casts below hold.
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, nothing wraps and all tags go on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag is measured against the full width with nothing marked as used, not against
            // the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The row's width if this tag joins it; a tag that starts a row adds no spacing.
            int needed = lineWidth == 0 ? childWidth : lineWidth + horizontalSpacing + childWidth;
            // lineWidth > 0 always puts a tag on an empty row, even one wider than the limit. With
            // limit 300, spacing 8 and a row 200 wide, a 100-wide tag needs 308 and starts a new
            // row.
            if (lineWidth > 0 && needed > maxLineWidth) {
                // Closes the row and starts the next one with this tag.
                totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        if (lineWidth > 0) {
            // Closes the last row; with no visible child, totalHeight stays 0 and only the padding
            // counts.
            totalHeight += (firstLine ? 0 : verticalSpacing) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }

        // An exact width is taken as given; otherwise the widest row plus padding, capped by an
        // AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x minus left padding is lineWidth plus one spacing, so this test is the same as
            // needed > maxLineWidth in onMeasure.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            // The tag sits inside its margins at its measured size.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Moves past the tag and one spacing; the extra spacing after a row's last tag is
            // dropped when it wraps.
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
