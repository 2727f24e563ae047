/*
 * Fieldset section that renders and updates the keys grouped under EMPLOYEE_STATUS_FIELDSET.
 */
package com.lorlator.appl.user.attribute;

public class EmployeeStatusSection
    extends FieldSetSection {

  public static final EmployeeStatusSection INSTANCE = new EmployeeStatusSection();

  @Override
  public AttributeKey getFieldType() {
    return AttributeKey.EMPLOYEE_STATUS_FIELDSET;
  }
}
