/*
 * Shows a condition's column choice as text: the Column's choice key and choice label are wrapped
 * in a ChoiceItem and passed to the Formatter supplied at construction.
 */
package com.lorlator.appl.user.search2;

import com.lorlator.format.Formatter;
import com.lorlator.util.ChoiceItem;

class FormatterColumn extends ConditionColumn {
  
  final ValueRenderer owner;
  final Formatter formatter;

  FormatterColumn(ValueRenderer owner, String header, Formatter formatter) {
    super(header);
    
    this.owner = owner;
    this.formatter = formatter;
  }
  
  @Override
  protected String getCellValue(Condition condition) {
    return formatter.format(
        new ChoiceItem(
            condition.getColumn().choiceKey, condition.getColumn().choiceLabel));
  }
}
