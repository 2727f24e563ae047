/*
 * Groups the contact information attributes into one field set, with FieldSetSection doing all the
 * work.
 */
package com.lorlator.appl.user.attribute;

public class ContactInformationSection extends FieldSetSection {
	public static final ContactInformationSection INSTANCE = new ContactInformationSection();
	public UserAttributeKey getFieldSet() {
		return UserAttributeKey.CONTACT_INFORMATION_FIELDSET;
	}
}
