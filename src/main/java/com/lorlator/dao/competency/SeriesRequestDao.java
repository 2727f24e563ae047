package com.lorlator.dao.competency;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The series requests assigned to learners (series_request_assignments) and when a learner's
 * request was last brought up to date, and by whom (series_request_updates).
 */
public class SeriesRequestDao {
	private final Connection connection;

	public SeriesRequestDao(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/** The ids of the series requests assigned to any of the given learners (or their linked ids). */
	public static List<String> loadRowsByIds(Connection connection, List<String> ids) {
		final List<String> requestIds = new ArrayList<String>();
		// An empty list returns at once, since an IN clause with no placeholders is not valid SQL.
		if (ids.isEmpty()) {
			return requestIds;
		}
		// One placeholder per id, e.g. three ids give IN (?,?,?). DISTINCT drops a request that is
		// assigned to several of the given ids.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT request_id FROM series_request_assignments WHERE assignee_id IN ("
				+ String.join(",", Collections.nCopies(ids.size(), "?")) + ")")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					requestIds.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Assigned series requests can't be read", e);
		}
		return requestIds;
	}

	/** Notes the request of each given learner as brought up to date now by the operator. */
	public void markAllUpdated(Collection<String> userIds, String requestId, String operatorId, String operatorName) {
		// One time for the whole call, so every learner marked together gets the same updated_at.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		// For each learner the delete runs before the insert. This leaves exactly one row for the
		// learner and request, whatever was there before. If a learner fails part way, the
		// learners before it stay marked unless the caller's transaction rolls back.
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM series_request_updates WHERE user_id = ? AND request_id = ?");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO series_request_updates (user_id, request_id, updated_by, updated_by_name, updated_at) VALUES (?, ?, ?, ?, ?)")) {
			for (String userId : userIds) {
				delete.setString(1, userId);
				delete.setString(2, requestId);
				delete.executeUpdate();
				insert.setString(1, userId);
				insert.setString(2, requestId);
				insert.setString(3, operatorId);
				insert.setString(4, operatorName);
				insert.setTimestamp(5, now);
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Series request " + requestId + " can't be marked updated", e);
		}
	}
}
