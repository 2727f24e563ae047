package com.lorlator.core.dbtasks;

import com.google.common.base.Predicate;
import com.lorlator.reminder.mail.ReminderItem;

class SameTargetPredicate implements Predicate<ReminderItem> {
   final Table2 target;
   final GrantRevokeTask owner;

   SameTargetPredicate(final GrantRevokeTask owner, final Table2 target) {
      this.owner = owner;
      this.target = target;
   }

   @Override
   public boolean apply(final ReminderItem input) {
      return input.getTableName().equals(target.tableName);
   }
}
