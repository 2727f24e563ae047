/*
 * A Guava Function that maps each CatalogRow to a ScheduleContext through
 * ApiCalls.toScheduleContext.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.listing.CatalogRow;

final class ItemConverter
  implements Function<CatalogRow, ScheduleContext>
{

  public final ScheduleContext apply(final CatalogRow from)
  {
    return ApiCalls.toScheduleContext(from);
  }

}
