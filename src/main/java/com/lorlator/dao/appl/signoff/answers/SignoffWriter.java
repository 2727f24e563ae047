/*
 * Inserts or overwrites one answer row per call, binding the arguments in the order of the column
 * list and turning any SQL failure into an unchecked IllegalStateException; the statement is
 * prepared and closed on each call.
 */
package com.lorlator.dao.appl.signoff.answers;

import com.lorlator.core.AssessmentContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the answer rows of a question (table question_answer_rows): under the question's name and position, each
 * row's sequence number, answer key, indent, margins and line count.
 */
public final class SignoffWriter {

	/**
	 * When the insert hits an existing unique key, the row is updated in place instead, so writing
	 * the same key twice leaves one row holding the later answer key, indent, margins and line
	 * count.
	 */
	private static final String WRITE_SQL = "INSERT INTO question_answer_rows"
		+ " (question_name, position, sequence, answer_key, indent, left_margin, right_margin, line_count) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
		+ " ON DUPLICATE KEY UPDATE answer_key = VALUES(answer_key), indent = VALUES(indent), left_margin = VALUES(left_margin),"
		+ " right_margin = VALUES(right_margin), line_count = VALUES(line_count)";

	private SignoffWriter() {
	}

	public static void write(Connection connection, AssessmentContext context, String questionName, int position, int sequence,
			String answerKey, int indent, float leftMargin, float rightMargin, int lineCount) {
		try (PreparedStatement ps = connection.prepareStatement(WRITE_SQL)) {
			ps.setString(1, questionName);
			ps.setInt(2, position);
			ps.setInt(3, sequence);
			ps.setString(4, answerKey);
			ps.setInt(5, indent);
			ps.setFloat(6, leftMargin);
			ps.setFloat(7, rightMargin);
			ps.setInt(8, lineCount);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
