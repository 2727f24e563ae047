package com.lorlator.reminder.mail;

/** A job profile an assignment is part of: the id of the profile, its name and what the page shows beside it. */
public class AssignmentEntry {

	/**
	 * A public field with no getter, unlike the name and the content.
	 */
	public final String objectId;
	private final String name;
	private final String content;

	public AssignmentEntry(final String objectId, final String name, final String content) {
		this.objectId = objectId;
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}
}
