/*
 * Lists the courses that replace one course. It joins the replacement links to learning_module so
 * that each result carries the replacing course's id, code and title, and results are ordered by
 * code. SQL errors are rethrown as IllegalStateException.
 */
package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.course.CourseDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the courses that replace a course (table module_replacements, joined to learning_module for
 * their codes).
 */
public final class ReplacementDao {

	private ReplacementDao() {
	}

	/** The courses that replace the course, by code. */
	public static List<CourseDescriptor> findByCourse(final Connection connection, final String courseId) {
		final List<CourseDescriptor> replacements = new ArrayList<CourseDescriptor>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT m.module_id, m.code, m.title FROM module_replacements r "
				+ "JOIN learning_module m ON m.module_id = r.replacement_id WHERE r.module_id = ? ORDER BY m.code")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The descriptor gets only code and title, with its other two constructor
					// arguments null. The module id from column 1 is set afterwards through setId.
					final CourseDescriptor replacement = new CourseDescriptor(rs.getString(2), rs.getString(3), null, null);
					replacement.setId(rs.getString(1));
					replacements.add(replacement);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return replacements;
	}
}
