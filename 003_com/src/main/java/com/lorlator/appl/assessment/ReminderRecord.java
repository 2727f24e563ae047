/*
 * Plain holder for one reminder's key, type, number of attempts and sent time, with no logic of
 * its own. Attempts starts at zero until it is set.
 */
package com.lorlator.appl.assessment;

import java.sql.Timestamp;

public class ReminderRecord {
	private String reminderKey;
	private ReminderType reminderType;
	private int attempts;
	private Timestamp sentDate;
	public ReminderType getReminderType() {
		return reminderType;
	}
	public void setReminderType(ReminderType type) {
		this.reminderType = type;
	}
	public int getAttempts() {
		return attempts;
	}
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	public Timestamp getSentDate() {
		return sentDate;
	}
	public void setSentDate(Timestamp sentDate) {
		this.sentDate = sentDate;
	}
	public void setReminderKey(String reminderKey) {
		this.reminderKey = reminderKey;
	}
	public String getReminderKey() {
		return reminderKey;
	}

}
