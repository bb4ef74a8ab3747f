package com.scwang.smartrefresh.layout.e;

import android.content.res.Resources;

/**
 * Stand-in for SmartRefreshLayout 1.x's DensityUtil (obfuscated e.c), which isn't served.
 */
public class c_2 {

    /** dp2px */
    public static int a(float dp) {
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
