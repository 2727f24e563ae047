/*
 * Builds a new calendar on each get call from the profile's time zone and locale, so later profile
 * changes apply.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;

class ProfileCalendarSupplier implements CalendarFactory {
    final UserProfile profile;

    ProfileCalendarSupplier(UserProfile entity) {
        this.profile = entity;
    }

    @Override
    public final Calendar get() {
        return Calendar.getInstance(UserProfile.timeZoneOf(this.profile), this.profile.getLocale());
    }
}
