package com.lorlator.dao.appl.course;

import java.sql.Connection;

/**
 * Writes the items (modules) of the courses that content packages are imported as.
 */
public class CourseItemDao {

	private final Connection connection;

	public CourseItemDao(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	/** Fills in each course tree item, listed under its code, the description of the catalog course of that code (table courses). */
	public void update(final com.google.common.collect.Multimap<String, com.lorlator.appl.course.Course> itemsByCode) {
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT description FROM courses WHERE code = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course>> entry : itemsByCode.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course item : entry.getValue()) {
							item.setDescription(rs.getString(1));
						}
					}
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
