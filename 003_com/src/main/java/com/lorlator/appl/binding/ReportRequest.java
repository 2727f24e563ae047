/*
 * Carries the parameters of a report request. The constructor sets them once, and getters read
 * them back with no validation or conversion. The collections and the timestamp are stored and
 * returned by reference, so later changes a caller makes to them show through the getters.
 */
package com.lorlator.appl.binding;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Locale;

public class ReportRequest {

	private final String title;
	private final int pageSize;
	private final String code;
	private final Collection<String> subjects;
	private final Collection<String> teachers;
	private final Collection<String> rooms;
	private final String label;
	private final String description;
	private final Locale locale;
	private final Timestamp createdAt;

	/**
	 * Accepts any values, including nulls or a zero page size; nothing is checked here.
	 */
	public ReportRequest(String title, int pageSize, String code,
			Collection<String> subjects, Collection<String> teachers, Collection<String> rooms, String label, String description, Locale locale, Timestamp createdAt) {
		this.title = title;
		this.pageSize = pageSize;
		this.code = code;
		this.subjects = subjects;
		this.teachers = teachers;
		this.rooms = rooms;
		this.label = label;
		this.description = description;
		this.locale = locale;
		this.createdAt = createdAt;
	}

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public Collection<String> getSubjects() {
		return subjects;
	}

	public Collection<String> getTeachers() {
		return teachers;
	}

	public Collection<String> getRooms() {
		return rooms;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy.
	 */
	public Timestamp getCreatedAt() {
		return createdAt;
	}
}
