package com.lorlator.dao.appl.rows;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The permissions users hold on objects (the permitted_object table).
 */
public class AccessDao {

	private static final String DELETE_ORPHANS = "DELETE FROM permitted_object "
			+ "WHERE NOT EXISTS (SELECT 1 FROM users u WHERE u.user_id = permitted_object.user_id)";

	private final Connection connection;
	private final ContextManager context;

	public AccessDao(final Connection connection) {
		this(connection, null);
	}

	public AccessDao(final Connection connection, final ContextManager context) {
		this.connection = connection;
		this.context = context;
	}

	/**
	 * Drops the permissions of users that no longer exist; returns how many were dropped.
	 */
	public int cleanUp() throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(DELETE_ORPHANS)) {
			return ps.executeUpdate();
		}
	}
}
