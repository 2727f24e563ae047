package com.lorlator.appl.exclusion;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The courses left out of a user's transcript.
 */
public final class ExcludedCourses {

	private static final String FIND_CODES =
		"SELECT course_code FROM excluded_courses WHERE user_id = ?";

	private ExcludedCourses() {
	}

	/** The codes of the courses left out of the user's transcript. */
	public static Set<String> codes(ContextManager context, Connection connection, String userId) {
		// A set: duplicate codes collapse and order is not kept; no rows give an empty set, never
		// null.
		Set<String> codes = new HashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_CODES)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					codes.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// The SQLException is wrapped unchecked so callers need not declare it.
			throw new IllegalStateException(e);
		}
		return codes;
	}
}
