package com.lorlator.dao.appl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The multi-valued application records of a session (table app_multimap), by session and course.
 */
public class AppMultimapDao {

	/**
	 * The connection belongs to the caller; no method here closes or commits it.
	 */
	private final Connection connection;

	public AppMultimapDao(final Connection connection) {
		this.connection = connection;
	}

	/** Removes the rows of the session of the course. */
	public void delete(final String sessionId, final String courseId) {
		// Both keys must match. A null id matches no row, since "= NULL" is never true in SQL.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM app_multimap WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The (organization, group) pairs the user reviews as student reviewer (table reviewer_pair). */
	public java.util.List<com.lorlator.util.Pair<String, String>> findReviewerPairs(final String userId) {
		// Empty when the user reviews no pairs; pairs come in the order the database returns them.
		final java.util.List<com.lorlator.util.Pair<String, String>> pairs = new java.util.ArrayList<com.lorlator.util.Pair<String, String>>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT org_key, group_key FROM reviewer_pair WHERE reviewer_id = ?")) {
			ps.setString(1, userId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					pairs.add(new com.lorlator.util.Pair<String, String>(rs.getString(1), rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return pairs;
	}
}
