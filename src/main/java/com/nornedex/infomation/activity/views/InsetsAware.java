/*
 * Accepts a Rect of insets for the implementing class to use.
 */
package com.nornedex.infomation.activity.views;

import android.graphics.Rect;

public interface InsetsAware {
    public void setInsets(Rect insets);
}
