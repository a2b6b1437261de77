/*
 * Formats a millisecond timestamp as year-month-day in the device's default time zone.
 */
package com.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FullTimeUtils {

    /**
     * 毫秒时间 -> yyyy-MM-dd
     */
    public static String getDay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
