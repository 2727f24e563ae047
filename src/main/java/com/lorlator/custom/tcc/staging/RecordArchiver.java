package com.lorlator.custom.tcc.staging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Moves the weekly statistics records of past years out of the staging table
 * (tcc_weekly_statistics) into its archive (tcc_weekly_statistics_archive).
 */
public class RecordArchiver {

	private final Connection connection;

	public RecordArchiver(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Archives the records of the years before the given one: they are copied to the archive and
	 * removed from the staging table. Gives the number of records moved.
	 */
	public int archive(int year) throws SQLException {
		try (PreparedStatement copy = connection.prepareStatement(
				"INSERT INTO tcc_weekly_statistics_archive SELECT * FROM tcc_weekly_statistics WHERE stat_year < ?")) {
			copy.setInt(1, year);
			copy.executeUpdate();
		}
		try (PreparedStatement delete = connection.prepareStatement(
				"DELETE FROM tcc_weekly_statistics WHERE stat_year < ?")) {
			delete.setInt(1, year);
			return delete.executeUpdate();
		}
	}
}
