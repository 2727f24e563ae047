/*
 * Matches grant entries to one account: an entry passes when its key equals the given account
 * record's key, and names are not compared.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Predicate;
import com.lorlator.selection.GrantEntry;

class SameNamePredicate implements Predicate<GrantEntry> 
{
  final AccountRecord target;
  final GrantRevoker revoker;
  
  SameNamePredicate(GrantRevoker _revoker, AccountRecord _r)
  {
    this.revoker = _revoker;
    this.target = _r;
  }  
  
  @Override
  public boolean apply(GrantEntry grant) {
    return grant.getKey().equals(target.key);
  }
}
