package com.lorlator.appl.notification.attribute;

/**
 * A name set in place of the recipient's own (WorkflowSettings.setOverrideName).
 */
public final class RecipientName {

	/**
	 * "recipientName" is the key WorkflowSettings keeps the override under.
	 */
	public static final RecipientOption OVERRIDE = new RecipientOption("recipientName");

	private RecipientName() {
	}
}
