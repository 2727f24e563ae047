package com.lorlator.appl.course.learningspace;

import com.lorlator.appl.course.delivery.LearningSpacePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The items a tab of a course's learning space lists (forum topics, shared files, notes, resources,
 * transcript records, certifications, assessment steps): title, status or address, and date of
 * each, newest first; the tabs of the user's own records list only the signed-in user's items.
 */
final class LearningSpaceItems {

	private LearningSpaceItems() {
	}

	static List<String[]> load(LearningSpacePage page, String tab, boolean ownOnly) {
		List<String[]> items = new ArrayList<>();
		// The owner filter is appended only when ownOnly is set, so parameter 3 exists only then;
		// the binding below must stay in step. The title breaks ties between equal dates.
		try (PreparedStatement select = page.getContext().getConnection().prepareStatement("SELECT title, status, url, created_on"
				+ " FROM learning_space_items WHERE course_id = ? AND tab = ?" + (ownOnly ? " AND owner_id = ?" : "")
				+ " ORDER BY created_on DESC, title")) {
			select.setString(1, page.getCourseId());
			select.setString(2, tab);
			if (ownOnly) {
				// A guest's null user id compares as owner_id = NULL, which matches no row, so a
				// guest sees the empty text.
				select.setString(3, page.getUserId());
			}
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					// The positions are title, status, address, date. appendTable reads item[0] to
					// item[3] by exactly these positions.
					items.add(new String[] { rows.getString(1), rows.getString(2), rows.getString(3), String.valueOf(rows.getTimestamp(4)) });
				}
			}
		} catch (SQLException e) {
			// Names the tab and the course, so a failed read can be traced.
			throw new IllegalStateException("The " + tab + " items of course " + page.getCourseId() + " can't be read", e);
		}
		return items;
	}

	/** Writes the items as a table (the title a link where an item has an address), or the empty key's text. */
	static void appendTable(ViewContext context, List<String[]> items, String emptyKey) {
		StringBuilder page = context.getPageBuffer();
		if (items.isEmpty()) {
			page.append("<p class=\"message\">").append(context.getBundle().getEscapedString(emptyKey)).append("</p>\n");
			return;
		}
		page.append("<table>\n");
		for (String[] item : items) {
			String title = StringEscapeUtils.escapeHtml4(item[0]);
			// The address is escaped as well, since a quote in it would otherwise end the href
			// attribute.
			page.append("<tr><td>").append(item[2] == null ? title
					: "<a href=\"" + StringEscapeUtils.escapeHtml4(item[2]) + "\">" + title + "</a>").append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(item[1] == null ? "" : item[1])).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(item[3])).append("</td></tr>\n");
		}
		page.append("</table>\n");
	}
}
