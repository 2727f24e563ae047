/*
 * Renders the stored Tin Can statement log as an HTML table for one request. getPage returns one
 * page shared by every browser; its render call installs a BasePage view whose formatBody asks the
 * browser to prepare its query on the view's connection. The role and the user session are
 * therefore read only when the body is formatted. Rows come newest first, four cells each.
 */
package com.lorlator.appl.tincan;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The Tin Can statement log of one request: the statements the LRS stored, the user's own or,
 * for {@link TincanRole#ADMIN}, every user's, newest first.
 */
public final class TincanLogBrowser {

	/** A page of the browser: it sets its view on the browser's request. */
	public interface Page {
		void render(TincanLogBrowser browser) throws IOException;
	}

	private static final Page LOG_PAGE = browser -> browser.context.setView(new BasePage() {
		@Override
		protected void formatBody(final ViewContext context) {
			final StringBuilder buffer = context.getPageBuffer().append("<table>");
			// Try-with-resources closes both the result set and the statement, even when reading a
			// row fails.
			try (PreparedStatement statement = browser.prepare(context.getConnection()); ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					buffer.append("<tr>");
					// JDBC columns count from 1, so columns 1 to 4 are stored, user_id, verb and
					// object_id, in the SELECT's order.
					for (int column = 1; column <= 4; column++) {
						final String value = rows.getString(column);
						// A null column shows as an empty cell; any other value is HTML-escaped so
						// markup in statement data shows as text.
						buffer.append("<td>").append(value == null ? "" : StringEscapeUtils.escapeHtml4(value)).append("</td>");
					}
					buffer.append("</tr>");
				}
			} catch (SQLException e) {
				// SQLException is checked and formatBody declares none, so it is wrapped in an
				// unchecked exception.
				throw new IllegalStateException(e);
			}
			buffer.append("</table>");
		}
	});

	private final TransactionContext context;
	private final TincanRole role;

	public TincanLogBrowser(final TransactionContext context, final TincanRole role) {
		this.context = context;
		this.role = role;
	}

	public Page getPage() {
		return LOG_PAGE;
	}

	private PreparedStatement prepare(final Connection connection) throws SQLException {
		// Only ADMIN drops the filter; any other role, null included, gives "... FROM
		// tincan_statements WHERE user_id = ? ORDER BY stored DESC".
		final String sql = "SELECT stored, user_id, verb, object_id FROM tincan_statements"
				+ (role == TincanRole.ADMIN ? "" : " WHERE user_id = ?") + " ORDER BY stored DESC";
		final PreparedStatement statement = connection.prepareStatement(sql);
		if (role != TincanRole.ADMIN) {
			// Binds the signed-in user's id to the one placeholder, which only the non-ADMIN SQL
			// has.
			statement.setString(1, context.getUserSession().getUserId());
		}
		return statement;
	}
}
