/*
 * Groups the assignment detail attributes into one field set, with FieldSetSection doing all the
 * work.
 */
package com.lorlator.appl.user.attribute;

public class AssignmentDetailsSection extends FieldSetSection {
	public static final AssignmentDetailsSection INSTANCE = new AssignmentDetailsSection();
	public UserAttributeKey getFieldSet() {
		return UserAttributeKey.ASSIGNMENT_DETAILS_FIELDSET;
	}
}
