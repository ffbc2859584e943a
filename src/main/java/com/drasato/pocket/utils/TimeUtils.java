package com.drasato.pocket.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Tried in this order and the first that reads the text wins; parse(String) accepts a matching
     * prefix, so "yyyy-MM-dd" would also take the longer forms and must stay last.
     */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Request timestamp, "yyyy-MM-dd HH:mm:ss" of now. */
    public static String getCurrentDate() {
        return longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd HH:mm" of the date text, or of millis when the text is null. */
    public static String getDateFormat1(String date, long millis) {
        return format(date, millis, "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd" of the date text, or of millis when the text is null. */
    public static String getDateFormat2(String date, long millis) {
        return format(date, millis, "yyyy-MM-dd");
    }

    public static String longToString(long millis, String pattern) {
        // A new SimpleDateFormat each call, since one instance must not be shared across threads;
        // the device's time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Milliseconds of the text read with the pattern; 0 when it cannot be read. */
    public static long stringToLong(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            // Parsing is lenient by default, so an out-of-range month or day rolls over rather
            // than failing.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "MM月dd日 HH:mm". */
    public static String getMonthsDayHourAndMin(long millis) {
        return longToString(millis, "MM月dd日 HH:mm");
    }

    /** "HH:mm". */
    public static String getHourAndMin(long millis) {
        return longToString(millis, "HH:mm");
    }

    private static String format(String date, long millis, String pattern) {
        // A null text formats millis instead; millis is ignored otherwise.
        if (date == null) {
            return longToString(millis, pattern);
        }
        for (String p : PARSE_PATTERNS) {
            try {
                Date d = new SimpleDateFormat(p, Locale.CHINA).parse(date);
                return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Text that no pattern reads is returned unchanged rather than failing.
        return date;
    }
}
