package com.lorlator.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Records what users do with their courses: the last access of a user to a course session.
 */
public class AssignmentService {

	private final ContextManager context;

	public AssignmentService(ContextManager context) {
		this.context = context;
	}

	/** The site the courses belong to: this application's instance. */
	public String getSiteId() {
		return context.getInstanceName();
	}

	/** Records that the user opened the session of the course (with its name and revision then). */
	public void recordCourseAccess(String userId, String courseId, String sessionId, String courseName, int revision) {
		// Without a user nothing is recorded, and no error is raised.
		if (userId == null) {
			return;
		}
		// REPLACE INTO replaces a row that clashes with an existing one on a unique key, so
		// repeated access refreshes a row instead of adding one. The time comes from the
		// database's clock.
		try (Connection connection = context.getDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement("REPLACE INTO course_access (user_id, course_id, session_id, course_name, revision, accessed_at)"
						+ " VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)")) {
			statement.setString(1, userId);
			statement.setString(2, courseId);
			statement.setString(3, sessionId);
			statement.setString(4, courseName);
			statement.setInt(5, revision);
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The access to course " + courseId + " can't be recorded: " + e.getMessage(), e);
		}
	}

	/** The catalogs the user may edit, by rank and name. */
	public java.util.List<com.lorlator.appl.catalog.Catalog> getEditableCatalogs(String userId) {
		java.util.List<com.lorlator.appl.catalog.Catalog> catalogs = new java.util.ArrayList<com.lorlator.appl.catalog.Catalog>();
		try (Connection connection = context.getDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT catalog_id, name FROM catalogs ORDER BY sort_rank, name")) {
			// The pool is built on the same connection, so it must be made and used inside this
			// try, before the connection closes.
			com.lorlator.appl.permission.PermittedObjectPool pool = new com.lorlator.appl.permission.PermittedObjectPool(context, connection, userId);
			try (java.sql.ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					// Edit rights are checked catalog by catalog, and the ORDER BY order is kept.
					if (pool.canEdit(com.lorlator.objects.ObjectType.CATALOG, rows.getString(1))) {
						catalogs.add(new com.lorlator.appl.catalog.Catalog(rows.getString(1), rows.getString(2)));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The catalogs user " + userId + " may edit can't be read: " + e.getMessage(), e);
		}
		return catalogs;
	}
}
