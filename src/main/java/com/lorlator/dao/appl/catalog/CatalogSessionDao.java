package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The catalogs a session is listed in (table catalog_sessions), by session and course.
 */
public class CatalogSessionDao {

	private final Connection connection;

	public CatalogSessionDao(final Connection connection) {
		this.connection = connection;
	}

	/** Removes the rows of the session of the course. */
	public void delete(final String sessionId, final String courseId) {
		// Matching no row is not an error because the update count is ignored. Deleting the same
		// session twice does nothing the second time.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM catalog_sessions WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
