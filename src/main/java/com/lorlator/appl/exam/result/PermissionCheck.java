package com.lorlator.appl.exam.result;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The score a submission has on one question (item and group number).
 */
public class PermissionCheck {

	private final double score;

	public PermissionCheck(double score) {
		this.score = score;
	}

	/** The score of the question in the submission; 0 when it has none. */
	public static PermissionCheck load(Connection connection, String submissionKey, int itemNumber, int groupNumber)
			throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT score FROM test_item_scores WHERE attempt_id = ? AND item_no = ? AND group_no = ?")) {
			ps.setString(1, submissionKey);
			ps.setInt(2, itemNumber);
			ps.setInt(3, groupNumber);
			try (ResultSet rs = ps.executeQuery()) {
				// No row gives 0.0, the same as a stored score of 0, and a SQL NULL score also
				// reads as 0.0; only the first matching row is read.
				return new PermissionCheck(rs.next() ? rs.getDouble(1) : 0.0);
			}
		}
	}

	public double getScore() {
		return score;
	}
}
