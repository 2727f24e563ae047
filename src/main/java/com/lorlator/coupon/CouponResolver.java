package com.lorlator.coupon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The coupons of a session (table session_coupons), by session and course.
 */
public final class CouponResolver {

	/**
	 * Never instantiated; the class has only static methods.
	 */
	private CouponResolver() {
	}

	/** Removes the rows of the session of the course. */
	public static void delete(final Connection connection, final String sessionId, final String courseId) {
		// Deletes every row matching both ids; a pair with no rows changes nothing.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM session_coupons WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Rethrown unchecked so that callers need not declare SQLException.
			throw new IllegalStateException(e);
		}
	}
}
