package com.lorlator.custom.tcc.staging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the results of a weekly statistics run into the staging table of results
 * (tcc_staging_results): for a record's title, the two values found for it and whether a match
 * was found.
 */
public class ResultRecorder {

	private final Connection connection;

	public ResultRecorder(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Writes one result of the record with the given title.
	 */
	public void record(String title, String firstValue, String secondValue, boolean matched) throws SQLException {
		// Each call prepares, runs and closes its own statement, one round trip per result.
		// matched is bound with setBoolean, so the column must accept a boolean.
		try (PreparedStatement insert = connection.prepareStatement(
				"INSERT INTO tcc_staging_results (title, first_value, second_value, matched) VALUES (?, ?, ?, ?)")) {
			insert.setString(1, title);
			insert.setString(2, firstValue);
			insert.setString(3, secondValue);
			insert.setBoolean(4, matched);
			insert.executeUpdate();
		}
	}
}
