/*
 * Flags a grant entry for re-applying when its name is among the changed names, the value map has
 * that name, and the resolved value differs from the entry's value.
 */
package com.lorlator.core.maintenance;

import com.google.common.base.Function;
import com.lorlator.selection.Choice;
import com.lorlator.selection.GrantEntry;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

class ValueChangedFunction implements Function<GrantEntry, Boolean> {
  
  final Map valuesByName;
  final Choice choice;
  final Set changedNames;
  final GrantRevoker revoker;
  
  ValueChangedFunction(GrantRevoker _r, Map _valuesByName, Choice _c, Set _changedName)
  {
    this.revoker = _r;
    this.valuesByName = _valuesByName;
    this.choice = _c;
    this.changedNames = _changedName;
  }
  
  @Override
  public Boolean apply(GrantEntry grant) {
    // A blank mapped value falls back to the choice default: with default "N", name mapped to ""
    // and entry value "N", the values match and nothing is flagged.
    String value = StringUtils.defaultIfBlank((String)valuesByName.get(grant.getName()), choice.getDefaultValue());
    return (changedNames.contains(grant.getName()))
        && valuesByName.containsKey(grant.getName())
        && !value.equals(grant.getValue());
  };
}
