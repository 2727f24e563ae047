/*
 * Replaces the role rows of an exam in test_roles. All old rows are deleted, then each allowed id
 * is added with excluded false and each excluded id with excluded true.
 */
package com.lorlator.appl.ap.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The roles an exam is offered to and the roles kept from it.
 */
public final class ExamRoleStore {

	private ExamRoleStore() {
	}

	public static void save(Connection connection, String examCode, String[] allowedIds, String[] excludedIds)
			throws SQLException {
		// The delete and the inserts use the caller's connection, so they share its transaction
		// and commit mode.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM test_roles WHERE test_id = ?")) {
			ps.setString(1, examCode);
			ps.executeUpdate();
		}
		insert(connection, examCode, allowedIds, false);
		insert(connection, examCode, excludedIds, true);
	}

	private static void insert(Connection connection, String examCode, String[] roleIds, boolean excluded)
			throws SQLException {
		// A null array adds nothing, so save with both arrays null just clears the exam's roles.
		if (roleIds == null) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO test_roles (test_id, role_id, excluded) VALUES (?, ?, ?)")) {
			for (String roleId : roleIds) {
				ps.setString(1, examCode);
				ps.setString(2, roleId);
				ps.setBoolean(3, excluded);
				ps.executeUpdate();
			}
		}
	}
}
