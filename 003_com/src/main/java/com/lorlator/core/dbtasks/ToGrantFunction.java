package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.reminder.mail.ReminderItem;
import com.lorlator.util.CodeMapper;

class ToGrantFunction implements Function<Booking, ReminderItem> {
   final GrantRevokeTask owner;

   ToGrantFunction(final GrantRevokeTask owner) {
      this.owner = owner;
   }

   @Override
   public ReminderItem apply(final Booking input) {
      return new ReminderItem(input.getModuleId(), input.getTableName(), input.getId(), input.getGrantType(),
            0, null, CodeMapper.DAYS)
            .withDescription(input.getDescription());
   }
}
