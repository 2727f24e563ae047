/*
 * Stores an exam's version in test_versions; when the insert meets an existing key, the row's
 * version is overwritten instead.
 */
package com.lorlator.appl.ap.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The version number of an exam.
 */
public final class ExamVersionStore {

	private ExamVersionStore() {
	}

	public static void save(Connection connection, String examCode, int version) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO test_versions (test_id, version) VALUES (?, ?) ON DUPLICATE KEY UPDATE version = ?")) {
			ps.setString(1, examCode);
			ps.setInt(2, version);
			// The version is bound a second time because the third placeholder is the value of the
			// UPDATE branch.
			ps.setInt(3, version);
			ps.executeUpdate();
		}
	}
}
