package com.nornedex.infomation.user.gold;

import java.util.Calendar;

/**
 * Day bounds for the local read records, in the device's time zone.
 */
public class ReadTimeUtil {

    /**
     * Today's first and last millisecond, both inclusive.
     */
    public static long[] getDayRange() {
        long start = startOfToday();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() - 1};
    }

    /**
     * Records are only looked up within today, so anything recorded before today has expired.
     */
    public static long getExpireTime() {
        return startOfToday();
    }

    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
