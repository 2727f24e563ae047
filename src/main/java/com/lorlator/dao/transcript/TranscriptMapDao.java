/*
 * Reads one user's non-archived transcripts in a single query and returns them wrapped in a
 * Summary, whose map goes from course id to transcript id.
 */
package com.lorlator.dao.transcript;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** Reads a learner's transcripts as a map from course id to transcript id. */
public class TranscriptMapDao {

	private final ContextManager context;
	private final Connection connection;

	public TranscriptMapDao(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** The learner's transcripts, one a course. */
	public static class Summary {
		private final Map<String, String> entries;

		public Summary(Map<String, String> entries) {
			this.entries = entries;
		}

		public Map<String, String> getEntries() {
			return entries;
		}
	}

	public Summary loadSummary(String userId) {
		Map<String, String> entries = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, transcript_id FROM transcripts WHERE user_id = ? AND archived = FALSE")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A course with several non-archived transcripts keeps only the last row read,
					// and the query has no ORDER BY, so the database decides which transcript id
					// remains.
					entries.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			// A failed query leaves as an unchecked IllegalStateException that keeps the
			// SQLException as its cause.
			throw new IllegalStateException(e);
		}
		return new Summary(entries);
	}
}
