/*
 * Lists the course ids stored for a competency in competency_sources, sorted by course id, opening
 * and closing its own statement and result set on the caller's connection.
 */
package com.lorlator.dao.competency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the courses a competency is reached through (table competency_sources).
 */
public final class RecordIdDao {

	private RecordIdDao() {
	}

	public static List<String> findIds(Connection connection, String competencyId) {
		List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM competency_sources WHERE competency_id = ? ORDER BY course_id")) {
			ps.setString(1, competencyId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// A SQL failure surfaces unchecked, wrapping the SQLException; an unknown competency
			// gives an empty list rather than an error.
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
