/*
 * Converts between MM/dd/yyyy strings and epoch milliseconds in the default time zone, using a new
 * strict US-locale formatter on each call. isValidDate lets callers test text before toMillis,
 * which throws on bad input.
 */
package com.example.d308vacationplanner.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static final String DATE_PATTERN = "MM/dd/yyyy";

    private DateUtils() {
    }

    public static SimpleDateFormat formatter() {
        // A new instance is built on every call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as 13/40/2024 instead of rolling
        // them into a later date.
        fmt.setLenient(false);
        return fmt;
    }

    public static boolean isValidDate(String raw) {
        if (raw == null) {
            return false;
        }

        String s = raw.trim();
        if (s.isEmpty()) {
            return false;
        }

        try {
            formatter().parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Unlike isValidDate, null input throws NullPointerException and unparseable text throws
     * ParseException.
     */
    public static long toMillis(String raw) throws ParseException {
        return formatter().parse(raw.trim()).getTime();
    }

    public static String fromMillis(long millis) {
        return formatter().format(new Date(millis));
    }
}
