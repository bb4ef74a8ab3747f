package com.nornedex.infomation.activity.views.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * AppBarLayout for the pages that sit inside a pull-to-refresh container. Its behavior is the
 * FlingBehavior of this package, so a fling of the list that reaches the list's top carries on
 * into the app bar, and RefreshCoordinatorLayout can read the bar's offset from it.
 */
public class RefreshAppBarLayout extends AppBarLayout implements CoordinatorLayout.AttachedBehavior {

    public RefreshAppBarLayout(Context context) {
        super(context);
    }

    public RefreshAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asked once by the CoordinatorLayout when it first lays the bar out, and only if the layout
     * sets no app:layout_behavior of its own.
     */
    @NonNull
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new FlingBehavior(getContext(), null);
    }
}
