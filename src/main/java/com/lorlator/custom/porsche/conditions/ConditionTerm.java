package com.lorlator.custom.porsche.conditions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlator.custom.porsche.tx.performancereview.PorscheZPTCertificationHistoryContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The actions on the certification history of a participant: the certifications the participant
 * reached or lost, each with its status and the date of the change, the latest first.
 */
public enum ConditionTerm {

	/** Shows the participant's certification history as a page. */
	LIST {
		@Override
		public void run(PorscheZPTCertificationHistoryContext history) throws SQLException {
			// Builds the page from the same rows that FETCH_HISTORY sends.
			history.getContext().setView(new HistoryPage(load(history)));
		}
	},

	/** Sends the participant's certification history as JSON. */
	FETCH_HISTORY {
		@Override
		public void run(PorscheZPTCertificationHistoryContext history) throws SQLException {
			// Unlike ConditionEvaluator.FETCH_HISTORY, who made each change is left out.
			history.getContext().setContent(ConditionEvaluator.json(load(history)));
		}
	};

	public abstract void run(PorscheZPTCertificationHistoryContext history) throws SQLException;

	/** The participant's certifications with their status and date, the latest change first. */
	static JsonArray load(PorscheZPTCertificationHistoryContext history) throws SQLException {
		TransactionContext context = history.getContext();
		JsonArray entries = new JsonArray();
		// Changes of the same instant are ordered by certification id, so the order is fixed. The
		// LEFT JOIN keeps changes whose certification is missing from certifications; their label
		// is null, and a null certification id reads as 0.
		try (PreparedStatement statement = context.getConnection().prepareStatement(
				"SELECT h.certification_id, c.label, h.status, h.changed_on"
						+ " FROM porsche_certification_history h LEFT JOIN certifications c ON c.certification_id = h.certification_id"
						+ " WHERE h.user_id = ? ORDER BY h.changed_on DESC, h.certification_id")) {
			statement.setString(1, history.getUserId());
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					JsonObject entry = new JsonObject();
					entry.addProperty("certificationId", rows.getInt(1));
					entry.addProperty("label", rows.getString(2));
					entry.addProperty("status", rows.getString(3));
					// A null date becomes the text "null" rather than a JSON null.
					entry.addProperty("changedOn", String.valueOf(rows.getTimestamp(4)));
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	/**
	 * The certification history as a table: certification, status and date of each entry.
	 */
	static class HistoryPage extends BasePage {

		private final JsonArray entries;

		HistoryPage(JsonArray entries) {
			this.entries = entries;
		}

		@Override
		protected void formatBody(ViewContext context) {
			StringBuilder page = context.getPageBuffer();
			// The bundle strings come escaped already; only the cell values are escaped below.
			page.append("<table class=\"certificationHistory\">\n<tr><th>")
					.append(context.getBundle().getEscapedString("certification")).append("</th><th>")
					.append(context.getBundle().getEscapedString("status")).append("</th><th>")
					.append(context.getBundle().getEscapedString("date")).append("</th></tr>\n");
			for (int i = 0; i < entries.size(); i++) {
				JsonObject entry = entries.get(i).getAsJsonObject();
				// Labels and statuses come from the database and are HTML-escaped before they go
				// into the page.
				page.append("<tr><td>").append(escape(entry, "label")).append("</td><td>").append(escape(entry, "status"))
						.append("</td><td>").append(escape(entry, "changedOn")).append("</td></tr>\n");
			}
			page.append("</table>\n");
		}

		private static String escape(JsonObject entry, String name) {
			// load adds all three names to every entry, so get finds them here. A JSON null, such
			// as a missing label, shows as an empty cell.
			return entry.get(name).isJsonNull() ? "" : StringEscapeUtils.escapeHtml4(entry.get(name).getAsString());
		}
	}
}
