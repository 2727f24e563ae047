package com.lorlator.appl.notification.attribute;

/**
 * The sender's full name, as UserName.format gives it.
 */
public final class SenderFullName {

	/**
	 * "senderFullName" is the key WorkflowSettings keeps this attribute's value under.
	 */
	public static final RecipientOption OPTION = new RecipientOption("senderFullName");

	private SenderFullName() {
	}
}
