/*
 * Supplies a new Calendar on each get call, set to the time zone returned by TimeZoneProvider
 * rather than the JVM default.
 */
package com.lorlator.core;

import com.lorlator.util.TimeZoneProvider;

import java.util.Calendar;

class CalendarFactory
  implements com.lorlator.util.CalendarFactory
{
  final ContextManager core;

  CalendarFactory(ContextManager core)
  {
    this.core = core;
  }

  @Override
  public final Calendar get()
  {
    return Calendar.getInstance(TimeZoneProvider.getTimeZone());
  }
}
