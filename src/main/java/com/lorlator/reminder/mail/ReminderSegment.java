package com.lorlator.reminder.mail;

/**
 * A part of the requirement line of a job profile: a competency and the level it is required at.
 */
public class ReminderSegment {

	/**
	 * Public fields with no getters. The key is the competency and the value is its level.
	 */
	public final String key;
	public final String value;

	public ReminderSegment(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
