package com.lorlator.appl.assessment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The assessment attempts of the learners (table assessment_attempts).
 */
public class StudentRepository {

	/** The user's open attempt (not finished), the latest started; null where there is none. */
	public AccessibleItems getAccessibleItems(final Connection connection, final String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT attempt_id, assessment_id, started, time_limit "
				+ "FROM assessment_attempts WHERE user_id = ? AND finished IS NULL ORDER BY started DESC")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. With started DESC, that is the latest open attempt,
				// and older open attempts are ignored. A null time_limit reads as 0 through
				// getInt.
				return rs.next() ? new AccessibleItems(rs.getString(1), rs.getString(2), userId, rs.getTimestamp(3), rs.getInt(4))
						: null;
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
