package com.nornedex.infomation.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typeface of the app's numbers (counts, vote figures), loaded once from assets/font/number.ttf.
 * Returns null when it cannot be loaded; callers then keep their default typeface.
 */
public class FontUtils {

    private static final String FONT_PATH = "font/number.ttf";

    private static Typeface typeface;
    private static boolean loaded = false;

    public static synchronized Typeface getTypeface(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (Exception e) {
                e.printStackTrace();
                typeface = null;
            }
        }
        return typeface;
    }
}
