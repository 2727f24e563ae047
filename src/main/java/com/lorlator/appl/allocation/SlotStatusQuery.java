package com.lorlator.appl.allocation;

import com.google.common.collect.Iterables;
import com.lorlator.tx.instructor.EnrollmentKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads the seat state of sessions (table course_sessions) for a SlotAllocator, by session id
 * (the section key of an enrollment key).
 */
public class SlotStatusQuery {

	/**
	 * Caps the IN list at 500 placeholders per statement; for example, 1200 ids run as three
	 * queries of 500, 500 and 200.
	 */
	private static final int BATCH = 500;

	private final Connection connection;

	public SlotStatusQuery(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The seat states of the sessions of the keys, by session id; a session not found has no entry.
	 * The allocator passes whether it was activated; the states are read from the table each
	 * time, so they are current either way.
	 */
	public Map<String, SlotStatus> queryStatuses(Collection<EnrollmentKey> keys, boolean activated) {
		final Map<String, SlotStatus> statuses = new HashMap<String, SlotStatus>();
		// The set drops repeated session ids, so each is bound only once, in first-seen order.
		// With no keys, no query runs and the map is empty.
		final Collection<String> ids = new LinkedHashSet<String>();
		for (EnrollmentKey key : keys) {
			ids.add(key.getSectionKey());
		}
		for (List<String> batch : Iterables.partition(ids, BATCH)) {
			final StringBuilder sql = new StringBuilder("SELECT session_id, seat_control, allocation_mode, seats_limit, seats_locked,"
					+ " registered_users, seats_spare FROM course_sessions WHERE session_id IN (");
			for (int i = 0; i < batch.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(')');
			try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
				for (int i = 0; i < batch.size(); i++) {
					ps.setString(i + 1, batch.get(i));
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						final String mode = rs.getString(3);
						// A null mode is read as FIXED; a name that is not an AllocationMode makes
						// valueOf throw IllegalArgumentException.
						statuses.put(rs.getString(1), new SlotStatus(rs.getBoolean(2),
								mode == null ? AllocationMode.FIXED : AllocationMode.valueOf(mode), rs.getInt(4), rs.getBoolean(5),
								rs.getInt(6), rs.getInt(7)));
					}
				}
			} catch (SQLException e) {
				// Unchecked, so callers need no throws clause; the statuses already read in
				// earlier batches are lost with it.
				throw new IllegalStateException("Reading the seat state of sessions failed", e);
			}
		}
		return statuses;
	}
}
