/*
 * Groups the connect attributes into one field set through FieldSetSection.
 */
package com.lorlator.appl.user.attribute;

public class ConnectSection extends FieldSetSection {
	public static final ConnectSection INSTANCE = new ConnectSection();
	public UserAttributeKey getFieldSet() { return UserAttributeKey.CONNECT_FIELDSET; }
}
