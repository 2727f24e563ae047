package com.lorlator.reminder.mail;

import java.util.Date;

/**
 * A learning that counts towards a competency of a job profile, with a user's record of it: the
 * competency (its label), the learning (its id), whether the user completed it and when, and the
 * ordinal of the user's course status.
 */
public class ReminderRecord {

	private final String label;
	private final String email;
	private final boolean enabled;
	private final Date date;
	private final int count;

	/**
	 * All five values are kept as given. Nothing ties the enabled flag to a non-null date.
	 */
	public ReminderRecord(String label, String email, boolean enabled, Date date, int count) {
		this.label = label;
		this.email = email;
		this.enabled = enabled;
		this.date = date;
		this.count = count;
	}

	/** The competency the learning counts towards. */
	public String getLabel() {
		return label;
	}

	/** The learning the record is of. */
	public String getEmail() {
		return email;
	}

	/** Whether the user completed the learning. */
	public boolean getEnabled() {
		return enabled;
	}

	/** When the user completed the learning; null where not. */
	public Date getDate() {
		return date;
	}

	/** The ordinal of the user's course status of the learning. */
	public int getCount() {
		return count;
	}
}
