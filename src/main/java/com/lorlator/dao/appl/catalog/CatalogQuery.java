package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads what the catalog says of a course: the kind of unit it is (its course attribute "unitType": REFRESH,
 * OPTIONAL or REQUIRED).
 */
public class CatalogQuery {

	private static final String UNIT_TYPE_SQL = "SELECT attribute_value FROM course_attributes WHERE course_id = ? AND attribute_key = ?";

	private final Connection connection;

	public CatalogQuery(Connection connection) {
		this.connection = connection;
	}

	/** The kind of unit the course is, as stored; null when it is none. */
	public String findUnitType(String courseId) {
		// The statement and result set close on every path, but the connection stays open because
		// the caller owns it.
		try (PreparedStatement ps = connection.prepareStatement(UNIT_TYPE_SQL)) {
			ps.setString(1, courseId);
			ps.setString(2, "unitType");
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. If a course has several unitType rows, the database
				// picks which one comes back, since the query has no order.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
