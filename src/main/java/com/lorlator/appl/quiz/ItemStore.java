package com.lorlator.appl.quiz;

import com.lorlator.tx.test.manage.ParticipantRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the question pools (the items exams draw their questions from); a pool whose status is
 * blank is active.
 */
public class ItemStore {

	public static final ItemStore SHARED = new ItemStore();

	/**
	 * At most one row per pool id is expected, which is why findById is described as giving one
	 * record or none.
	 */
	private static final String FIND_BY_ID = "SELECT title, status FROM question_pools WHERE pool_id = ?";

	/** The pool of that id: one record, or none where there is no such pool. */
	public List<ItemRecord> findById(final Connection connection, final String id) {
		final List<ItemRecord> records = new ArrayList<ItemRecord>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_BY_ID)) {
			// The id must parse as an int; otherwise NumberFormatException is thrown before any
			// query runs.
			ps.setInt(1, Integer.parseInt(id));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Only an empty status means active. A NULL status or whitespace reads as
					// inactive.
					records.add(new ItemRecord(rs.getString(1), "".equals(rs.getString(2))));
				}
			}
		} catch (SQLException e) {
			// This method wraps SQLException as unchecked, while the static methods below pass it
			// through.
			throw new IllegalStateException(e);
		}
		return records;
	}

	/** How many items the policy entry of that code has assigned. */
	public static int countAssignments(final Connection connection, final String entryCode) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM question_pool_policy_items WHERE entry_code = ?")) {
			ps.setString(1, entryCode);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always returns exactly one row, so the result of next() is not checked.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** The policy-assigned items of those ids that are still there: title, code of their entry, and id. */
	public static List<ParticipantRow> loadItemIds(final Connection connection, final Iterable<Integer> ids) throws SQLException {
		final List<ParticipantRow> rows = new ArrayList<ParticipantRow>();
		// One statement is reused for every id. Ids with no row are skipped, and a null id fails
		// on unboxing at setInt.
		try (PreparedStatement ps = connection.prepareStatement("SELECT title, entry_code, item_id FROM question_pool_policy_items WHERE item_id = ?")) {
			for (Integer id : ids) {
				ps.setInt(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						// item_id is passed for both trailing arguments.
						rows.add(new ParticipantRow(rs.getString(1), rs.getString(2), null, rs.getInt(3), rs.getInt(3)));
					}
				}
			}
		}
		return rows;
	}

	/** Removes the policy-assigned items. */
	public static void deleteItems(final Connection connection, final List<ParticipantRow> items) throws SQLException {
		// All deletes go into one batch. An empty list runs an empty batch. Commit or rollback is
		// left to the caller's connection.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM question_pool_policy_items WHERE item_id = ?")) {
			for (ParticipantRow item : items) {
				ps.setInt(1, item.getStartId());
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
}
