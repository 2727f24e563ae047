/*
 * Writes an assessment question as a row of exam_sections and its attributes as rows of
 * question_attributes, keyed by the question's code. Both inserts are upserts: on a duplicate key
 * the stored values are overwritten, not rejected. The connection given at construction is used as
 * is; there is no commit or rollback, so the statements join whatever transaction the caller
 * holds. Any SQL error comes back as a MessageException.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.AssessmentContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stores the questions (sections) of an assessment: the question under its assessment name and number (table
 * exam_sections) and its lookup attributes under its code (table question_attributes).
 */
public class AssessmentRepository {

	/**
	 * The order of the placeholders here is the parameter index order in save, 17 values from
	 * test_id to time_limit_mode.
	 */
	private static final String SAVE_SQL = "INSERT INTO exam_sections (test_id, section_no, title, code, legacy_label, row_count, column_count,"
		+ " score_limit, enabled, weight, score, scoring, sequence, required, weight_mode, time_limit, time_limit_mode)"
		+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE title = VALUES(title), code = VALUES(code),"
		+ " legacy_label = VALUES(legacy_label), row_count = VALUES(row_count), column_count = VALUES(column_count),"
		+ " score_limit = VALUES(score_limit), enabled = VALUES(enabled), weight = VALUES(weight), score = VALUES(score),"
		+ " scoring = VALUES(scoring), sequence = VALUES(sequence), required = VALUES(required), weight_mode = VALUES(weight_mode),"
		+ " time_limit = VALUES(time_limit), time_limit_mode = VALUES(time_limit_mode)";

	/**
	 * A value already stored for the code and key is replaced. Keys absent from the map are left
	 * in the table, not deleted.
	 */
	private static final String ATTRIBUTE_SQL = "INSERT INTO question_attributes (question_code, attribute_key, attribute_value) VALUES (?, ?, ?)"
		+ " ON DUPLICATE KEY UPDATE attribute_value = VALUES(attribute_value)";

	private final Connection connection;

	/** A repository on the connection; the context, user and language are those of the caller (saving needs none of them). */
	public AssessmentRepository(Connection connection, AssessmentContext context, String userId, String languageId) {
		// The context, user id and language are not kept; only the connection is.
		this.connection = connection;
	}

	/**
	 * Saves the question; one without a code gets its assessment name and number as code, under which its
	 * attributes are kept.
	 */
	public void save(Question question, SignatureContext signature) throws MessageException {
		// The default code is set on the question object itself, so the caller sees it afterwards.
		// For example, name "exam7" at position 3 gets code "exam7:3". It is set before the insert
		// so that the section row and its attributes share one key.
		if (question.getCode() == null) {
			question.setCode(question.getName() + ":" + question.getPosition());
		}
		try (PreparedStatement ps = connection.prepareStatement(SAVE_SQL)) {
			ps.setString(1, question.getName());
			ps.setInt(2, question.getPosition());
			ps.setString(3, question.getLabel());
			ps.setString(4, question.getCode());
			ps.setString(5, question.getLegacyLabel());
			ps.setInt(6, question.getRowCount());
			ps.setInt(7, question.getColumnCount());
			ps.setInt(8, question.getScoreLimit());
			ps.setBoolean(9, question.isEnabled());
			ps.setFloat(10, question.getWeight());
			ps.setFloat(11, question.getScore());
			// Scoring, weight mode and time-limit mode must be non-null, since their enum names
			// are what get stored.
			ps.setString(12, question.getScoring().name());
			ps.setInt(13, question.getSequence());
			ps.setBoolean(14, question.isRequired());
			ps.setString(15, question.getWeightMode().name());
			ps.setInt(16, question.getTimeLimit());
			ps.setString(17, question.getTimeLimitMode().name());
			ps.executeUpdate();
			Map<String, String> attributes = question.getAttributes();
			// A null map skips the attributes. An empty map still runs an empty batch.
			if (attributes != null) {
				saveAttributes(question.getCode(), attributes);
			}
		} catch (SQLException e) {
			// Only the message text is carried over into the MessageException.
			throw new MessageException(e.getMessage());
		}
	}

	private void saveAttributes(String code, Map<String, String> attributes) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(ATTRIBUTE_SQL)) {
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				ps.setString(1, code);
				ps.setString(2, attribute.getKey());
				ps.setString(3, attribute.getValue());
				ps.addBatch();
			}
			// The attribute rows go in one batch after the section row. If the batch fails, the
			// section row stays written unless the caller's transaction is rolled back.
			ps.executeBatch();
		}
	}
}
