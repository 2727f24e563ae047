package com.lorlator.dao;

import com.lorlator.core.ContextScope;
import com.lorlator.util.sync.task.TaskRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Keeps the record of each task run, one a scope and key (table sync_task_records): a task run again
 * under the same key replaces the record of its earlier run.
 */
public final class TaskRecordDao {

	private static final String UPDATE = "UPDATE sync_task_records SET state = ?, done_units = ?, total_units = ?, "
			+ "message = ?, submit_time = ?, start_time = ? WHERE scope_id = ? AND task_group = ? AND object_id = ?";

	private static final String INSERT = "INSERT INTO sync_task_records (state, done_units, total_units, message, "
			+ "submit_time, start_time, scope_id, task_group, object_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/** Saves the record under the given scope; true once it is written. */
	public boolean save(Connection connection, ContextScope scope, TaskRecord record) throws SQLException {
		// Update comes first and insert only when no row matched, so a rerun under the same scope,
		// group and object id overwrites the earlier record.
		if (write(connection, UPDATE, scope, record) > 0) {
			return true;
		}
		return write(connection, INSERT, scope, record) > 0;
	}

	private static int write(Connection connection, String sql, ContextScope scope, TaskRecord record)
			throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			// Both statements list the same nine columns in the same order, so one binder serves
			// both; in UPDATE the last three are the WHERE key. State is stored by its enum name.
			statement.setString(1, record.getState().name());
			statement.setInt(2, record.getDoneUnits());
			statement.setInt(3, record.getTotalUnits());
			statement.setString(4, record.getMessage());
			statement.setTimestamp(5, record.getSubmitTime());
			statement.setTimestamp(6, record.getStartTime());
			statement.setString(7, scope.getId());
			statement.setString(8, record.getKey().getGroup());
			statement.setString(9, record.getKey().getObjectId());
			return statement.executeUpdate();
		}
	}
}
