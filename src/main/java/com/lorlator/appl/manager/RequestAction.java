/*
 * Each constant runs one action on the enrollment_requests table and sets the view of the
 * transaction context. LIST reads the signed-in reviewer's decided requests into rows of text
 * before it builds the view, so the statement and result set are closed before the page is drawn.
 */
package com.lorlator.appl.manager;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The actions on the history of enrollment requests (table enrollment_requests), chosen by a
 * request parameter.
 */
public enum RequestAction {

	/** Shows the requests the signed-in reviewer decided, the latest decision first. */
	LIST {
		@Override
		public void run(final RequestContext context) throws SQLException {
			final List<String[]> rows = new ArrayList<String[]>();
			// The inner join to users drops requests without a user row. The left join keeps
			// requests whose course is missing, with a null title, and request_id orders requests
			// that have equal decision dates.
			try (PreparedStatement ps = context.getContext().getConnection().prepareStatement(
					"SELECT u.first_name, u.last_name, c.title, r.status, r.request_date, r.decision_date FROM enrollment_requests r "
							+ "JOIN users u ON u.user_id = r.user_id LEFT JOIN courses c ON c.course_id = r.course_id "
							+ "WHERE r.reviewer_id = ? AND r.decision_date IS NOT NULL ORDER BY r.decision_date DESC, r.request_id DESC")) {
				// For a guest the id is null, and r.reviewer_id = NULL matches no row, so the
				// table comes out empty.
				ps.setString(1, context.getReviewerId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						rows.add(new String[] { rs.getString(1) + " " + rs.getString(2), rs.getString(3), rs.getString(4),
								String.valueOf(rs.getTimestamp(5)), String.valueOf(rs.getTimestamp(6)) });
					}
				}
			}
			context.getContext().setView(new BasePage() {
				@Override
				protected String getTitle(final ViewContext viewContext) {
					return viewContext.getBundle().getString("enrollmentRequestsHistory");
				}

				@Override
				protected void formatBody(final ViewContext viewContext) {
					final StringBuilder page = viewContext.getPageBuffer();
					page.append("<table>\n");
					for (final String[] row : rows) {
						page.append("<tr>");
						for (final String cell : row) {
							// Null cells print as empty, and every value is HTML-escaped, so names
							// and titles reach the page as text.
							page.append("<td>").append(StringEscapeUtils.escapeHtml4(cell == null ? "" : cell)).append("</td>");
						}
						page.append("</tr>\n");
					}
					page.append("</table>\n");
				}
			});
		}
	};

	public abstract void run(RequestContext context) throws SQLException;
}
