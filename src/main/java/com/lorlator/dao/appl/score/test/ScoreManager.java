package com.lorlator.dao.appl.score.test;

import com.lorlator.appl.quiz.ExamType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads what scoring an article's test allows: the score calculators there are, and the type of a
 * test and whether it is a poll.
 */
public class ScoreManager {

	private final Connection connection;

	public ScoreManager(Connection connection) {
		this.connection = connection;
	}

	/** How many score calculators are defined. */
	public int countCalculators() {
		try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM score_calculators");
				ResultSet rows = statement.executeQuery()) {
			// COUNT(*) always returns exactly one row, so the result of next() need not be
			// checked.
			rows.next();
			return rows.getInt(1);
		} catch (SQLException e) {
			throw new IllegalStateException("The score calculators can't be counted: " + e.getMessage(), e);
		}
	}

	/** The type of the test; null where there is no such test. */
	public ExamType getTestType(String testId) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT exam_type FROM tests WHERE test_id = ?")) {
			statement.setString(1, testId);
			try (ResultSet rows = statement.executeQuery()) {
				// Null only where no test row exists. The stored code is mapped through
				// ExamType.fromId.
				return rows.next() ? ExamType.fromId(rows.getInt(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The test " + testId + " can't be read: " + e.getMessage(), e);
		}
	}

	/** Whether the test is a poll. */
	public boolean isPollTest(String testId) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT poll FROM tests WHERE test_id = ?")) {
			statement.setString(1, testId);
			try (ResultSet rows = statement.executeQuery()) {
				// A missing test reads as not a poll, the same as a false poll flag. A SQL NULL
				// flag also reads as false.
				return rows.next() && rows.getBoolean(1);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The test " + testId + " can't be read: " + e.getMessage(), e);
		}
	}
}
