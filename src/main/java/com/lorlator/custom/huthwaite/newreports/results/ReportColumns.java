package com.lorlator.custom.huthwaite.newreports.results;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The columns of the survey answer report: those of the answer itself (who answered, score,
 * start and completion), then one an item of the assessment (table assessment_items), in the
 * items' order.
 */
final class ReportColumns {

	/** The resource keys of the headers of the answer's own columns. */
	private static final String[] ANSWER_HEADERS = { "survey.answers.style", "survey.answers.answer",
			"survey.answers.user", "survey.answers.firstName", "survey.answers.assessment", "survey.answers.middleName",
			"survey.answers.score", "survey.answers.started", "survey.answers.completed" };

	private final ResourceBundle bundle;
	private final List<ReportRow> items = new ArrayList<ReportRow>();

	ReportColumns(Connection connection, ResourceBundle bundle, String assessmentId) throws SQLException {
		this.bundle = bundle;
		// Ordered by position, so the item list order is the column order after the nine answer
		// headers.
		try (PreparedStatement statement = connection.prepareStatement("SELECT item_type, item_id, config_template, label"
				+ " FROM assessment_items WHERE assessment_id = ? ORDER BY position")) {
			statement.setString(1, assessmentId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Columns are read in SELECT order into ReportRow's constructor, so reordering
					// either one mislabels items.
					items.add(new ReportRow(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4)));
				}
			}
		}
	}

	String[] getHeaders() {
		// The array is sized for both parts: answer headers take indexes 0 to 8 and items start at
		// 9.
		final String[] headers = new String[getColumnCount()];
		for (int i = 0; i < ANSWER_HEADERS.length; i++) {
			headers[i] = bundle.getString(ANSWER_HEADERS[i]);
		}
		for (int i = 0; i < items.size(); i++) {
			final ReportRow item = items.get(i);
			// An item without a label is headed by its type and id, e.g. 2/41.
			headers[ANSWER_HEADERS.length + i] = item.label != null ? item.label : item.itemType + "/" + item.itemId;
		}
		return headers;
	}

	int getColumnCount() {
		return ANSWER_HEADERS.length + items.size();
	}

	/**
	 * @return the item of the given number (counting from 1), or null past the last
	 */
	ReportRow getRow(int number) {
		// Counts item columns only: with 5 items, 1 to 5 give rows, and 0 or 6 give null.
		return number >= 1 && number <= items.size() ? items.get(number - 1) : null;
	}
}
