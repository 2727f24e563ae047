/*
 * Carries one reminder's recipient and content data. Six values are fixed at construction, while
 * name, locale and timezone are set later through setters.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public final class ReminderRecord {
	/**
	 * Every argument is stored as given, with no checks for null or format.
	 */
	public ReminderRecord(String recipientId, String title, String code,
			String email, Timestamp createdAt, String ownerId) {
		this.recipientId = recipientId;
		this.title = title;
		this.code = code;
		this.email = email;
		this.createdAt = createdAt;
		this.ownerId = ownerId;
	}

	public String getRecipientId() {
		return recipientId;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public String getEmail() {
		return email;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public UserName getName() {
		return name;
	}

	public void setName(UserName name) {
		this.name = name;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	private final String recipientId;

	private final String title;

	private final String code;

	private final String email;

	private final Timestamp createdAt;

	private final String ownerId;

	/**
	 * Mutable and null until set. Callers reading name, locale or timezone must allow for a record
	 * that has not been filled in yet.
	 */
	private UserName name;

	private String locale;

	private String timezone;
}
