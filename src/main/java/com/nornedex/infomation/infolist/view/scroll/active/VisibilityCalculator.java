/*
 * Works out what share of a view's height is on screen, as a whole percent from 0 to 100, using
 * getLocalVisibleRect.
 */
package com.nornedex.infomation.infolist.view.scroll.active;

import android.graphics.Rect;
import android.view.View;

import com.nornedex.infomation.infolist.view.item.ListItem;

public class VisibilityCalculator {

    /**
     * 计算view可见高度的百分比
     */
    public static int visiblePercent(View v, ListItem data) {
        Rect r = new Rect();
        int height = 0;

        // A null view, one that is not VISIBLE, or one with zero height scores 0.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            height = v.getHeight();
        }

        int percent = 0;
        if (height != 0 && v.getLocalVisibleRect(r)) {

            //top部分消失了
            if (isTopVisible(r)) {
                // Example: height 200 and r.top 50 give 150 × 100 / 200 = 75. Integer division
                // rounds down, so 199 of 200 scores 99.
                int visible = height - r.top;
                int percentage = (visible * 100) / height;
                percent = percentage;
            }
            //bottom部分消失了
            else if (isBottomVisible(r, height)) {
                // Example: height 200 and r.bottom 120 give 60.
                int visible = r.bottom;
                int percentage = (visible * 100) / height;
                percent = percentage;
            } else {
                percent = 100;
            }

            // A fully visible row with no ListItem is held at 99, so it ranks just below a fully
            // visible row that has one.
            if (data == null && percent == 100) {
                percent = 99;
            }
        }
        return percent;
    }

    //top部分消失了
    private static boolean isTopVisible(Rect r) {
        return r.top > 0;
    }

    //bottom部分消失了
    private static boolean isBottomVisible(Rect r, int height) {
        return r.bottom > 0 && r.bottom < height;
    }
}
