/*
 * Holds one search condition as a label with its value list, plus a Column attached afterwards
 * through setColumn.
 */
package com.lorlator.appl.user.search2;

import java.util.List;

import com.lorlator.dao.competency.Column;

public class Condition {
  
  private final String label;
  private final List<String> values;
  /**
   * Null unless setColumn is called, and the column classes read it without a null check.
   */
  private Column column;

  
  Condition(String label, List<String> values) {
    this.label = label;
    this.values = values;
  }

  
  public String getLabel() {
    return label;
  }

  
  public List<String> getValues() {
    return values;
  }
  

  public Column getColumn() {
    return column;
  }

  
  public void setColumn(Column column) {
    this.column = column;
  }
}
