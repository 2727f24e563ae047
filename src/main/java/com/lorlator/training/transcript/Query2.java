package com.lorlator.training.transcript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lookups on transcript entries.
 */
public final class Query2 {

	private Query2() {
	}

	/** The session of the entry; null when it has none. */
	public static String findSessionId(Connection connection, String entryId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT session_id FROM transcripts WHERE transcript_id = ?")) {
			ps.setString(1, entryId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. Null comes both for an unknown entry and for an
				// entry without a session.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
