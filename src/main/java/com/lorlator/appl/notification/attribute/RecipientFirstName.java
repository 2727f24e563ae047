/*
 * Holds the single shared option keyed "recipientFirstName"; the class cannot be instantiated.
 */
package com.lorlator.appl.notification.attribute;

/**
 * The recipient's first name.
 */
public final class RecipientFirstName {

	public static final RecipientOption OPTION = new RecipientOption("recipientFirstName");

	private RecipientFirstName() {
	}
}
