/*
 * Writes and reads question_owners rows over the connection given at construction, with a private
 * helper that binds string parameters in order. save writes a row as not deleted, delete only
 * flags it so that load skips it, and purge removes it. Every SQLException becomes an
 * IllegalStateException.
 */
package com.lorlator.dao.binders;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who owns, created and approved each question (table question_owners). A deleted question's row is
 * kept, marked deleted, until it is purged.
 */
public class QuestionDetailDao {

	private final Connection connection;

	public QuestionDetailDao(Connection connection) {
		this.connection = connection;
	}

	public void save(QuestionDetail detail) {
		// REPLACE drops any row with the same unique key and inserts anew, so saving a flagged
		// question clears its deleted flag.
		update("REPLACE INTO question_owners (id, question_id, owner_id, creator_id, approver_id, deleted) VALUES (?, ?, ?, ?, ?, FALSE)",
				detail.getId(), detail.getQuestionId(), detail.getOwnerId(), detail.getCreatorId(), detail.getApproverId());
	}

	/** The details of the questions of the given ids, by id. */
	public Map<String, QuestionDetail> load(List<String> ids) {
		Map<String, QuestionDetail> details = new HashMap<>();
		// Returning early avoids an empty IN list, which is not valid SQL.
		if (ids.isEmpty()) {
			return details;
		}
		// One placeholder per id: three ids give "IN (?, ?, ?)", bound 1 to 3 in list order.
		try (PreparedStatement ps = connection.prepareStatement("SELECT id, question_id, owner_id, creator_id, approver_id FROM question_owners"
				+ " WHERE deleted = FALSE AND id IN (" + String.join(", ", Collections.nCopies(ids.size(), "?")) + ")")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The map is keyed by the row id, so ids that are asked for twice, or not
					// found, do not add entries.
					details.put(rs.getString(1), new QuestionDetail(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return details;
	}

	public void delete(String id) {
		update("UPDATE question_owners SET deleted = TRUE WHERE id = ?", id);
	}

	public void purge(String id) {
		update("DELETE FROM question_owners WHERE id = ?", id);
	}

	private void update(String sql, String... values) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
