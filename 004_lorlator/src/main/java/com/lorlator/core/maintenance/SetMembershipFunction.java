/*
 * Returns true for a grant whose name is in the first set and absent from the second, so a name in
 * both sets is rejected; filterMissingNames wraps it as a predicate.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Function;
import com.lorlator.selection.GrantRef;

import java.util.Set;

class SetMembershipFunction implements Function<GrantRef, Boolean> {
  final Set validNames;
  final Set revokedNames;
  final GrantRevoker revoker;
  
  SetMembershipFunction(GrantRevoker _r, Set _valid, Set _revoked)
  {
    this.revoker = _r;
    this.validNames = _valid;
    this.revokedNames = _revoked;
  }
  
  @Override
  public Boolean apply(GrantRef grant) {
    return validNames.contains((grant.getName())) && !revokedNames.contains(grant.getName());
  }
}
