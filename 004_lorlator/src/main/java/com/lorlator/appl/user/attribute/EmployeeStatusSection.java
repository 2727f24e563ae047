/*
 * Groups the employee status attributes into one field set through FieldSetSection.
 */
package com.lorlator.appl.user.attribute;

public class EmployeeStatusSection extends FieldSetSection {
	public UserAttributeKey getFieldSet() { return UserAttributeKey.EMPLOYEE_STATUS_FIELDSET; }
	public static final EmployeeStatusSection INSTANCE = new EmployeeStatusSection();
}
