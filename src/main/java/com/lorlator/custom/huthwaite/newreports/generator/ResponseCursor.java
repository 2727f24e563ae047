package com.lorlator.custom.huthwaite.newreports.generator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The columns of the survey report: the respondent and attempt columns every row starts with,
 * then one column a question of the survey (table survey_question), in the order of their
 * question sets and numbers.
 */
public final class ResponseCursor {

	/** The message keys of the columns every row starts with. */
	private static final String[] FIXED_COLUMNS = { "survey.report.user", "survey.report.user_id", "survey.report.name",
			"survey.report.title", "survey.report.attempt", "survey.report.status", "survey.report.score",
			"survey.report.started", "survey.report.completed" };

	private final List<ColumnSlot> questions = new ArrayList<>();
	private final List<String> headers = new ArrayList<>();

	public ResponseCursor(final Connection conn, final ResourceBundle bundle, final String surveyId) throws SQLException {
		// The nine fixed headers come first, so answer column n is at header index 8 + n.
		for (final String key : FIXED_COLUMNS) {
			// ResourceBundle.getString throws MissingResourceException when a key is absent.
			headers.add(bundle.getString(key));
		}
		try (PreparedStatement ps = conn.prepareStatement("SELECT question_set, question_number, question_key, title "
				+ "FROM survey_question WHERE survey_id = ? ORDER BY question_set, question_number")) {
			ps.setString(1, surveyId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					questions.add(new ColumnSlot(rs.getInt(1), rs.getInt(2), rs.getString(3)));
					// A null title stays null in the headers.
					headers.add(rs.getString(4));
				}
			}
		}
	}

	public String[] getHeaders() {
		return headers.toArray(new String[0]);
	}

	public int getColumnCount() {
		return headers.size();
	}

	/** The question of the n-th answer column (from 1), or null past the last. */
	public ColumnSlot getColumn(final int columnNumber) {
		// Only answer columns are counted: with 3 questions, 1 to 3 give slots, and 0 or 4 give
		// null.
		return columnNumber >= 1 && columnNumber <= questions.size() ? questions.get(columnNumber - 1) : null;
	}
}
