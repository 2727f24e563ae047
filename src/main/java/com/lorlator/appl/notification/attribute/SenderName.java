package com.lorlator.appl.notification.attribute;

/**
 * A name set in place of the sender's own (WorkflowSettings.setOverrideName).
 */
public final class SenderName {

	/**
	 * "senderName" is the key WorkflowSettings keeps the override under.
	 */
	public static final RecipientOption OVERRIDE = new RecipientOption("senderName");

	private SenderName() {
	}
}
