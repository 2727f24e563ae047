/*
 * Stores, removes and reads task log entries, preparing one statement per call on the connection
 * it is given. Inserts and deletes each go to the database as a single JDBC batch, and reads come
 * back ordered by position. Failures reach the caller as SQLException.
 */
package com.lorlator.dao.tasklog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Writes and reads the entries of the tasks' logs (table task_log).
 */
public class TaskLogWriter {

	private final Connection connection;

	public TaskLogWriter(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Each record's four fields are bound and added as one batch entry, and nothing is sent until
	 * executeBatch.
	 */
	public void insert(List<TaskLogRecord> records) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO task_log (server_id, task_id, position, text) VALUES (?, ?, ?, ?)")) {
			for (TaskLogRecord record : records) {
				ps.setString(1, record.getServerId());
				ps.setString(2, record.getTaskId());
				ps.setInt(3, record.getPosition());
				ps.setString(4, record.getText());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/** Removes the entries of the task at the given positions. */
	public void delete(String taskId, Collection<Integer> positions) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM task_log WHERE task_id = ? AND position = ?")) {
			// Each position adds one batch entry paired with the task id. A position that has no
			// entry removes nothing, and a null position fails when it is unboxed for setInt.
			for (Integer position : positions) {
				ps.setString(1, taskId);
				ps.setInt(2, position);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/** The entries of the task, in the order of their positions. */
	public List<TaskLogRecord> loadRecords(String taskId) throws SQLException {
		List<TaskLogRecord> records = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT server_id, task_id, position, text FROM task_log WHERE task_id = ? ORDER BY position")) {
			ps.setString(1, taskId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					TaskLogRecord record = new TaskLogRecord();
					record.setServerId(rs.getString(1));
					record.setTaskId(rs.getString(2));
					record.setPosition(rs.getInt(3));
					record.setText(rs.getString(4));
					records.add(record);
				}
			}
		}
		// A task with no entries gives an empty list, not null.
		return records;
	}
}
