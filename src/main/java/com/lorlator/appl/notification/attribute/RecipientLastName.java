/*
 * Holds the single shared option keyed "recipientLastName"; never instantiated.
 */
package com.lorlator.appl.notification.attribute;

/**
 * The recipient's last name.
 */
public final class RecipientLastName {

	public static final RecipientOption OPTION = new RecipientOption("recipientLastName");

	private RecipientLastName() {
	}
}
