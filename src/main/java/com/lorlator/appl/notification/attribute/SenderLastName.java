/*
 * Holds the single shared option keyed "senderLastName"; never instantiated.
 */
package com.lorlator.appl.notification.attribute;

/**
 * The sender's last name.
 */
public final class SenderLastName {

	public static final RecipientOption OPTION = new RecipientOption("senderLastName");

	private SenderLastName() {
	}
}
