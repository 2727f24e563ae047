package com.lorlator.appl.assessment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The columns of a survey report: those of the attempt every row starts with, then one a
 * question of the survey (table survey_question), in the order of their sets and numbers.
 */
public final class HtmlWriter {

	/** The message keys of the columns every row starts with. */
	private static final String[] FIXED_COLUMNS = { "survey.report.user", "survey.report.user_id", "survey.report.name",
			"survey.report.title", "survey.report.attempt", "survey.report.status", "survey.report.score",
			"survey.report.remarks", "survey.report.started", "survey.report.completed" };

	private final List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
	private final List<String> headers = new ArrayList<String>();

	public HtmlWriter(final Connection connection, final ResourceBundle bundle, final String surveyId) throws SQLException {
		// The fixed headers come first, so summary column n is header FIXED_COLUMNS.length + n.
		// For n = 1 that is the 11th header.
		for (final String key : FIXED_COLUMNS) {
			// A missing key makes getString throw MissingResourceException, and the whole report
			// fails.
			headers.add(bundle.getString(key));
		}
		// Ordering by set, then number, keeps columns and headers in step and in a fixed order.
		try (PreparedStatement ps = connection.prepareStatement("SELECT question_set, question_number, question_key, title "
				+ "FROM survey_question WHERE survey_id = ? ORDER BY question_set, question_number")) {
			ps.setString(1, surveyId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					columns.add(new ColumnDefinition(rs.getInt(1), rs.getInt(2), rs.getString(3)));
					headers.add(rs.getString(4));
				}
			}
		}
	}

	public String[] getHeaders() {
		// Returns a copy, so changing the array leaves the writer unchanged.
		return headers.toArray(new String[0]);
	}

	/**
	 * This count includes the ten fixed columns, so it exceeds the number of summary columns by
	 * ten.
	 */
	public int getColumnCount() {
		return headers.size();
	}

	/** The summary column of the given number (from 1), or null past the last. */
	public ColumnDefinition getColumn(final int number) {
		// Numbers count summary columns only, not the fixed ones.
		return number >= 1 && number <= columns.size() ? columns.get(number - 1) : null;
	}
}
