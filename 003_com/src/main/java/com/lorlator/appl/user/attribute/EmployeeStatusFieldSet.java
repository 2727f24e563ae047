/*
 * Field set section for FieldType.EMPLOYEE_STATUS_FIELDSET; rendering and applying are inherited
 * from FieldSetSection.
 */
package com.lorlator.appl.user.attribute;

public class EmployeeStatusFieldSet extends FieldSetSection {

  @Override
  public FieldType getFieldSet() {
    return FieldType.EMPLOYEE_STATUS_FIELDSET;
  }
  
  public static final EmployeeStatusFieldSet instance =
      new EmployeeStatusFieldSet();

}
