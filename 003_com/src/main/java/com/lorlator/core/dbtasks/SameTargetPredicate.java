/*
 * Selects grant entries whose key equals the given record's key, so one shared grant list can be
 * handled per target record.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Predicate;
import com.lorlator.core.maintenance.AccountRecord;
import com.lorlator.selection.GrantEntry;

class SameTargetPredicate implements Predicate<GrantEntry> {
   final AccountRecord target;
   final GrantRevokeTask owner;

   SameTargetPredicate(final GrantRevokeTask owner, final AccountRecord target) {
      this.owner = owner;
      this.target = target;
   }

   @Override
   public boolean apply(final GrantEntry input) {
      // Calls equals on the entry's key, so that key must not be null.
      return input.getKey().equals(target.key);
   }
}
