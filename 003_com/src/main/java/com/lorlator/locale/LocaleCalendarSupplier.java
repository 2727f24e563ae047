/*
 * Supplies calendars for one fixed locale: each get call returns a new Calendar from
 * Calendar.getInstance for the stored locale, set to the current time in the default time zone.
 */
package com.lorlator.locale;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;

class LocaleCalendarSupplier implements CalendarFactory {
    final Locale locale;
    final QuestionWriter owner;

    LocaleCalendarSupplier(QuestionWriter owner, Locale locale) {
        this.owner = owner;
        this.locale = locale;
    }

    @Override
    public final Calendar get() {
        return Calendar.getInstance(this.locale);
    }
}
