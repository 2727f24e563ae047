package com.lorlator.appl.assessment.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The step sequence of an assessment (table assessment_steps): a number for each step, in step order (-1: none);
 * a new assessment's sequence holds its first step.
 */
public final class SequencingControl {

	private SequencingControl() {
	}

	/** Starts the sequence of a new assessment at the given step. */
	public static void create(Connection connection, String assessmentId, int step) throws SQLException {
		// The first step always gets step_no 1, matching the numbering that update writes.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO assessment_steps (test_id, step_no, value) VALUES (?, 1, ?)")) {
			ps.setString(1, assessmentId);
			ps.setInt(2, step);
			ps.executeUpdate();
		}
	}

	/** The sequence of the assessment; empty where it has none. */
	public static int[] load(Connection connection, String assessmentId) throws SQLException {
		List<Integer> values = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT value FROM assessment_steps WHERE test_id = ? ORDER BY step_no")) {
			ps.setString(1, assessmentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getInt(1));
				}
			}
		}
		// Empty array where the assessment has no rows; values come back in step_no order.
		return values.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Replaces the sequence of the assessment. */
	public static void update(Connection connection, String assessmentId, int[] values) {
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM assessment_steps WHERE test_id = ?");
				PreparedStatement insert = connection.prepareStatement("INSERT INTO assessment_steps (test_id, step_no, value) VALUES (?, ?, ?)")) {
			delete.setString(1, assessmentId);
			// The delete runs before the inserts so the new step_no values 1..n meet no old rows;
			// an empty array leaves the sequence empty.
			delete.executeUpdate();
			for (int i = 0; i < values.length; i++) {
				insert.setString(1, assessmentId);
				// Steps are numbered from 1, e.g. {5, -1, 8} becomes step_no 1, 2, 3.
				insert.setInt(2, i + 1);
				insert.setInt(3, values[i]);
				insert.addBatch();
			}
			insert.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
