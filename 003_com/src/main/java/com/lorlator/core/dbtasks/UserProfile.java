/*
 * Mutable profile record filled field by field by the row mapper and bound to its DbTaskService.
 * Locale comes from the integer id through LocaleConverter, and the time zone from the stored id;
 * ProfileCalendarSupplier combines both via timeZoneOf.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.util.CalendarFactory;
import com.lorlator.util.LocaleConverter;
import com.lorlator.util.Validate;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.TimeZone;

class UserProfile {
    public String displayName;
    public Timestamp updatedAt;
    public String email;
    public String phone;
    public String company;
    public String department;
    public String timeZoneId;
    public int localeId;
    final DbTaskService owner;

    private UserProfile(DbTaskService store) {
        this.owner = store;
    }

    public Locale getLocale() {
        return LocaleConverter.toLocale(this.localeId);
    }

    // Falls back to the default time zone when none is stored
    private TimeZone getTimeZone() {
        // A non-blank but unknown id gives GMT from TimeZone.getTimeZone, not the default.
        return Validate.isBlank(this.timeZoneId) ? TimeZone.getDefault() : TimeZone
                .getTimeZone(this.timeZoneId);
    }

    public CalendarFactory createCalendarSource() {
        return new ProfileCalendarSupplier(this);
    }

    /**
     * The action argument is ignored; only the store is kept.
     */
    UserProfile(DbTaskService store, PersistAction action) {
        this(store);
    }

    static TimeZone timeZoneOf(UserProfile owner) {
        return owner.getTimeZone();
    }

}
