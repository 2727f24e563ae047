package com.lorlator.appl.course;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether work can be submitted for a user: only while a course of the user's transcript is not
 * yet completed.
 */
public final class SubmissionRules {

	private static final String COUNT_OPEN =
		"SELECT COUNT(*) FROM transcripts WHERE user_id = ? AND completion_date IS NULL";

	private SubmissionRules() {
	}

	public static boolean canSubmit(User user, ContextManager context, String courseOptions, Connection connection,
			MessageBundle bundle) {
		// Without a user the answer is false and no query runs.
		if (user == null) {
			return false;
		}
		try (PreparedStatement ps = connection.prepareStatement(COUNT_OPEN)) {
			ps.setString(1, user.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT always gives one row; true only when at least one of the user's
				// transcripts has no completion date.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			// Database failures surface unchecked rather than as a false answer.
			throw new IllegalStateException(e);
		}
	}
}
