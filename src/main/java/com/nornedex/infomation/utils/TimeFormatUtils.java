/*
 * Formats a past timestamp in milliseconds as relative text, either as a plain string or as a span
 * with the leading number enlarged.
 */
package com.nornedex.infomation.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    // 将时间转换成相对形式："1小时内"、"N小时前" 或 "MM-dd"
    public static String formatTime(long time) {
        long currentTime = System.currentTimeMillis();
        // 一小时之内
        if (currentTime - time < 60 * 60 * 1000) {
            // Times less than an hour ago, including future times whose difference is negative,
            // all show this label.
            return "1小时内";
        }

        // 一天之内
        if (currentTime - time < 60 * 60 * 1000 * 24) {
            // Whole hours are rounded up by one: a difference of 90 minutes gives 1 + 1 = 2 hours.
            return ((currentTime - time) / (60 * 60 * 1000) + 1) + "小时前";
        }

        // Older times show month and day in the default time zone.
        String publishData = new SimpleDateFormat("MM-dd").format(new Date(
                time));

        return publishData;
    }

    public static SpannableString formatTime(Context ctx, long time) {
        SpannableString sp;
        long currentTime = System.currentTimeMillis();
        if (currentTime - time < 60 * 60 * 1000) {
            sp = new SpannableString("1小时内");
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; the span covers only the leading 1.
            sp.setSpan(new AbsoluteSizeSpan(DensityUtils2.dpToPx(30.0F)), 0, 1, 33);
        } else if (currentTime - time < 60 * 60 * 1000 * 24) {
            String header = "" + (int) ((currentTime - time) / (60 * 60 * 1000) + 1);
            sp = new SpannableString(header + "小时前");
            sp.setSpan(new AbsoluteSizeSpan(DensityUtils2.dpToPx(30.0F)), 0, header.length(), 33);
        } else {
            String monthDate = new SimpleDateFormat("MM-dd").format(new Date(time));
            sp = new SpannableString(monthDate);
            // Here the span covers the two month digits, at a slightly smaller size.
            sp.setSpan(new AbsoluteSizeSpan(DensityUtils2.dpToPx(28.0F)), 0, 2, 33);
        }
        return sp;
    }
}
