package com.lorlator.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SELECT from pieces of SQL text and their parameters, then runs it.
 */
public class SqlBuilder {

	private final StringBuilder sql;
	private final List<QueryParam> params = new ArrayList<QueryParam>();

	public SqlBuilder(String sql) {
		this.sql = new StringBuilder(sql);
	}

	public SqlBuilder sql(String text, QueryParam... values) {
		sql.append(text);
		params.addAll(Arrays.asList(values));
		return this;
	}

	public SqlBuilder append(String text) {
		sql.append(text);
		return this;
	}

	/** All rows mapped. */
	public <T> List<T> list(Connection connection, RowMapper<T> mapper) {
		final List<T> rows = new ArrayList<T>();
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				params.get(i).setValue(statement, i + 1);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					rows.add(mapper.mapRow(rs));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return rows;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
