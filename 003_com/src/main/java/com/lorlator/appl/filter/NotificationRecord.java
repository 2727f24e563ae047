/*
 * Holds one sent notification: subject, body, recipient, send time and a type label, plus a status
 * that can change after construction.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

public final class NotificationRecord {
	public NotificationRecord(String subject, String body, String recipient,
			Timestamp sentAt, String typeCode) {
		this.body = body;
		this.subject = subject;
		this.recipient = recipient;
		this.sentAt = sentAt;
		this.typeCode = typeCode;
	}

	public String getBody() {
		return body;
	}

	public String getSubject() {
		return subject;
	}

	public Module getType() {
		// Converts the stored label to a Module on each call, so the result depends on
		// Module.fromLabel.
		return Module.fromLabel(this.typeCode);
	}

	public String getRecipient() {
		return recipient;
	}

	public Timestamp getSentAt() {
		return sentAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private final String recipient;
	private final Timestamp sentAt;
	private final String subject;
	private final String body;
	private final String typeCode;
	/**
	 * The only mutable field. It is null until setStatus is called.
	 */
	private String status;
}
