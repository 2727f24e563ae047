/*
 * Reads the choices stored for one question of one attempt and turns each row into a LinkedRecord
 * of item id, choice value and detail. The connection is kept but never opened or closed here, so
 * the caller owns it and must keep it open while list runs.
 */
package com.lorlator.appl.assessment.response;

import com.lorlator.appl.content.grading.model.LinkedRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the choices selected in the answer of an attempt to a question (table response_choice).
 */
public final class CourseLister {

	private final Connection conn;

	public CourseLister(final Connection conn) {
		this.conn = conn;
	}

	public List<LinkedRecord> list(final String attemptId, final int questionSet, final int questionNumber) {
		final List<LinkedRecord> choices = new ArrayList<>();
		// The query has no ORDER BY, so the list comes back in whatever order the database
		// returns. The result is empty when nothing is stored.
		try (PreparedStatement ps = conn.prepareStatement("SELECT item_id, choice_value, detail FROM response_choice "
				+ "WHERE attempt_id = ? AND question_set = ? AND question_number = ?")) {
			ps.setString(1, attemptId);
			ps.setInt(2, questionSet);
			ps.setInt(3, questionNumber);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					choices.add(new LinkedRecord(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
		} catch (SQLException e) {
			// The SQL failure is wrapped so that callers need not handle SQLException.
			throw new IllegalStateException(e);
		}
		return choices;
	}
}
