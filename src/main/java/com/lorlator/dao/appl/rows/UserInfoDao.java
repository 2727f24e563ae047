package com.lorlator.dao.appl.rows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Facts about a learner's entry in a course offering.
 */
public final class UserInfoDao {

	/**
	 * The attempts are joined on the learner alone. Any finished attempt row of that learner makes
	 * the entry gradable, and several rows still give true.
	 */
	private static final String IS_GRADABLE = "SELECT 1 FROM transcripts t JOIN assessment_attempts a"
			+ " ON a.user_id = t.user_id WHERE t.transcript_id = ? AND t.course_id = ? AND a.finished IS NOT NULL";

	private UserInfoDao() {
	}

	/** Whether the entry of that offering has a finished attempt to grade. */
	public static boolean isGradable(Connection connection, String entryId, String offeringId) {
		try (PreparedStatement ps = connection.prepareStatement(IS_GRADABLE)) {
			ps.setString(1, entryId);
			ps.setString(2, offeringId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
