/*
 * Converts a GrantRecord into a GrantEntry by copying its key, name, id, grant date and source;
 * the remaining constructor slots always get 0, null and PeriodUnit.DAYS.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Function;
import com.lorlator.selection.GrantEntry;
import com.lorlator.util.PeriodUnit;

class GrantMapper implements Function<GrantRecord, GrantEntry> {
  GrantMapper(GrantRevoker _r) 
  {
    this.revoker = _r;
  }
  
  final GrantRevoker revoker;

  @Override
  public GrantEntry apply(GrantRecord grant) {
    return (new GrantEntry(
        grant.getKey(),
        grant.getName(),
        grant.getId(),
        grant.getGrantDate(),
        0,
        null,
        PeriodUnit.DAYS)).withSource(grant.getSource());
  }
}
