/*
 * Draws a divider under every visible row and paints a pinned copy of the current section header
 * at the top of a RecyclerView, and turns taps on that pinned header into callbacks. The adapter
 * must implement StickyCallback to mark header and footer positions. The constructor reads the
 * adapter and layout manager from the RecyclerView, so both must be set before it runs. onDrawOver
 * and handleHeaderTap share one lookup: walk back from the first visible position to the nearest
 * header, create and bind a fresh holder for it, and measure it at the list's width. When the list
 * is a StickRecycleView, an installed touch interceptor decides whether a touch is a tap.
 */
package com.nornedex.infomation.infolist.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.StickRecycleView;

public class StickyDecoration extends RecyclerView.ItemDecoration {

    /**
     * Drawn with a fixed height of dividerHeight rather than the drawable's own size.
     */
    private Drawable divider;

    /**
     * dividerWeight, in pixels, becomes both the bottom gap reserved under each ordinary row and
     * the height of the divider drawn into it.
     */
    public StickyDecoration(RecyclerView recyclerView, int dividerWeight) {
        this.recyclerView = recyclerView;
        layoutManager = recyclerView.getLayoutManager();
        adapter = recyclerView.getAdapter();
        if (divider == null) {
            divider = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.line_divider);
        }
        dividerHeight = dividerWeight;

        // A pointer may travel up to this many pixels before the gesture counts as movement rather
        // than a tap.
        touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();

        // An adapter that does not implement StickyCallback leaves stickyCallback null, and then
        // no touch interceptor is installed.
        if(adapter instanceof StickyCallback) {
            stickyCallback = (StickyCallback)adapter;
        }

        if(stickyCallback != null && recyclerView instanceof StickRecycleView) {
            ((StickRecycleView)recyclerView).setOnDispatchTouchEvent(new StickRecycleView.TouchInterceptor() {
                // These values persist across the events of one gesture and are reset on each
                // ACTION_DOWN.
                int startX = 0;
                int startY = 0;
                boolean isMoved = false;

                @Override
                public boolean intercept(RecyclerView recyclerView, MotionEvent event) {
                    boolean isIntercept = false;

                    int x = (int)event.getX();
                    int y = (int)event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = x;
                            startY = y;
                            isMoved = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int dX = x - startX;
                            int dY = y - startY;
                            // Example: with touchSlop 8, a move of 5 px horizontally and 9 px
                            // vertically marks the gesture as moved. The flag stays set until UP
                            // or CANCEL.
                            if (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop) {
                                isMoved = true;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // CANCEL is handled like UP, so a gesture that did not move also
                            // checks for a header tap. The event is intercepted only when
                            // handleHeaderTap reports a click.
                            if (isMoved) {
                                isMoved = false;
                            } else {
                                isIntercept = handleHeaderTap(event, recyclerView);
                            }
                            break;
                    }

                    return isIntercept;
                }
            });
        }

