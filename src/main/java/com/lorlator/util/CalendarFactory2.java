package com.lorlator.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar factories for a locale, in the server's time zone.
 */
public final class CalendarFactory2 {

    private CalendarFactory2() {
    }

    /** A factory of calendars in the given locale. */
    public static CalendarFactory forLocale(final Locale locale) {
        // Each call gives a new calendar set to now. A null locale takes the default at the time
        // of that call.
        return () -> Calendar.getInstance(locale == null ? Locale.getDefault() : locale);
    }
}
