package com.lorlator.appl.instructor;

import com.lorlator.transaction.TransactionContext;

import java.sql.Timestamp;

/**
 * The editor of an instructor's calendar: the entry the request adds (title, start and end
 * parameters) or the one it removes (removeEntryId parameter).
 */
public class InstructorCalendarEditorPage extends InstructorCalendarPage {

	public InstructorCalendarEditorPage(final TransactionContext context) {
		super(context);
	}

	public String getTitle() {
		return getContext().getStringParameter("title");
	}

	public Timestamp getStart() {
		// May be null; edit rejects a missing start or end before inserting.
		return getContext().getTimestampParameter("start");
	}

	public Timestamp getEnd() {
		return getContext().getTimestampParameter("end");
	}

	/** The entry to remove, 0 where the request adds one. */
	public int getRemoveEntryId() {
		// 0 means add; edit treats any other value as the id of an entry to delete.
		return getContext().getIntParameter("removeEntryId");
	}
}
