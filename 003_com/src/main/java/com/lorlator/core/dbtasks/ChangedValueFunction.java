package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.reminder.mail.MailMessage;
import com.lorlator.reminder.mail.ReminderItem;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

class ChangedValueFunction implements Function<ReminderItem, Boolean> {
   final Map grants;
   final MailMessage grantHandler;
   final Set existingNames;
   final GrantRevokeTask owner;

   ChangedValueFunction(final GrantRevokeTask owner, final Map grants, final MailMessage grantHandler, final Set
         existingNames) {
      this.owner = owner;
      this.grants = grants;
      this.grantHandler = grantHandler;
      this.existingNames = existingNames;
   }

   @Override
   public Boolean apply(final ReminderItem ruleEntry) {
      final String ruleValue = (String)grants.get(ruleEntry.getId());
      final String value = StringUtils.defaultIfBlank(ruleValue, grantHandler.getSubject());
      return existingNames.contains(ruleEntry.getId()) && grants.containsKey(ruleEntry.getId()) && !value.equals(ruleEntry.getValue());
   }
}
