/*
 * Common base for reminder definitions, holding category, title, code and date range and exposing
 * them through getters.
 */
package com.lorlator.appl.filter;

import java.sql.Timestamp;

public abstract class ReminderBase {
	protected ReminderBase(AssignmentType category, String title, String code,
			Timestamp startDate, Timestamp endDate) {
		this.category = category;
		this.title = title;
		this.code = code;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public AssignmentType getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	/**
	 * Protected and non-final, so subclasses can reassign these after construction. The getters
	 * then return the changed values.
	 */
	protected AssignmentType category;

	protected String title;

	protected String code;

	protected Timestamp startDate;

	protected Timestamp endDate;
}
