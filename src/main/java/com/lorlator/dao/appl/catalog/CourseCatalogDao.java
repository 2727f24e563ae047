package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the attributes that catalog items set themselves (table course_attributes).
 */
public class CourseCatalogDao {

	private final Connection connection;

	public CourseCatalogDao(Connection connection) {
		this.connection = connection;
	}

	/** The attributes the catalog item sets, value by key; empty where it sets none. */
	public Map<String, String> getAttributes(String courseId) {
		// Each call returns a new map. If an attribute key came back twice, the later row's value
		// would replace the earlier one.
		final Map<String, String> attributes = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT attribute_key, attribute_value FROM course_attributes WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					attributes.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return attributes;
	}
}
