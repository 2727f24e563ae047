/*
 * Tests one grant entry for GrantRevokeTask's changed-value filter by comparing the value computed
 * for its name with the entry's current value.
 */
package com.lorlator.core.dbtasks;

import com.google.common.base.Function;
import com.lorlator.selection.Choice;
import com.lorlator.selection.GrantEntry;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

class ChangedValueFunction implements Function<GrantEntry, Boolean> {
   final Map grants;
   final Choice grantHandler;
   final Set existingNames;
   final GrantRevokeTask owner;

   ChangedValueFunction(final GrantRevokeTask owner, final Map grants, final Choice grantHandler, final Set
         existingNames) {
      this.owner = owner;
      this.grants = grants;
      this.grantHandler = grantHandler;
      this.existingNames = existingNames;
   }

   @Override
   public Boolean apply(final GrantEntry ruleEntry) {
      final String ruleValue = (String)grants.get(ruleEntry.getName());
      // A blank or missing computed value falls back to the handler's default value.
      final String value = StringUtils.defaultIfBlank(ruleValue, grantHandler.getDefaultValue());
      // All three must hold, in this order: the name is in the target's name set, the map has a
      // key for it, and the value differs. For example, a blank computed value with default "A"
      // against entry value "B" gives true.
      return existingNames.contains(ruleEntry.getName()) && grants.containsKey(ruleEntry.getName()) && !value.equals(ruleEntry.getValue());
   }
}
