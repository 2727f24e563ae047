package com.lorlator.dao.pool.existence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether a permission template that question pools take their permissions from is there (not deleted).
 */
public class PoolExistenceDao {

	/**
	 * Templates marked deleted count as absent.
	 */
	private static final String SELECT_TEMPLATE = "SELECT 1 FROM permission_templates WHERE template_id = ? AND NOT deleted";

	private final Connection connection;

	public PoolExistenceDao(final Connection connection) {
		this.connection = connection;
	}

	public boolean exists(final String templateId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_TEMPLATE)) {
			ps.setString(1, templateId);
			try (ResultSet rs = ps.executeQuery()) {
				// True on any matching row. Unlike the other lookups, SQLException reaches the
				// caller unwrapped.
				return rs.next();
			}
		}
	}
}
