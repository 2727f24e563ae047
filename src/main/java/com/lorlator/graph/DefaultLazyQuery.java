package com.lorlator.graph;

import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.util.List;

/**
 * Runs a query the first time its rows are asked for and keeps them.
 */
final class DefaultLazyQuery<T> implements LazyQuery<T> {

	private final SqlQuery query;
	private final String readerName;
	private final RowMapper<T> mapper;
	private List<T> rows;

	DefaultLazyQuery(SqlQuery query, String readerName, RowMapper<T> mapper) {
		this.query = query;
		this.readerName = readerName;
		this.mapper = mapper;
	}

	@Override
	public synchronized List<T> fetch(Connection connection) {
		// Only the first call's connection is used; later calls return the kept rows and ignore
		// theirs. synchronized stops two first calls from both running the query.
		if (this.rows == null) {
			this.rows = this.query.queryList(this.readerName, connection, this.mapper);
		}
		return this.rows;
	}
}
