package com.lorlator.appl.notification.attribute;

/**
 * The recipient's full name, as UserName.format gives it.
 */
public final class RecipientFullName {

	/**
	 * "recipientFullName" is the key WorkflowSettings keeps this attribute's value under.
	 */
	public static final RecipientOption OPTION = new RecipientOption("recipientFullName");

	private RecipientFullName() {
	}
}
