package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container around a feed's RecyclerView. It passes its child's nested scrolls on
 * as its own, so an AppBarLayout behavior sees this layout as the scrolling target and looks
 * inside it for the list (FlingBehavior.findRecyclerView).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
