package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the catalog a course's sessions are offered in: the first catalog the course is linked in
 * (table catalog_link).
 */
public class CourseSessionResolver {

	private final ContextManager context;

	public CourseSessionResolver(ContextManager context) {
		this.context = context;
	}

	/** The catalog of the course; null where it is linked in none. */
	public Catalog resolve(Connection connection, Course course, Optional<User> user) {
		// Rows are ordered by link_order and only the first is read, so the catalog with the
		// lowest link order wins and further links are ignored.
		try (PreparedStatement statement = connection.prepareStatement("SELECT catalog_id FROM catalog_link WHERE course_id = ? ORDER BY link_order")) {
			statement.setString(1, course.getId());
			try (ResultSet rows = statement.executeQuery()) {
				return rows.next() ? Catalog.lookup(context, connection, rows.getString(1)) : null;
			}
		} catch (SQLException e) {
			// SQL failures become unchecked, with the course id in the message.
			throw new IllegalStateException("The catalog of course " + course.getId() + " can't be read: " + e.getMessage(), e);
		}
	}
}
