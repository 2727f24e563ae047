package com.lorlator.dao.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access to the courses of the catalog (table courses).
 */
public class CourseDao {

	private final Connection connection;

	public CourseDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of all courses of the course table. */
	public static List<String> getCourseIds(Connection connection) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM courses");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return ids;
	}
}
