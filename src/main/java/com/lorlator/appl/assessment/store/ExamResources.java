package com.lorlator.appl.assessment.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The resources (files) an assessment links to (table exam_resources).
 */
public final class ExamResources {

	private ExamResources() {
	}

	/** Links the copy of an assessment to the resources of the original. */
	public static void copy(Connection connection, String fromId, String toId) {
		// IGNORE skips rows the table's keys reject instead of failing the whole copy; a source
		// with no resources inserts nothing.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT IGNORE INTO exam_resources (test_id, resource_id) SELECT ?, resource_id FROM exam_resources WHERE test_id = ?")) {
			ps.setString(1, toId);
			ps.setString(2, fromId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
