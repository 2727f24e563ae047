package com.lorlator.appl.filter;

import com.lorlator.appl.Course;

/**
 * A course whose reminders are pending: the course, whether its reminders are active and the
 * number of days between reminders.
 */
public class PendingItem {

	private final Course item;
	private final boolean active;
	/**
	 * Days between reminders; nothing here checks that the count is positive or that the course is
	 * set.
	 */
	private final int reminderIntervalDays;

	public PendingItem(Course item, boolean active, int reminderIntervalDays) {
		this.item = item;
		this.active = active;
		this.reminderIntervalDays = reminderIntervalDays;
	}

	public Course getItem() {
		return this.item;
	}

	public boolean isActive() {
		return this.active;
	}

	public int getReminderIntervalDays() {
		return this.reminderIntervalDays;
	}
}
