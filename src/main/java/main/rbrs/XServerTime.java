/*
 * Reads one field of the current time, chosen by a numeric type code, through a Calendar created
 * for the China locale.
 */
package main.rbrs;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XServerTime {
    /**
     * Codes 0 to 6 give year, month, day of year, week of month, hour (0-23), minute and second.
     * Code 7 gives seconds since the epoch cut to int, and other codes return 0. Calendar months
     * start at 0, so March returns 2.
     */
    public static int GetSystemTime(int type) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date(currentTimeMillis));
        try {
            switch (type) {
                case 0:
                    return getTime(Calendar.YEAR, calendar);
                case 1:
                    return getTime(Calendar.MONTH, calendar);
                case 2:
                    return getTime(Calendar.DAY_OF_YEAR, calendar);
                case 3:
                    return getTime(Calendar.WEEK_OF_MONTH, calendar);
                case 4:
                    return getTime(Calendar.HOUR_OF_DAY, calendar);
                case 5:
                    return getTime(Calendar.MINUTE, calendar);
                case 6:
                    return getTime(Calendar.SECOND, calendar);
                case 7:
                    return (int) (calendar.getTimeInMillis() / 1000);
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getTime(int timeKey, Calendar calendar) {
        return calendar.get(timeKey);
    }
}
