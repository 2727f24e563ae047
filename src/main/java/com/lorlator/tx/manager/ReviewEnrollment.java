/*
 * Serves each request in two steps on one connection. First it may apply a decision to a single
 * request, then it reads every undecided request into string arrays that an anonymous page
 * renders. Index 0 of each array holds the request id, used only in the hidden form field. Indexes
 * 1 to 3 hold the name, course title and request date shown as cells.
 */
package com.lorlator.tx.manager;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The review of enrollment requests (table enrollment_requests): a posted decision (requestId and
 * decision, APPROVED or DECLINED) is stored as the signed-in reviewer's, then the requests still
 * waiting are shown, the oldest first, each with its buttons to approve or decline it. The
 * transactions of the sites that review enrollments run it.
 */
public class ReviewEnrollment {

	static final String APPROVED = "APPROVED";
	static final String DECLINED = "DECLINED";

	public void execute(final TransactionContext context) throws SQLException {
		final int requestId = context.getIntParameter("requestId");
		final String decision = context.getStringParameter("decision");
		// Any request shows the list, but only a POST with a nonzero id and one of the two
		// decisions writes. A requestId of 0 counts as no request.
		if (context.isPost() && requestId != 0 && (APPROVED.equals(decision) || DECLINED.equals(decision))) {
			try (PreparedStatement ps = context.getConnection().prepareStatement("UPDATE enrollment_requests SET status = ?, reviewer_id = ?, "
					+ "decision_date = ? WHERE request_id = ? AND decision_date IS NULL")) {
				ps.setString(1, decision);
				ps.setString(2, context.getUserSession().getUserId());
				// The decision time comes from the application server's clock, not the database's.
				ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				ps.setInt(4, requestId);
				ps.executeUpdate();
			}
		}
		// Reading after the update drops a request decided in this same request from the list.
		final List<String[]> requests = new ArrayList<String[]>();
		try (PreparedStatement ps = context.getConnection().prepareStatement("SELECT r.request_id, u.first_name, u.last_name, c.title, r.request_date "
				+ "FROM enrollment_requests r JOIN users u ON u.user_id = r.user_id LEFT JOIN courses c ON c.course_id = r.course_id "
				+ "WHERE r.decision_date IS NULL ORDER BY r.request_date, r.request_id")) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// String.valueOf turns a null timestamp into the text "null", and a null first
					// or last name shows as "null" inside the joined name.
					requests.add(new String[] { rs.getString(1), rs.getString(2) + " " + rs.getString(3), rs.getString(4),
							String.valueOf(rs.getTimestamp(5)) });
				}
			}
		}
		// Each form posts back to this same transaction.
		final String action = context.getTransactionUrl(context.getTxCode());
		context.setView(new BasePage() {
			@Override
			protected String getTitle(final ViewContext viewContext) {
				return viewContext.getBundle().getString("reviewEnrollment");
			}

			@Override
			protected void formatBody(final ViewContext viewContext) {
				final StringBuilder page = viewContext.getPageBuffer();
				page.append("<table>\n");
				for (final String[] request : requests) {
					page.append("<tr>");
					// The loop starts at 1 so the id is not shown as a cell.
					for (int i = 1; i < request.length; i++) {
						page.append("<td>").append(StringEscapeUtils.escapeHtml4(request[i] == null ? "" : request[i])).append("</td>");
					}
					page.append("<td>");
					page.append("<form method=\"post\" action=\"").append(StringEscapeUtils.escapeHtml4(action))
							.append("\"><input type=\"hidden\" name=\"requestId\" value=\"").append(request[0]).append("\">");
					for (final String choice : new String[] { APPROVED, DECLINED }) {
						page.append("<button type=\"submit\" name=\"decision\" value=\"").append(choice).append("\">")
								.append(StringEscapeUtils.escapeHtml4(viewContext.getBundle().getString(choice.toLowerCase()))).append("</button>");
					}
					page.append("</form>");
					page.append("</td></tr>\n");
				}
				page.append("</table>\n");
			}
		});
	}
}
