/*
 * Binds a reminder definition to a typed item reference and adds an enabled flag, a priority,
 * repeat days and an audience. The inherited code is taken from the source when the object is
 * built.
 */
package com.lorlator.appl.filter;

import com.lorlator.dao.ref.ItemRef;

import java.sql.Timestamp;

public class ReminderSchedule<T extends ItemRef> extends ReminderBase {
	public ReminderSchedule(AssignmentType category, String title, T source,
			Timestamp startDate, Timestamp endDate, boolean enabled,
			int priority, int repeatDays, String audience) {
		// Calls source.getCode() before anything else, so a null source throws a
		// NullPointerException. Later changes to the source's code are not reflected in getCode().
		super(category, title, source.getCode(), startDate, endDate);
		this.source = source;
		this.enabled = enabled;
		this.priority = priority;
		this.repeatDays = repeatDays;
		this.audience = audience;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPriority() {
		return priority;
	}

	public int getRepeatDays() {
		return repeatDays;
	}

	public String getAudience() {
		return audience;
	}

	public T getSource() {
		return source;
	}

	/**
	 * Final after construction in practice, since no setters exist, though the fields are not
	 * declared final.
	 */
	private T source;
	private boolean enabled;
	private int priority;
	private int repeatDays;
	private String audience;
}
