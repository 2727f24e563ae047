package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the values of a course's catalog attributes.
 */
public class AttributeValueDao {

	private final Connection connection;

	public AttributeValueDao(Connection connection) {
		this.connection = connection;
	}

	/** The value of the named attribute of the course; null where it has none. */
	public String findValue(String courseId, String attributeName) {
		// NULL values are skipped in SQL. With several matching rows there is no ORDER BY, so the
		// one taken is whichever the database gives first.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT attribute_value FROM catalog_attribute_value WHERE course_id = ? AND attribute_name = ?"
						+ " AND attribute_value IS NOT NULL")) {
			ps.setString(1, courseId);
			ps.setString(2, attributeName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
