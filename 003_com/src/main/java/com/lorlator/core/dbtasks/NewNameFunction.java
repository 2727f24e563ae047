package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.reminder.mail.ReminderEntry;

import java.util.Set;

class NewNameFunction implements Function<ReminderEntry, Boolean> {
   final Set existingNames;
   final Set grantedNames;
   final GrantRevokeTask owner;

   NewNameFunction(final GrantRevokeTask owner, final Set existingNames, final Set grantedNames) {
      this.owner = owner;
      this.existingNames = existingNames;
      this.grantedNames = grantedNames;
   }

   @Override
   public Boolean apply(final ReminderEntry ruleEntry) {
      return existingNames.contains(ruleEntry.getId()) && !grantedNames.contains(ruleEntry.getId());
   }
}
