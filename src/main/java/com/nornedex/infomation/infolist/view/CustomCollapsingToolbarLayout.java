/*
 * Extends CollapsingToolbarLayout to report scrim changes. The overridden setScrimsShown first
 * lets the base class update, then tells a ScrimListener registered through setListener.
 */
package com.nornedex.infomation.infolist.view;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private ScrimListener scrimListener;

    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        // Only animated changes are reported; calls with animate false, and any call made before a
        // listener is set, pass silently.
        if(animate && scrimListener != null) {
            scrimListener.onScrimsChanged(shown);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops reports.
     */
    public void setListener(ScrimListener listener) {
        scrimListener = listener;
    }

    public interface ScrimListener {
        void onScrimsChanged(boolean shown);
    }
}
