/*
 * Compares a show time in epoch milliseconds with fixed clock times on the device's current day,
 * in the default time zone.
 */
package com.selratia.ui.utils;

import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeMovieUitil {

    /**
     * 判断是否超早8:30运售
     */
    public static boolean isBefore0830(long longshowTime) {

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what this constructor expects; seconds and
        // milliseconds are zero, so the bound is exactly 08:30:00.000.
        GregorianCalendar calendar = new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 8, 30);

        Logger.d("timeMillis = %d,8:30=%d",longshowTime,calendar.getTime().getTime());
        // The comparison is strict: a show at exactly 08:30 is not before it, and a show on
        // another day is still compared against today's 08:30.
        return calendar.getTime().getTime() > longshowTime;
    }

    /**
     * 判断是否超过21:00运售
     */
    public static boolean isAfter2100(long longShowTime) {

        Calendar now = Calendar.getInstance();
        GregorianCalendar calendar = new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 21, 0);

        Logger.d("timeMillis = %d,21:00=%d",longShowTime,calendar.getTime().getTime());
        // A show at exactly 21:00 is not after it.
        return longShowTime > calendar.getTime().getTime();
    }
}
