package com.lorlator.db;

import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A named SELECT with its parameters, run on a connection.
 */
public class Query2 {

	private final String name;
	private final String sql;
	private final QueryParam[] params;

	public Query2(String name, String sql, QueryParam... params) {
		this.name = name;
		this.sql = sql;
		this.params = params;
	}

	/** The first row mapped, absent when the query finds none. */
	public <T> Optional<T> findFirst(Connection connection, RowMapper<T> mapper) {
		// Parameters are bound from position 1 before the query runs.
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				params[i].setValue(statement, i + 1);
			}
			try (ResultSet rs = statement.executeQuery()) {
				// A row that maps to null is reported as absent, the same as no row at all.
				return rs.next() ? Optional.fromNullable(mapper.mapRow(rs)) : Optional.<T>absent();
			}
		} catch (SQLException e) {
			// The query's name becomes the message, so a failure shows which query ran.
			throw new RuntimeException(name, e);
		}
	}

	/** What the extractor makes of the rows the query finds. */
	public <T> T fetch(Connection connection, com.lorlator.db.params.ResultSetExtractor<T> extractor) {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				params[i].setValue(statement, i + 1);
			}
			try (ResultSet rs = statement.executeQuery()) {
				// The extractor runs while the result set is open, so it must read all it needs
				// before returning.
				return extractor.extractData(rs);
			}
		} catch (SQLException e) {
			throw new RuntimeException(name, e);
		}
	}
}
