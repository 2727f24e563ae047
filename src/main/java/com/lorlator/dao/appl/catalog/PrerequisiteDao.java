/*
 * Reads all prerequisite rows of one course in a single query and maps each row to a Prerequisite,
 * converting the check type code through CheckType.fromCode. Rows are sorted by section and then
 * by prerequisite key, so the prerequisites of a section stay together. A database error is
 * rethrown as an unchecked IllegalStateException that wraps the SQLException.
 */
package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.course.Prerequisite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the prerequisites of a course's sections (table module_prerequisites).
 */
public final class PrerequisiteDao {

	private PrerequisiteDao() {
	}

	/** The prerequisites of the sections of the course. */
	public static List<Prerequisite> findByCourse(final Connection connection, final String courseId) {
		final List<Prerequisite> prerequisites = new ArrayList<Prerequisite>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT section_id, prerequisite_key, learning_id, title, check_type, business_logic "
				+ "FROM module_prerequisites WHERE module_id = ? ORDER BY section_id, prerequisite_key")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Columns are read by position in the order of the SELECT: section, key,
					// learning id, title, check type code, business logic.
					prerequisites.add(new Prerequisite(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							CheckType.fromCode(rs.getString(5)), rs.getString(6)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return prerequisites;
	}
}
