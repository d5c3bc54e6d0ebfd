package com.bradelix.revtwolibmodels.utils;

public class DateUtils {

    /**
     * Seconds from earlier to later, both in milliseconds.
     */
    public static long differenceInSeconds(long earlier, long later) {
        return (later - earlier) / 1000;
    }

    public static boolean isLessThanTenMinutes(long seconds) {
        return seconds < 10 * 60;
    }
}
