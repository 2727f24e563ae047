package com.lorlator.newreports.generators.audit.dao;

import com.lorlator.db.RowMapper;
import com.lorlator.newreports.generators.AuditRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an audit trail: the column names of an audit query and its rows, each row an
 * {@link AuditRecord} of its values in column order.
 */
public class AuditTrailDao {
	/**
	 * Never closed here; the caller owns the connection and closes it.
	 */
	private final Connection connection;

	public AuditTrailDao(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * The names of the columns the query returns, in order.
	 */
	public List<String> getColumnNames(final String sql, final Object... params) throws SQLException {
		final List<String> columnNames = new ArrayList<String>();
		// The statement closes on leaving the block, after the column names are read.
		try (PreparedStatement ps = prepare(sql, params)) {
			new AuditTrailDao$1(this, columnNames).doInPreparedStatement(ps);
		}
		return columnNames;
	}

	/**
	 * The rows the query returns, in order.
	 */
	public List<AuditRecord> getRecords(final String sql, final Object... params) throws SQLException {
		final RowMapper<AuditRecord> mapper = new AuditTrailDao$2(this);
		final List<AuditRecord> records = new ArrayList<AuditRecord>();
		// The result set closes first, then the statement, even when mapping a row throws.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				records.add(mapper.mapRow(rs));
			}
		}
		return records;
	}

	private PreparedStatement prepare(final String sql, final Object... params) throws SQLException {
		final PreparedStatement ps = connection.prepareStatement(sql);
		// JDBC counts placeholders from 1, so params[0] binds the first one; pass them in
		// placeholder order.
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/**
	 * True: the column loop reads every column.
	 */
	static boolean shouldContinue() {
		return true;
	}

	/**
	 * False: the row mapper reads every column of the row.
	 */
	static boolean shouldStop() {
		return false;
	}
}
