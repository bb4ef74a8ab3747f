package com.nornedex.infomation.activity.views.exdesign;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

/**
 * CoordinatorLayout that keeps the last window insets it was dispatched in lastInsets, whether or
 * not it fits system windows itself, so subclasses can draw behind the status bar
 * (StatusBarCoordinatorLayout).
 */
public class ExCoordinatorLayout extends CoordinatorLayout {

    /**
     * The last insets dispatched to this layout; null until the first dispatch.
     */
    protected WindowInsetsCompat lastInsets;

    public ExCoordinatorLayout(Context context) {
        super(context);
        init();
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // (The listener type is named in full: View.OnApplyWindowInsetsListener shadows it here.)
        // A layout that fits system windows has CoordinatorLayout's own insets listener, which
        // must stay: its insets are read back after each dispatch instead (see
        // dispatchApplyWindowInsets). Otherwise the insets are noted here and handled as a plain
        // view would, which leaves them for the children.
        if (!ViewCompat.getFitsSystemWindows(this)) {
            ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    setLastInsets(insets);
                    return ViewCompat.onApplyWindowInsets(v, insets);
                }
            });
        }
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets result = super.dispatchApplyWindowInsets(insets);
        if (ViewCompat.getFitsSystemWindows(this) && getLastWindowInsets() != null) {
            setLastInsets(getLastWindowInsets());
        }
        return result;
    }

    private void setLastInsets(WindowInsetsCompat insets) {
        if (lastInsets == null || !lastInsets.equals(insets)) {
            lastInsets = insets;
            // Subclasses draw from these insets.
            invalidate();
        }
    }
}