        // Any StickRecycleView interceptor has already been installed by the time this check runs.
        if (adapter == null) {
            throw new RuntimeException("please set Decoration after set adapter");
        }
    }

    /**
     * Finds the header that governs the first visible row. The tap is ignored while the next row
     * is a header whose top is still on screen, meaning the pinned header is being pushed up, or
     * when the tap lands below the pinned header's height. Returns true only after calling
     * onHeaderClick.
     */
    private boolean handleHeaderTap(MotionEvent event, RecyclerView recyclerView) {
        boolean isConsumed = false;

        View firstChild = recyclerView.getChildAt(0);
        if (null == firstChild || null == stickyCallback) {
            return isConsumed;
        }

        int position = recyclerView.getChildViewHolder(firstChild).getPosition();
        for (int i = position; i >= 0; --i) {
            if(stickyCallback.isHeader(i))
            {
                int hideHeight = 0;
                if(position + 1 < adapter.getItemCount()) {
                    if(stickyCallback.isHeader(position + 1)) {
                        View view = recyclerView.getChildAt(1);
                        if (null != view) {
                            // Negative tops are clamped to 0, so a following header that has
                            // already crossed the top edge leaves hideHeight at 0.
                            hideHeight = (layoutManager.getDecoratedTop(view) < 0) ? 0 : layoutManager.getDecoratedTop(view);
                        }
                    }
                }

                // A new holder is built and bound for the header position, so the pinned header
                // can be measured and drawn even after the real header row has scrolled away.
                RecyclerView.ViewHolder mHolder = this.recyclerView.getAdapter().createViewHolder(recyclerView, this.recyclerView.getAdapter().getItemViewType(i));
                this.recyclerView.getAdapter().bindViewHolder(mHolder, i);
                int height = measureHeaderHeight(mHolder.itemView);

                int y = (int)event.getY();
                int x = (int)event.getX();

                // Example: a header that measures 120 px, with hideHeight 0, fires onHeaderClick
                // for a tap at y 80. A tap at y 130 falls below the pinned header and passes
                // through to the list.
                if(hideHeight > 0 || y >= height) {
                    break;
                }

                stickyCallback.onHeaderClick(i);
                isConsumed = true;
                break;
            }
        }
        return isConsumed;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View firstChild = parent.getChildAt(0);
        if (null == firstChild) {
            return;
        }
        // 获取RecyclerView的布局区域
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // 对RecyclerView的每一个子View绘制分割线
        for (int j = 0, count = parent.getChildCount(); j < count; ++j) {
            View child = parent.getChildAt(j);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // 计算分割线起始位置
            int y = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, y, right, dividerHeight + y);
            divider.draw(c);
        }
        // 向前查找当前可见区域所属的header
        int position = parent.getChildViewHolder(firstChild).getPosition();
        for (int i = position; i >= 0; --i) {
            if(stickyCallback.isHeader(i)) {

                int hideHeight = 0;
                if(position + 1 < adapter.getItemCount()) {
                    if(stickyCallback.isHeader(position + 1)) {
                        View view = parent.getChildAt(1);
                        if (null != view) {
                            hideHeight = (layoutManager.getDecoratedTop(view) < 0) ? 0 : layoutManager.getDecoratedTop(view);
                        }
                    }
                }

                RecyclerView.ViewHolder mHolder = recyclerView.getAdapter().createViewHolder(parent, recyclerView.getAdapter().getItemViewType(i));
                recyclerView.getAdapter().bindViewHolder(mHolder, i);
                int height = measureHeaderHeight(mHolder.itemView);
                // save and restore confine the translation below to the pinned header.
                c.save();

                // Example: a pinned header 100 px tall with the next header's top at 40 is shifted
                // by 40 - 100 = -60, so its bottom meets the incoming header at y 40. When
                // hideHeight is 0, or at least the header's height, the header stays at the top.
                if(hideHeight < mHolder.itemView.getMeasuredHeight() && hideHeight > 0) {
                    c.translate(0, hideHeight - height);
                }

                // 绘制吸顶的header
                mHolder.itemView.draw(c);
                c.restore();

                break;
            }
        }
    }

    /**
     * Measures at the RecyclerView's exact width with an unconstrained height, so the header takes
     * its natural height. It then lays the header out at the origin so it can be drawn directly
     * onto the canvas.
     */
    private int measureHeaderHeight(View headerView) {
        headerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        return headerView.getMeasuredHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header and footer positions reserve no bottom gap. Every other row reserves
        // dividerHeight, which the divider drawn in onDrawOver fills.
        int position = parent.getChildAdapterPosition(view);
        if(stickyCallback.isHeader(position) || stickyCallback.isFooterPosition(position) ) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StickyCallback stickyCallback;
    private RecyclerView.Adapter adapter;
    private int dividerHeight;
    private int touchSlop;

    /**
     * Implemented by the adapter. isHeader and isFooterPosition take adapter positions, and
     * onHeaderClick receives the position of the tapped header.
     */
    public interface StickyCallback {
        boolean isHeader(int itemPosition);
        void onHeaderClick(int headerPosition);
        boolean isFooterPosition(int itemPosition);
    }
}
