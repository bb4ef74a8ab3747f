/*
 * Base for handlers that react to list scroll state. It keeps the list accessor and follows scroll
 * direction through a ScrollDirectionTracker, whose callback writes the protected scrollDirection.
 * onScrollStateChanged feeds the tracker first, then dispatches: state 0 goes to onScrollIdle,
 * states 1 and 2 go to onScrolling.
 */
package com.nornedex.infomation.infolist.view.scroll.active;

import com.nornedex.infomation.infolist.view.listscroll.ListLayoutInfo;
import com.nornedex.infomation.infolist.view.listscroll.ScrollDirectionTracker;

public abstract class ScrollActiveHandler implements ScrollStateListener {
    private final ScrollDirectionTracker directionTracker;
    /**
     * UP until the tracker reports a change.
     */
    protected ScrollDirectionTracker.ScrollDirection scrollDirection = ScrollDirectionTracker.ScrollDirection.UP;

    protected final ListLayoutInfo accessor;

    public ScrollActiveHandler(ListLayoutInfo accessor) {
        directionTracker = new ScrollDirectionTracker(new ScrollDirectionTracker.ScrollDirectionListener() {
            @Override
            public void onDirectionChanged(ScrollDirectionTracker.ScrollDirection newDirection) {
                ScrollActiveHandler.this.scrollDirection = newDirection;
            }
        });
        this.accessor = accessor;
    }

    public void onScrollStateChanged(int scrollState) {
        int firstVisibleItem = accessor.getFirstVisiblePosition();

        // The tracker is fed before dispatch, so any direction change it reports during this call
        // is already in place for the handlers.
        directionTracker.onScrolled(accessor, firstVisibleItem);

        // Any state other than 0, 1 or 2 is ignored.
        switch (scrollState) {
            case 0:
                onScrollIdle();
                break;
            case 1:
                onScrolling(accessor);
                break;
            case 2:
                onScrolling(accessor);
                break;
        }
    }

    protected abstract void onScrolling(ListLayoutInfo absListViewAccessor);
}
