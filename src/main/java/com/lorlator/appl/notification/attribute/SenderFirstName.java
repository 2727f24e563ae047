/*
 * Holds the single shared option keyed "senderFirstName"; never instantiated.
 */
package com.lorlator.appl.notification.attribute;

/**
 * The sender's first name.
 */
public final class SenderFirstName {

	public static final RecipientOption OPTION = new RecipientOption("senderFirstName");

	private SenderFirstName() {
	}
}
