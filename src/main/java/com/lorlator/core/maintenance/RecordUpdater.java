package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * Changes the competencies users hold (table competency_grants) as their completions decide. In
 * batch mode the changes of a call go to the database in one batch.
 */
public class RecordUpdater {

	private static final String REVOKE_SQL = "UPDATE competency_grants SET revoked = TRUE WHERE competency_id = ? AND user_id = ? AND revoked = FALSE";

	private final Connection connection;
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
		if (!holding.isEmpty()) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement(REVOKE_SQL)) {
			for (String userId : userIds) {
				ps.setString(1, record.recordId);
				ps.setString(2, userId);
				if (batchMode) {
					ps.addBatch();
				} else {
					ps.executeUpdate();
				}
			}
			if (batchMode) {
				ps.executeBatch();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
