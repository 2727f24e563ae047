package com.lorlator.view.assignment2;

import com.google.common.html.HtmlEscapers;
import com.lorlator.reminder.mail.AssignmentEntry;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;

/** What the user of an assignment page may do with a job profile of the assignment: edit it, view it, or nothing. */
public enum BookingPosition {
	WRITE,
	VIEW,
	NONE;

	/** The profile as its row shows it: its name where the user may see it, else nothing. */
	public Element renderEntry(final AssignmentEntry entry) {
		// WRITE and VIEW both show the name. NONE or a missing name give an empty element, never
		// null.
		return new StringElement(this == NONE || entry.getName() == null ? "" : HtmlEscapers.htmlEscaper().escape(entry.getName()));
	}
}
