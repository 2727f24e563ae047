/*
 * Serves the instructor calendar pages through one shared instance. Display loads a page's entries
 * and makes the page the view. Edit first checks that the user is signed in and is the calendar's
 * instructor or a system administrator. It then deletes or inserts one entry, reloads the editor
 * and shows it.
 */
package com.lorlator.appl.instructor;

import com.lorlator.calendar.CalendarAccessException;
import com.lorlator.calendar.CalendarValidationException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.TransactionContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Shows instructors' calendars and changes them: an instructor edits the own calendar, a system
 * administrator anyone's.
 */
public final class InstructorCalendarController {

	static final InstructorCalendarController INSTANCE = new InstructorCalendarController();

	private InstructorCalendarController() {
	}

	/** Shows the calendar in answer to the request. */
	public void display(final InstructorCalendarPage page) {
		try {
			page.load();
		} catch (SQLException e) {
			// The read failure is rethrown unchecked, so display declares no SQLException.
			throw new IllegalStateException(e.getMessage(), e);
		}
		page.getContext().setView(page);
	}

	/** Adds or removes the editor's entry, then shows the calendar. */
	public void edit(final InstructorCalendarEditorPage editor)
			throws SQLException, CalendarValidationException, AuthenticationRequiredException, CalendarAccessException {
		final TransactionContext context = editor.getContext();
		if (!context.isAuthenticated()) {
			throw new AuthenticationRequiredException();
		}
		if (!editor.getInstructorId().equals(context.getUserSession().getUserId()) && !context.isSystemAdministrator()) {
			throw new CalendarAccessException();
		}
		// A nonzero removeEntryId means removal and skips the time checks; the delete also matches
		// the instructor, so another instructor's entry id removes nothing.
		if (editor.getRemoveEntryId() != 0) {
			try (PreparedStatement ps = context.getConnection().prepareStatement(
					"DELETE FROM instructor_calendar_entries WHERE entry_id = ? AND instructor_id = ?")) {
				ps.setInt(1, editor.getRemoveEntryId());
				ps.setString(2, editor.getInstructorId());
				ps.executeUpdate();
			}
		} else {
			// The end must be strictly after the start: start 10:00 with end 10:00 throws.
			if (editor.getStart() == null || editor.getEnd() == null || !editor.getEnd().after(editor.getStart())) {
				throw new CalendarValidationException();
			}
			try (PreparedStatement ps = context.getConnection().prepareStatement(
					"INSERT INTO instructor_calendar_entries (instructor_id, title, start_time, end_time) VALUES (?, ?, ?, ?)")) {
				ps.setString(1, editor.getInstructorId());
				ps.setString(2, editor.getTitle());
				ps.setTimestamp(3, editor.getStart());
				ps.setTimestamp(4, editor.getEnd());
				ps.executeUpdate();
			}
		}
		// Reloading after the change lets the shown entries include it.
		editor.load();
		context.setView(editor);
	}
}
