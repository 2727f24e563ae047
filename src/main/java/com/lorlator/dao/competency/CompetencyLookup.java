/*
 * Loads the competencies several job profiles require in one query and groups them by profile as
 * ReminderSegment pairs of competency id and default level.
 */
package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.ReminderSegment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The competencies job profiles require (tables job_profile_competencies and competencies): each as
 * the competency and the level it is required at.
 */
public final class CompetencyLookup {

	private CompetencyLookup() {
	}

	/** The competencies of each of the given job profiles, by profile id. */
	public static Map<String, List<ReminderSegment>> findByKeys(Connection connection, List<String> profileIds) {
		Map<String, List<ReminderSegment>> byProfile = new HashMap<>();
		// The LinkedHashSet drops repeated profile ids but keeps their order, so each id binds one
		// placeholder; for example, [a, b, a] becomes [a, b] and two marks.
		List<String> ids = new ArrayList<>(new LinkedHashSet<>(profileIds));
		// An empty list returns an empty map without querying, since an empty IN () list is not
		// valid SQL.
		if (ids.isEmpty()) {
			return byProfile;
		}
		String marks = String.join(", ", Collections.nCopies(ids.size(), "?"));
		try (PreparedStatement ps = connection.prepareStatement("SELECT c.profile_id, c.competency_id, k.default_level"
				+ " FROM job_profile_competencies c LEFT JOIN competencies k ON k.competency_id = c.competency_id"
				+ " WHERE c.profile_id IN (" + marks + ") ORDER BY c.profile_id, c.competency_id")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The LEFT JOIN keeps competencies that have no competencies row, and their
					// null level becomes an empty string.
					String level = rs.getString(3);
					byProfile.computeIfAbsent(rs.getString(1), id -> new ArrayList<>())
							.add(new ReminderSegment(rs.getString(2), level == null ? "" : level));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The competencies of the job profiles can't be read", e);
		}
		// Profiles with no competency rows are missing from the map rather than mapped to empty
		// lists.
		return byProfile;
	}
}
