/*
 * Converts dp to pixels with the system display density, rounding positive values to nearest: 10dp
 * at density 2.75 gives 28.
 */
package com.nornedex.infomation.utils;

import android.content.res.Resources;

public class DensityUtils2 {
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(final float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    public static int dp2px(final float dpValue) {
        return dpToPx(dpValue);
    }
}
