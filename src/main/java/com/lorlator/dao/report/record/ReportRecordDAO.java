/*
 * Looks up the delivery row of one report by its id, over a connection the caller supplies, and
 * turns it into a definition of its id and location.
 */
package com.lorlator.dao.report.record;

import com.lorlator.appl.report.builder.ReportDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The delivery definitions of reports (report_delivery).
 */
public class ReportRecordDAO {

	private final Connection connection;

	public ReportRecordDAO(Connection connection) {
		this.connection = connection;
	}

	/** The definition of the report; null where it has none. */
	public ReportDefinition findById(String reportId) {
		try (PreparedStatement stmt = connection.prepareStatement("SELECT report_id, location FROM report_delivery WHERE report_id = ?")) {
			stmt.setString(1, reportId);
			try (ResultSet rs = stmt.executeQuery()) {
				// Only the first matching row is read, and a missing row gives null.
				return rs.next() ? new ReportDefinition(rs.getString(1), rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			// A database failure is rethrown unchecked, with the SQLException as its cause.
			throw new RuntimeException(e);
		}
	}
}
