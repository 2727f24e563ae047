/*
 * Decides, for GrantRevokeTask's revoke step, whether an entry's name belongs to the target's
 * names yet received no computed value.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.selection.GrantRef;

import java.util.Set;

class NewNameFunction implements Function<GrantRef, Boolean> {
   final Set existingNames;
   final Set grantedNames;
   final GrantRevokeTask owner;

   NewNameFunction(final GrantRevokeTask owner, final Set existingNames, final Set grantedNames) {
      this.owner = owner;
      this.existingNames = existingNames;
      this.grantedNames = grantedNames;
   }

   @Override
   public Boolean apply(final GrantRef ruleEntry) {
      // For example, names {a, b} with a computed value only for a selects b and rejects a.
      return existingNames.contains(ruleEntry.getName()) && !grantedNames.contains(ruleEntry.getName());
   }
}
