package com.lorlator.reminder.mail;

/**
 * The priority a notice mail is sent with.
 */
public enum MailPriority {
	/**
	 * The only constant, with ordinal 0.
	 */
	MEDIUM
}
