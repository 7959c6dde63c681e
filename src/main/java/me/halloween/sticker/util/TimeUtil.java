/*
 * Formats the current date and time as two separate US-locale strings. It later parses that pair
 * back, joined by one space, to count the whole hours that have passed. Any pair it cannot read
 * becomes Integer.MAX_VALUE.
 */
package me.halloween.sticker.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the premium screens store them, and the hours since such a moment.
 */
public class TimeUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss";

    public static String getCurrentDate() {
        // A new formatter on every call, because SimpleDateFormat keeps internal parse state and
        // is not thread-safe.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Whole hours from the stored date and time until now. A value that cannot be read counts
     * as expired: Integer.MAX_VALUE, more than any reward lasts.
     */
    public static int getHoursSince(String date, String time) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT, Locale.US);
        // Strict parsing rejects out-of-range fields, such as month 13 or minute 61, instead of
        // rolling them into the next unit.
        format.setLenient(false);
        try {
            Date then = format.parse(date + " " + time);
            // Integer division truncates: 89 minutes gives 1 hour and 23h59m gives 23. A stored
            // moment in the future gives a negative count.
            return (int) ((new Date().getTime() - then.getTime()) / DateUtils.HOUR_IN_MILLIS);
        } catch (ParseException e) {
            return Integer.MAX_VALUE;
        }
    }
}
