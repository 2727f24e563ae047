package com.lorlator.appl.instructor;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * An instructor's calendar: the entries of table instructor_calendar_entries (what the instructor
 * is booked for, from when to when), in order of their start. The instructor is the one named by
 * the instructorId parameter, else the signed-in user.
 */
public class InstructorCalendarPage extends BasePage {

	private final TransactionContext context;
	private final String instructorId;
	private final List<String[]> entries = new ArrayList<String[]>();

	public InstructorCalendarPage(final TransactionContext context) {
		this.context = context;
		// The fallback is evaluated even when the parameter is present, so a user session must
		// always exist here.
		this.instructorId = context.getStringParameter("instructorId", context.getUserSession().getUserId());
	}

	public TransactionContext getContext() {
		return context;
	}

	public String getInstructorId() {
		return instructorId;
	}

	public InstructorCalendarController getController() {
		return InstructorCalendarController.INSTANCE;
	}

	/** Reads the instructor's entries: id, title, start and end of each. */
	void load() throws SQLException {
		// Cleared first so that reloading after an edit does not list entries twice.
		entries.clear();
		try (PreparedStatement ps = context.getConnection().prepareStatement("SELECT entry_id, title, start_time, end_time "
				+ "FROM instructor_calendar_entries WHERE instructor_id = ? ORDER BY start_time, entry_id")) {
			ps.setString(1, instructorId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// String.valueOf turns a null timestamp into the text "null", not into null.
					entries.add(new String[] { rs.getString(1), rs.getString(2), String.valueOf(rs.getTimestamp(3)),
							String.valueOf(rs.getTimestamp(4)) });
				}
			}
		}
	}

	/** Id, title, start and end of each entry, once loaded. */
	public List<String[]> getEntries() {
		return entries;
	}

	@Override
	protected String getTitle(final ViewContext viewContext) {
		return viewContext.getBundle().getString("instructorCalendar");
	}

	@Override
	protected void formatBody(final ViewContext viewContext) {
		final StringBuilder page = viewContext.getPageBuffer();
		page.append("<table>\n");
		for (final String[] entry : entries) {
			page.append("<tr>");
			// Starts at 1 to skip the entry id, so only title, start and end are shown.
			for (int i = 1; i < entry.length; i++) {
				// Escaped for HTML; a null title shows as an empty cell.
				page.append("<td>").append(StringEscapeUtils.escapeHtml4(entry[i] == null ? "" : entry[i])).append("</td>");
			}
			page.append("</tr>\n");
		}
		page.append("</table>\n");
	}
}
