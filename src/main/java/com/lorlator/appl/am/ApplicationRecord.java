package com.lorlator.appl.am;

import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

/**
 * An application as it is stored: its id, name and code, title and description, the person it
 * was issued to, when, and the revision it is at.
 */
public final class ApplicationRecord {

	public final String id;
	public final String name;
	public final String code;
	public final String title;
	public final String description;
	public final UserName applicant;
	public final Timestamp issued;
	public final String revision;

	/**
	 * The fields are public and final: each value is stored once, as given, with nulls included
	 * and nothing checked.
	 */
	public ApplicationRecord(String id, String name, String code, String title, String description,
			UserName applicant, Timestamp issued, String revision) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.title = title;
		this.description = description;
		this.applicant = applicant;
		this.issued = issued;
		this.revision = revision;
	}
}
