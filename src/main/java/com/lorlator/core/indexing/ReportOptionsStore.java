package com.lorlator.core.indexing;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The report options kept for scheduled reports (report_schedule_option), by schedule.
 */
public final class ReportOptionsStore {

	private ReportOptionsStore() {
	}

	/** Removes the options of the given schedules; the number of options removed. */
	public static int delete(Connection connection, String[] scheduleIds) {
		int count = 0;
		// One statement is reused for every id. An empty array removes nothing and returns 0.
		try (PreparedStatement stmt = connection.prepareStatement("DELETE FROM report_schedule_option WHERE schedule_id = ?")) {
			for (String id : scheduleIds) {
				stmt.setString(1, id);
				count += stmt.executeUpdate();
			}
		} catch (SQLException e) {
			// A failure part way leaves the earlier deletes to the connection's commit mode.
			throw new RuntimeException(e);
		}
		return count;
	}
}
