/*
 * Gives each thread its own SimpleDateFormat built from pattern, created on that thread's first
 * get().
 */
package com.lorlator.core.index;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class DateFormatThreadLocal
  extends ThreadLocal<DateFormat>
{
  private static final String pattern = "".intern();
  
  @Override
  protected DateFormat initialValue()
  {
    return new SimpleDateFormat(pattern);
  }
}
