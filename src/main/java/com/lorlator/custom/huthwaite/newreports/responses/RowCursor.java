package com.lorlator.custom.huthwaite.newreports.responses;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The columns of the response report: those of the response itself (who answered, score, start
 * and completion), then one a question of the assessment (table assessment_items), in the
 * questions' order, each keyed by its question type (question id), item id (section id) and grid
 * template (name).
 */
final class RowCursor {

	/** The resource keys of the headers of the response's own columns. */
	private static final String[] RESPONSE_HEADERS = { "survey.answers.style", "survey.answers.answer",
			"survey.answers.user", "survey.answers.firstName", "survey.answers.assessment", "survey.answers.middleName",
			"survey.answers.score", "survey.answers.started", "survey.answers.completed" };

	private final ResourceBundle bundle;
	private final List<CompositeKey> keys = new ArrayList<CompositeKey>();

	RowCursor(Connection connection, ResourceBundle bundle, String assessmentId) throws SQLException {
		this.bundle = bundle;
		// Ordered by position, so the list order is the column order after the nine response
		// headers.
		try (PreparedStatement statement = connection.prepareStatement("SELECT item_type, item_id, config_template, label"
				+ " FROM assessment_items WHERE assessment_id = ? ORDER BY position")) {
			statement.setString(1, assessmentId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					final CompositeKey key = new CompositeKey();
					// The item_type value goes into questionId and item_id into sectionId; the
					// header fallback and the lookup depend on this mapping.
					key.questionId = rs.getInt(1);
					key.sectionId = rs.getInt(2);
					key.name = rs.getString(3);
					key.text = rs.getString(4);
					keys.add(key);
				}
			}
		}
	}

	String[] getHeaders() {
		// The array is sized for both parts: response headers fill indexes 0 to 8 and questions
		// start at 9.
		final String[] headers = new String[getColumnCount()];
		for (int i = 0; i < RESPONSE_HEADERS.length; i++) {
			headers[i] = bundle.getString(RESPONSE_HEADERS[i]);
		}
		for (int i = 0; i < keys.size(); i++) {
			final CompositeKey key = keys.get(i);
			// A question without a label is headed by its type and id, e.g. 3/17.
			headers[RESPONSE_HEADERS.length + i] = key.text != null ? key.text : key.questionId + "/" + key.sectionId;
		}
		return headers;
	}

	int getColumnCount() {
		return RESPONSE_HEADERS.length + keys.size();
	}

	/**
	 * @return the question column of the given number (counting from 1), or null past the last
	 */
	CompositeKey getKey(int number) {
		// Counts question columns only: number 1 is the first question, which is the tenth column
		// overall.
		return number >= 1 && number <= keys.size() ? keys.get(number - 1) : null;
	}
}
