package com.lorlator.appl.course;

import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The approval workflows of the courses of a catalog (table catalog_workflows), by the kind of
 * assignment they apply to.
 */
public final class AssignmentRecord {

	private AssignmentRecord() {
	}

	/** Whether a workflow of that kind is set for the catalog (catalogId) the course is offered in. */
	public static boolean isApplicable(ContextManager context, Connection connection, Course course, AssignmentStatus status, boolean selfService,
			CatalogSettings catalog, String catalogId) {
		// Rows are matched on catalog id and the kind's name alone. Renaming an AssignmentStatus
		// constant therefore stops it finding its stored rows.
		try (PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM catalog_workflows WHERE catalog_id = ? AND assignment_status = ?")) {
			statement.setString(1, catalogId);
			statement.setString(2, status.name());
			try (ResultSet rows = statement.executeQuery()) {
				// Any matching row is enough; several count the same as one.
				return rows.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The workflows of catalog " + catalogId + " can't be read: " + e.getMessage(), e);
		}
	}
}
