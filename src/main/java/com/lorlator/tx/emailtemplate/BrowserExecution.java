/*
 * Each request's runner is the shared static LIST runner that getRunner returns. LIST reads every
 * row of email_templates, ordered by name and then id, into a list of id-name-subject triples. It
 * then sets a page view that writes those triples as an HTML table. All rows are read before the
 * view is set, so the page renders from memory after the statement and result set are closed.
 */
package com.lorlator.tx.emailtemplate;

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
 * One request of the email template browser: its runner reads the email templates, by name,
 * and shows them as a list of id, name and subject.
 */
final class BrowserExecution {

	/** Runs a browser request. */
	interface Runner {
		void run(BrowserExecution execution);
	}

	/**
	 * LIST keeps no state of its own; it gets its connection from the execution passed in.
	 */
	private static final Runner LIST = execution -> {
		final List<String[]> templates = new ArrayList<>();
		try (PreparedStatement statement = execution.context.getConnection()
				.prepareStatement("SELECT template_id, name, subject FROM email_templates ORDER BY name, template_id");
				ResultSet rows = statement.executeQuery()) {
			while (rows.next()) {
				templates.add(new String[] { rows.getString(1), rows.getString(2), rows.getString(3) });
			}
		} catch (SQLException e) {
			// A database failure ends the request with an unchecked exception, and no view is set.
			throw new IllegalStateException(e);
		}
		execution.context.setView(new BasePage() {
			@Override
			protected void formatBody(final ViewContext context) {
				final StringBuilder buffer = context.getPageBuffer().append("<table>");
				for (final String[] template : templates) {
					buffer.append("<tr>");
					for (final String value : template) {
						// Null columns become empty cells, and other values are HTML-escaped.
						buffer.append("<td>").append(value == null ? "" : StringEscapeUtils.escapeHtml4(value)).append("</td>");
					}
					buffer.append("</tr>");
				}
				buffer.append("</table>");
			}
		});
	};

	private final TransactionContext context;

	BrowserExecution(final TransactionContext context) {
		this.context = context;
	}

	Runner getRunner() {
		return LIST;
	}
}
