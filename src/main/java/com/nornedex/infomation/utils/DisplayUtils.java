/*
 * Converts dp and sp to pixels and reports screen size, using display metrics read once when the
 * class loads. MyApplication must therefore already hold its instance by the first call.
 */
package com.nornedex.infomation.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nornedex.infomation.application.MyApplication;

public class DisplayUtils {
    private static DisplayMetrics metrics;

    static {
        metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * 按单位换算尺寸：dip或sp的值转成px；6表示把px转成dip，7表示把px转成sp；其他单位返回0
     */
    private static float convertDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_DIP:
            case TypedValue.COMPLEX_UNIT_SP:
                return TypedValue.applyDimension(unit, value, metrics);
            case 6:
                return value / metrics.density;
            case 7:
                return value / metrics.scaledDensity;
            default:
                return 0f;
        }
    }

    public static int dpToPx(float dp) {
        // The cast truncates, e.g. 10.5 dp at density 1.5 gives 15.75 and returns 15.
        return (int) convertDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int spToPx(float sp) {
        // Same truncation as dpToPx, applied after scaling by scaledDensity.
        return (int) convertDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }
}
