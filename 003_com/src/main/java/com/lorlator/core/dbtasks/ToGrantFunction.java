/*
 * Converts a booking into a grant entry from its module id, table name, id and grant type, with 0,
 * null and a day period unit for the remaining arguments and its description as source.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.selection.GrantEntry;
import com.lorlator.util.PeriodUnit;

class ToGrantFunction implements Function<Booking, GrantEntry> {
   final GrantRevokeTask owner;

   ToGrantFunction(final GrantRevokeTask owner) {
      this.owner = owner;
   }

   @Override
   public GrantEntry apply(final Booking input) {
      return new GrantEntry(input.getModuleId(), input.getTableName(), input.getId(), input.getGrantType(),
            0, null, PeriodUnit.DAYS)
            .withSource(input.getDescription());
   }
}
