package com.lorlator.appl.course.approval;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;

/**
 * Creates calendars in the user's time zone and locale, or in the
 * default ones when there is no user.
 */
class CalendarSupplier implements CalendarFactory {
  /**
   * @hidden
   */
  final ApprovalContext owner;

  /**
   * @hidden
   */
  CalendarSupplier(final ApprovalContext owner) {
    this.owner = owner;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Calendar get() {
    return Calendar.getInstance(ApprovalContext.userOf(owner) == null ?
        ApprovalContext.siteOf(owner).getTimeZone()
        : ApprovalContext.userOf(owner).getTimeZoneResolver().resolve(ApprovalContext.siteOf(owner).getTimeZone()),
      ApprovalContext.userOf(owner) == null ? Locale.getDefault() : ApprovalContext.userOf(owner).getLocale());
  }
}
