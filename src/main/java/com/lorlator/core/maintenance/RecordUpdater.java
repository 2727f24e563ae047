package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Changes the competencies users hold (table competency_grants) as their completions decide. In
 * batch mode the changes of a call go to the database in one batch.
 */
public class RecordUpdater {

	/**
	 * Only grants not yet revoked are touched, so a second revocation of the same grant changes no
	 * row.
	 */
	private static final String REVOKE_SQL = "UPDATE competency_grants SET revoked = TRUE WHERE competency_id = ? AND user_id = ? AND revoked = FALSE";

	private final Connection connection;
	/**
	 * False until withBatchMode sets it, so each user's change then runs as its own update.
	 */
	private boolean batchMode;

	public RecordUpdater(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	public RecordUpdater withBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
		return this;
	}

	/**
	 * Revokes the competency from the users where no completion grants it any more (the holding
	 * ones are given); the course is the one whose change led here.
	 */
	public void revoke(EnrollmentService service, EnrollmentRecord record, Map<String, EntryValue> holding, Set<String> userIds,
			String courseId) {
		// Any completion that still holds keeps the grant for every given user, so nothing is
		// revoked.
		if (!holding.isEmpty()) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement(REVOKE_SQL)) {
			for (String userId : userIds) {
				// The competency is given by record.recordId.
				ps.setString(1, record.recordId);
				ps.setString(2, userId);
				if (batchMode) {
					ps.addBatch();
				} else {
					ps.executeUpdate();
				}
			}
			// In batch mode nothing reaches the database until this one batch runs, after all
			// users were added.
			if (batchMode) {
				ps.executeBatch();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final String EXPIRY_SQL = "UPDATE competency_grants SET expiry_date = ? WHERE competency_id = ? AND user_id = ? AND revoked = FALSE";

	/**
	 * Brings the user's grant of the competency in step with the completions that hold: it expires
	 * with the last of them (never, where one never expires); where none holds it is revoked.
	 */
	public void update(EnrollmentService service, EnrollmentRecord record, Map<String, EntryValue> holding, String userId) {
		// Where nothing holds, the user's grant goes; the empty map gets past revoke's own check.
		if (holding == null || holding.isEmpty()) {
			revoke(service, record, Collections.emptyMap(), Collections.singleton(userId), null);
			return;
		}
		// The latest expiry wins: completions expiring at 100 and 200 give 200.
		Timestamp expiry = null;
		for (EntryValue value : holding.values()) {
			// A completion that never expires makes the grant never expire, whatever the others
			// say.
			if (value.expiryDate == null) {
				expiry = null;
				break;
			}
			if (expiry == null || value.expiryDate.after(expiry)) {
				expiry = value.expiryDate;
			}
		}
		try (PreparedStatement ps = connection.prepareStatement(EXPIRY_SQL)) {
			// Null where some completion never expires.
			ps.setTimestamp(1, expiry);
			ps.setString(2, record.recordId);
			ps.setString(3, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As update, counting only the completions of the given courses (all, where none are given). */
	public void updateSelected(EnrollmentService service, EnrollmentRecord record, Map<String, EntryValue> holding, Set<String> courseIds,
			String userId) {
		// Only null selects all courses; an empty set selects none, and the grant is then revoked.
		Map<String, EntryValue> selected = new HashMap<>();
		if (holding != null) {
			for (Map.Entry<String, EntryValue> entry : holding.entrySet()) {
				if (courseIds == null || courseIds.contains(entry.getKey())) {
					selected.put(entry.getKey(), entry.getValue());
				}
			}
		}
		update(service, record, selected, userId);
	}
}
