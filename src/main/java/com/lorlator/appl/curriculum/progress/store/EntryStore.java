/*
 * Reads and writes the progress entries of one user in table progress_entries, over the connection
 * given when built. load runs one query by user id and builds a map of entries by id; save writes
 * every entry of a map in one batch, inserting or overwriting each row. Each SQLException is
 * rethrown as IllegalStateException.
 */
package com.lorlator.appl.curriculum.progress.store;

import com.lorlator.appl.progress.Outcome;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored progress entries of a user (table progress_entries): an entry's id, status and dates,
 * so that they need not be worked out again from the transcript.
 */
public class EntryStore {

	private static final String SELECT = "SELECT entry_id, status, entry_date, last_date, due_date, lock_date "
			+ "FROM progress_entries WHERE user_id = ?";

	/**
	 * On a duplicate key the existing row takes the new status and all four dates, so save both
	 * inserts and updates.
	 */
	private static final String SAVE = "INSERT INTO progress_entries (user_id, entry_id, status, entry_date, last_date, due_date, lock_date) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE status = VALUES(status), entry_date = VALUES(entry_date), "
			+ "last_date = VALUES(last_date), due_date = VALUES(due_date), lock_date = VALUES(lock_date)";

	private final ContextManager context;
	private final Connection connection;

	public EntryStore(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** The user's stored entries, by id. */
	public Map<String, ProgressEntry> load(String userId) {
		Map<String, ProgressEntry> entries = new HashMap<String, ProgressEntry>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null status stays null; any other must be the exact name of an Outcome
					// constant, as save writes it, or valueOf throws.
					String status = rs.getString(2);
					ProgressEntry entry = new ProgressEntry(rs.getString(1), status == null ? null : Outcome.valueOf(status),
							rs.getTimestamp(3));
					entry.setLastDate(rs.getTimestamp(4));
					entry.setDueDate(rs.getTimestamp(5));
					entry.setLockDate(rs.getTimestamp(6));
					// Two rows with the same entry id would leave only the one read last.
					entries.put(entry.getId(), entry);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return entries;
	}

	/** Stores the user's entries in one batch. */
	public void save(String userId, Map<String, ProgressEntry> entries) {
		try (PreparedStatement ps = connection.prepareStatement(SAVE)) {
			for (ProgressEntry entry : entries.values()) {
				ps.setString(1, userId);
				ps.setString(2, entry.getId());
				// The status is stored by its constant name so that load can turn it back with
				// valueOf.
				ps.setString(3, entry.getStatus() == null ? null : entry.getStatus().name());
				ps.setTimestamp(4, entry.getDate());
				ps.setTimestamp(5, entry.getLastDate());
				ps.setTimestamp(6, entry.getDueDate());
				ps.setTimestamp(7, entry.getLockDate());
				ps.addBatch();
			}
			// An empty map sends an empty batch and changes nothing.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
