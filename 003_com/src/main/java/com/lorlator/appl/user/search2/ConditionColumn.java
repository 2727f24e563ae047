/*
 * Base for table columns whose rows are Condition objects: it returns the header text given at
 * construction, and subclasses supply the cell values.
 */
package com.lorlator.appl.user.search2;

import com.lorlator.view.component.table.TableColumn;

abstract class ConditionColumn extends TableColumn<Condition> {
  
  private final String header;
  
  ConditionColumn(String header) {
    this.header = header;
  }

  @Override
  protected String getHeader() {
    return header;
  }
}
