package com.lorlator.reminder.mail;

import java.util.function.Predicate;

/**
 * A notice mail as a template holds it: its subject, body, address and sender, the template it
 * comes from, the level it belongs to and the priority (weight) it counts with.
 */
public class MailMessage {

	private String subject;
	private String body;
	private String address;
	private String sender;
	private String template;
	private String levelId;
	/**
	 * The priority is kept as given, with no range check.
	 */
	private int priority;

	/**
	 * The sender and template are not passed in here. They stay null until their setters run.
	 */
	public MailMessage(final String subject, final String body, final String address, final String levelId,
			final int priority) {
		this.subject = subject;
		this.body = body;
		this.address = address;
		this.levelId = levelId;
		this.priority = priority;
	}

	/** Keeps the messages of the given level. */
	public static Predicate<MailMessage> priorityPredicate(final String levelId) {
		// A null level matches nothing, not even messages whose own level is null.
		return message -> levelId != null && levelId.equals(message.getLevelId());
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getAddress() {
		return address;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(final String sender) {
		this.sender = sender;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(final String template) {
		this.template = template;
	}

	public String getLevelId() {
		return levelId;
	}

	public int getPriority() {
		return priority;
	}

	/** The signature the message is signed with: that of its sender. */
	public String getSignature() {
		// Always the same as getSender(), so it is null until setSender is called.
		return sender;
	}
}
