package com.lorlator.appl.assessment.pool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The test pools: each made for one DI number, numbered in sequence, and the slots (target
 * indexes) a test pool is linked into.
 */
public final class SequencingControl {

	private SequencingControl() {
	}

	/** Whether a test pool was made for the DI number. */
	public static boolean hasPool(final Connection conn, final String diNumber) {
		try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM test_pool WHERE di_number = ?")) {
			ps.setString(1, diNumber);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The number the next test pool takes. */
	public static int nextPoolId(final Connection conn) {
		// MAX plus one, with 0 when the table is empty, so the first pool is 1. Pools 1, 2 and 5
		// give 6. The number is not reserved until addMapping inserts it.
		try (PreparedStatement ps = conn.prepareStatement("SELECT COALESCE(MAX(pool_id), 0) + 1 FROM test_pool");
				ResultSet rs = ps.executeQuery()) {
			// An aggregate query always yields one row, so next() needs no check.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Records the test pool poolId as made for the DI number. */
	public static void addMapping(final Connection conn, final int poolId, final String diNumber) {
		update(conn, "INSERT INTO test_pool (pool_id, di_number) VALUES (?, ?)", Integer.toString(poolId), diNumber);
	}

	/** Links the test pool of the TP number into the slot targetIndex. */
	public static void linkPool(final Connection conn, final String tpNumber, final int targetIndex) {
		// REPLACE deletes any row clashing on a unique key before inserting the new one.
		update(conn, "REPLACE INTO test_pool_slot (slot, tp_number) VALUES (?, ?)", Integer.toString(targetIndex), tpNumber);
	}

	/** Empties the slot targetIndex. */
	public static void clearPool(final Connection conn, final int targetIndex) {
		// Clearing an empty slot is not an error.
		update(conn, "DELETE FROM test_pool_slot WHERE slot = ?", Integer.toString(targetIndex));
	}

	/**
	 * Every value is bound as a string, numbers included, and the database converts them.
	 */
	private static void update(final Connection conn, final String sql, final String... values) {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
