package com.lorlator.tx.dashboard;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The reports placed on users' dashboards (dashboard_report): those of one user, or of every user
 * where no user is given.
 */
public class DashboardSupport {

	private final Connection connection;
	/**
	 * Null stands for every user.
	 */
	private final String userId;

	public DashboardSupport(Connection connection, String userId) {
		this.connection = connection;
		this.userId = userId;
	}

	/** Whether a dashboard shows the report. */
	public boolean hasReport(String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement(
				"SELECT COUNT(*) FROM dashboard_report WHERE report_id = ? AND (? IS NULL OR user_id = ?)")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			stmt.setString(2, userId);
			stmt.setString(3, userId);
			try (ResultSet rs = stmt.executeQuery()) {
				// COUNT(*) always yields one row, so any count above 0 means the report is shown.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Takes the report off the dashboards. */
	public void removeReport(String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement(
				"DELETE FROM dashboard_report WHERE report_id = ? AND (? IS NULL OR user_id = ?)")) { //$NON-NLS-1$
			stmt.setString(1, reportId);
			stmt.setString(2, userId);
			stmt.setString(3, userId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
