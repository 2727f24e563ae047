/*
 * Builds the transcript status page. LIST reads every row of transcript_statuses into string
 * triples, sorted by position with the code as tie-break, and sets a StatusListPage holding them
 * as the context's view, which renders them as an HTML table. CatalogService calls LIST after each
 * edit, so the page shows the result.
 */
package com.lorlator.appl.catalog.handler;

import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * What the catalog configuration of transcript statuses shows.
 */
public enum RuleAction {

	/** Lists the transcript statuses in their order: code, label and whether each counts as completed. */
	LIST {
		@Override
		public void apply(CatalogRequest request) throws IOException, SQLException {
			List<String[]> statuses = new ArrayList<>();
			try (PreparedStatement select = request.getContext().getConnection().prepareStatement(
					"SELECT status_code, label, completed FROM transcript_statuses ORDER BY position, status_code");
					ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					// The completed flag becomes the text yes or no, which the page later looks up
					// as a message key rather than printing directly.
					statuses.add(new String[] { rows.getString(1), rows.getString(2), rows.getBoolean(3) ? "yes" : "no" });
				}
			}
			request.getContext().setView(new StatusListPage(statuses));
		}
	};

	public abstract void apply(CatalogRequest request) throws IOException, SQLException;

	/**
	 * The table of the transcript statuses.
	 */
	static class StatusListPage extends BasePage {

		private final List<String[]> statuses;

		StatusListPage(List<String[]> statuses) {
			this.statuses = statuses;
		}

		@Override
		protected void formatBody(ViewContext context) {
			StringBuilder page = context.getPageBuffer();
			// The header labels come from the bundle already escaped.
			page.append("<table class=\"transcriptStatuses\">\n<tr><th>").append(context.getBundle().getEscapedString("statusCode"))
					.append("</th><th>").append(context.getBundle().getEscapedString("label")).append("</th><th>")
					.append(context.getBundle().getEscapedString("completed")).append("</th></tr>\n");
			for (String[] status : statuses) {
				// Code and label come from the database and are HTML-escaped before being written;
				// the third cell is the localized yes or no text.
				page.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(status[0])).append("</td><td>")
						.append(StringEscapeUtils.escapeHtml4(status[1])).append("</td><td>")
						.append(context.getBundle().getEscapedString(status[2])).append("</td></tr>\n");
			}
			page.append("</table>\n");
		}
	}
}
