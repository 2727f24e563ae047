/*
 * Accepts a grant record only when it is not temporary and GrantRevoker.isExpired holds for it at
 * the cut-off fixed at construction; filterUnexpired uses it.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Predicate;

class PermanentExpiredPredicate implements Predicate<GrantRecord> 
{
  final long restrictToBeforeMillisec;
  final GrantRevoker revoker;
  
  PermanentExpiredPredicate(GrantRevoker _all, long _milliSec)
  {
    this.revoker = _all;
    this.restrictToBeforeMillisec = _milliSec;
  }


  
  @Override
  public boolean apply(GrantRecord grant) {
    return !grant.isTemporary() && revoker.isExpired(grant, restrictToBeforeMillisec);
  }
}
