package com.lorlator.tx.mail;

/**
 * The defaults of a mail that a page lets its user send: the sender, the subject and the message.
 */
public class MailConfiguration {

	private final String sender;
	private final String subject;
	private final String message;

	/**
	 * The values are kept as given, null included.
	 */
	public MailConfiguration(final String sender, final String subject, final String message) {
		this.sender = sender;
		this.subject = subject;
		this.message = message;
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}
}
