package com.lorlator.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates for the REST API: ISO 8601 with the offset of the given time zone.
 */
public final class DateFormatter {

    /**
     * XXX writes the offset with a colon, e.g. +01:00, and writes Z for a zero offset.
     */
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private DateFormatter() {
    }

    /** The date in the given time zone (the server's when null), or null for no date. */
    public static String format(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        // A new format for each call, since SimpleDateFormat is not thread safe.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format.format(date);
    }
}
