/*
 * Course options backed by core settings. The name comparator follows the JVM default locale, and
 * both flags are read from settings on every call, so nothing is cached in this object.
 */
package com.lorlator.core;

import com.lorlator.appl.course.CourseOptions;
import com.lorlator.appl.user.name.UserName;

import java.util.Comparator;
import java.util.Locale;

class NameOrderSettings
  implements CourseOptions
{
  final Core core;

  NameOrderSettings(Core core)
  {
    this.core = core;
  }

  @Override
  public final Comparator<UserName> getNameComparator()
  {
    return this.core.getUserNames().getNameOrder(Locale.getDefault());
  }

  @Override
  public final boolean isOptionEnabled()
  {
    return this.core.getSettings().getOptions().isEnabled();
  }

  @Override
  public boolean isAuditEnabled()
  {
    return this.core.getSettings().getAudit().isEnabled();
  }
}
