/*
 * Guava Function that maps a RecipientItem to the label it already carries, with no formatting
 * applied.
 */
package com.lorlator.appl.notification;

import com.google.common.base.Function;

class LabelFunction implements Function<RecipientItem, String> {
	final EmailSender sender;

	LabelFunction(EmailSender emailsender) {
		super();
		sender = emailsender;
	}

	public final String apply(RecipientItem recipientitem) {
		return recipientitem.getLabel();
	}
}
