package com.lorlator.appl.module;

import com.lorlator.appl.allocation.CountAndRatio;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a user's transcript records add up to for each learning path they count toward (their
 * master code): the credits of the completed ones, and how many there are with the share completed.
 */
public final class CreditSummary {

	/**
	 * Records without a master code are left out in SQL, so every row carries a non-null code.
	 */
	private static final String FIND_RECORDS =
		"SELECT master_code, status, credits FROM transcripts WHERE user_id = ? AND master_code IS NOT NULL";

	private CreditSummary() {
	}

	/** The credits of the user's completed records, by the code of the learning path they count toward. */
	public static Map<String, Float> loadScores(ContextManager context, Connection connection, String userId) {
		Map<String, Float> scores = new HashMap<String, Float>();
		for (Object[] row : records(connection, userId)) {
			// row[1] is the completion flag built in records().
			if ((Boolean) row[1]) {
				Float sum = scores.get(row[0]);
				// Only completed records add credits: completed records of 3 and 2 under one code
				// give 5.0. A code with no completed record is absent from the map.
				scores.put((String) row[0], Float.valueOf((sum == null ? 0f : sum.floatValue()) + (Integer) row[2]));
			}
		}
		return scores;
	}

	/** How many records count toward each learning path, and the share of them completed. */
	public static Map<String, CountAndRatio> loadCredits(ContextManager context, Connection connection, String userId) {
		Map<String, int[]> counts = new HashMap<String, int[]>();
		for (Object[] row : records(connection, userId)) {
			int[] count = counts.get(row[0]);
			if (count == null) {
				count = new int[2];
				counts.put((String) row[0], count);
			}
			// count[0] counts all records of the code, and count[1] only the completed ones.
			count[0]++;
			if ((Boolean) row[1]) {
				count[1]++;
			}
		}
		Map<String, CountAndRatio> credits = new HashMap<String, CountAndRatio>();
		for (Map.Entry<String, int[]> e : counts.entrySet()) {
			// count[0] is at least 1 for every key, so there is no division by zero; 1 completed
			// of 4 gives 0.25.
			credits.put(e.getKey(), new CountAndRatio(e.getValue()[0], (float) e.getValue()[1] / e.getValue()[0]));
		}
		return credits;
	}

	/** Master code, whether completed, credits of each of the user's records that counts toward a path. */
	private static List<Object[]> records(Connection connection, String userId) {
		List<CourseStatus> completed = Arrays.asList(CourseStatus.completedValues());
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement ps = connection.prepareStatement(FIND_RECORDS)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int status = rs.getInt(2);
					// A NULL status counts as not completed; wasNull must be read right after
					// getInt(2), before any other column is read.
					boolean done = !rs.wasNull() && completed.contains(CourseStatus.fromCode(status));
					// A NULL credits value reads as 0 through getInt.
					rows.add(new Object[] {rs.getString(1), Boolean.valueOf(done), Integer.valueOf(rs.getInt(3))});
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
