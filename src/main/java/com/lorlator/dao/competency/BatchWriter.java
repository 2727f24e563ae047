/*
 * Keeps the assigned completions of learners' series requests in step with the
 * series_section_assignments table. loadGroups reads them at once, grouped by learner. remove and
 * save only queue changes in this object's two lists, and save also puts its entries into the
 * caller's in-memory groups right away. Nothing reaches the table until flush, which runs the
 * queued deletes, then the queued inserts, then empties both queues.
 */
package com.lorlator.dao.competency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the completions assigned to learners' series requests (series_section_assignments), and
 * gathers the ones to add and remove, written together on flush.
 */
public class BatchWriter {
	private final Connection connection;
	private final List<CompetencyEntry> saved = new ArrayList<CompetencyEntry>();
	private final List<String[]> removed = new ArrayList<String[]>();

	public BatchWriter(Connection connection) {
		this.connection = connection;
	}

	/** The assigned completions of the given requests by learner; all learners when userIds is null. */
	public Map<String, CompetencyGroup> loadGroups(Collection<String> requestIds, Collection<String> userIds) {
		final Map<String, CompetencyGroup> groups = new HashMap<String, CompetencyGroup>();
		// An empty request list or user list returns no groups before any SQL is built, since an
		// IN clause with no placeholders would not be valid SQL. A null userIds means no user
		// filter.
		if (requestIds.isEmpty() || userIds != null && userIds.isEmpty()) {
			return groups;
		}
		final StringBuilder sql = new StringBuilder("SELECT user_id, request_id, course_id, section_key, assigned_date, expiry_date FROM series_section_assignments WHERE request_id IN (")
				.append(String.join(",", java.util.Collections.nCopies(requestIds.size(), "?"))).append(')');
		if (userIds != null) {
			sql.append(" AND user_id IN (").append(String.join(",", java.util.Collections.nCopies(userIds.size(), "?"))).append(')');
		}
		sql.append(" ORDER BY assigned_date");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			// Placeholders are bound in the order their clauses were appended. With two request
			// ids and three user ids the SQL gets IN (?,?) and IN (?,?,?), and i runs 1–2 for the
			// requests, then 3–5 for the users.
			int i = 1;
			for (String id : requestIds) {
				ps.setString(i++, id);
			}
			if (userIds != null) {
				for (String id : userIds) {
					ps.setString(i++, id);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final CompetencyEntry entry = new CompetencyEntry(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getTimestamp(5), rs.getTimestamp(6));
					// Rows come oldest assigned_date first, so each learner's group receives its
					// entries in that order.
					groups.computeIfAbsent(entry.getUserId(), id -> new CompetencyGroup()).add(entry);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Assigned completions can't be read", e);
		}
		return groups;
	}

	/** Removes, on flush, the completions of the course assigned to the learner's request. */
	public void remove(String userId, String requestId, String courseId) {
		// Only the key is queued, and the in-memory groups are left unchanged. The delete matches
		// every section row of that course for the learner's request.
		removed.add(new String[] { userId, requestId, courseId });
	}

	/** Adds, on flush, the given completions, and puts them at once into the learners' groups. */
	public void save(Map<String, CompetencyGroup> groups, List<CompetencyEntry> entries) {
		for (CompetencyEntry entry : entries) {
			saved.add(entry);
			if (groups != null) {
				groups.computeIfAbsent(entry.getUserId(), id -> new CompetencyGroup()).add(entry);
			}
		}
	}

	public void flush() {
		try {
			// Deletes run before inserts, so a completion both removed and saved in the same batch
			// is present in the table after flush.
			try (PreparedStatement ps = connection.prepareStatement("DELETE FROM series_section_assignments WHERE user_id = ? AND request_id = ? AND course_id = ?")) {
				for (String[] key : removed) {
					ps.setString(1, key[0]);
					ps.setString(2, key[1]);
					ps.setString(3, key[2]);
					ps.executeUpdate();
				}
			}
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO series_section_assignments (user_id, request_id, course_id, section_key, assigned_date, expiry_date) VALUES (?, ?, ?, ?, ?, ?)")) {
				for (CompetencyEntry entry : saved) {
					ps.setString(1, entry.getUserId());
					ps.setString(2, entry.getRequestId());
					ps.setString(3, entry.getCourseId());
					ps.setString(4, entry.getSectionKey());
					ps.setTimestamp(5, entry.getAssignedDate());
					ps.setTimestamp(6, entry.getExpiryDate());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Assigned completions can't be written", e);
		}
		// The queues are emptied only after both statements succeed. When either one throws,
		// everything queued stays for the next flush.
		removed.clear();
		saved.clear();
	}
}
