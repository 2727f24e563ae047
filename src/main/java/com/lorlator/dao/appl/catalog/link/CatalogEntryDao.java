package com.lorlator.dao.appl.catalog.link;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The catalog entries linked to a session (table catalog_entry_links), by session and course.
 */
public class CatalogEntryDao {

	private final Connection connection;

	public CatalogEntryDao(final Connection connection) {
		this.connection = connection;
	}

	/** Removes the rows of the session of the course. */
	public void delete(final String sessionId, final String courseId) {
		// Missing rows are not an error because the update count is ignored. The connection stays
		// open for the caller.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM catalog_entry_links WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
