package com.lorlator.util;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the figures of a learner's course summary: how many of the user's enrollments there are
 * and how many of them are completed.
 */
public class SummaryDataFactory {

	private final Connection connection;
	private final ContextManager context;

	public SummaryDataFactory(Connection connection, ContextManager context) {
		this.connection = connection;
		this.context = context;
	}

	/** The number of enrollments of the user and of those completed: {enrolled, completed}. */
	public int[] countEnrollments(String userId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT COUNT(*), COUNT(completion_date) FROM transcripts WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return new int[] { rs.getInt(1), rs.getInt(2) };
			}
		} catch (SQLException e) {
			// Rethrown unchecked, with the SQLException's message and cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
