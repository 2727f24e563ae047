package com.lorlator.dao.appl.enrollment.score;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Carries the scores recorded under a folder over to the test pool (TP number) the folder is
 * assigned anew.
 */
public final class ScoreUpdater {

	private final Connection conn;

	public ScoreUpdater(final Connection conn) {
		this.conn = conn;
	}

	public void update(final String folderId, final String tpNumber) {
		// Every score of the folder takes the new TP number. A folder with no scores changes
		// nothing and raises no error.
		try (PreparedStatement ps = conn.prepareStatement("UPDATE test_score SET tp_number = ? WHERE folder_id = ?")) {
			ps.setString(1, tpNumber);
			ps.setString(2, folderId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
