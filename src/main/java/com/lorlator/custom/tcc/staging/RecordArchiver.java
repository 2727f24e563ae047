package com.lorlator.custom.tcc.staging;

import com.lorlator.custom.tcc.usage.Record;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Keeps the weekly statistics records: stores the records a week's run finds (tcc_weekly_statistics),
 * moves the records of past years out of that table into its archive (tcc_weekly_statistics_archive),
 * and empties the staging tables a weekly run starts from.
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
		// The copy runs before the delete, with the same year bound, so a record is removed only
		// after the copy statement has run. SELECT * requires the archive to have the table's
		// columns in the same order.
		try (PreparedStatement copy = connection.prepareStatement(
				"INSERT INTO tcc_weekly_statistics_archive SELECT * FROM tcc_weekly_statistics WHERE stat_year < ?")) {
			copy.setInt(1, year);
			copy.executeUpdate();
		}
		try (PreparedStatement delete = connection.prepareStatement(
				"DELETE FROM tcc_weekly_statistics WHERE stat_year < ?")) {
			delete.setInt(1, year);
			// The count returned is that of the delete. Whether the copy and the delete commit
			// together depends on the auto-commit setting of the connection, which the caller
			// owns.
			return delete.executeUpdate();
		}
	}

	/**
	 * Stores a record found by the weekly run, under its stage, week and year.
	 */
	public void archive(Record record) throws SQLException {
		try (PreparedStatement insert = connection.prepareStatement(
				"INSERT INTO tcc_weekly_statistics (stat_week, stat_year, usage_stage, url, title, isbn) VALUES (?, ?, ?, ?, ?, ?)")) {
			// The values are bound in the order of the column list: week, year, stage, url, title,
			// isbn.
			insert.setInt(1, record.getWeekNo());
			insert.setInt(2, record.getYear());
			insert.setInt(3, record.getUsageStage());
			insert.setString(4, record.getUrl());
			insert.setString(5, record.getTitle());
			insert.setString(6, record.getIsbn());
			insert.executeUpdate();
		}
	}

	/** Empties the staging table of records. */
	public void resetRecords() throws SQLException {
		clear("DELETE FROM tcc_staging_records");
	}

	/** Empties the staging table of results (see {@link ResultRecorder}). */
	public void resetResults() throws SQLException {
		clear("DELETE FROM tcc_staging_results");
	}

	/** Empties the staging table of matches. */
	public void resetMatches() throws SQLException {
		clear("DELETE FROM tcc_staging_matches");
	}

	/** Empties the staging table of the summary. */
	public void resetSummary() throws SQLException {
		clear("DELETE FROM tcc_staging_summary");
	}

	private void clear(String sql) throws SQLException {
		// Every row of the table is removed. An already empty table is not an error.
		try (PreparedStatement delete = connection.prepareStatement(sql)) {
			delete.executeUpdate();
		}
	}
}
