/*
 * Mutable holder for one catalog listing: its code, title, subject, level, an active flag and a
 * list of user stamps.
 */
package com.lorlator.appl.catalog;

import java.util.List;

public class CatalogListing {
	private String code;
	private String title;
	private String subject;
	private String level;
	private boolean active;
	private List<UserStamp> entries;

	/**
	 * The status argument sets the active flag, and the entries list is stored as passed rather
	 * than copied.
	 */
	public CatalogListing(String code, String title, String subject, String level, boolean status, List<UserStamp> entries) {
		this.code = code;
		this.title = title;
		this.subject = subject;
		this.level = level;
		this.active = status;
		this.entries = entries;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLevel() {
		return this.level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the stored list itself, so any change made through it also changes this listing's
	 * entries.
	 */
	public List<UserStamp> getEntries() {
		return this.entries;
	}

	public void setEntries(List<UserStamp> entries) {
		this.entries = entries;
	}
}
