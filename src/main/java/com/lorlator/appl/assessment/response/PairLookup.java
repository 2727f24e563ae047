package com.lorlator.appl.assessment.response;

import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the two values an attempt answered a question of pairs with (table response_pair).
 */
public final class PairLookup {

	private final Connection conn;

	public PairLookup(final Connection conn) {
		this.conn = conn;
	}

	/** The answer's two values, or null where the question wasn't answered. */
	public Pair<String, String> find(final String attemptId, final int questionSet, final int questionNumber) {
		try (PreparedStatement ps = conn.prepareStatement("SELECT first_value, second_value FROM response_pair "
				+ "WHERE attempt_id = ? AND question_set = ? AND question_number = ?")) {
			ps.setString(1, attemptId);
			ps.setInt(2, questionSet);
			ps.setInt(3, questionNumber);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read if several match; a SQL NULL column gives a null
				// inside the pair, not a null pair.
				return rs.next() ? Pair.of(rs.getString(1), rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			// SQL errors reach the caller unchecked; the connection stays open and belongs to the
			// caller.
			throw new IllegalStateException(e);
		}
	}
}
