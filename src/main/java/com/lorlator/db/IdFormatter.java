package com.lorlator.db;

import com.lorlator.db.params.QueryRunner;
import com.lorlator.hierarchy.LookupMode;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query cut into pages: its select part (prefix), its conditions (joined after WHERE when there are
 * any) and what follows them (suffix), run with the given parameters; it counts the rows and reads
 * one page of them, in a given order, through the row mapper.
 */
public class IdFormatter<T> {

	private final String trace;
	private final String sql;
	private final Connection connection;
	private final RowMapper<T> mapper;
	private final QueryParam[] params;

	public IdFormatter(String trace, String prefix, String suffix, String conditions, Connection connection, RowMapper<T> mapper,
			QueryParam[] params) {
		this.trace = trace;
		// WHERE is added only when there are conditions, and null conditions fail here; the suffix
		// follows after one space, e.g. "... WHERE a = ? GROUP BY b".
		this.sql = prefix + (conditions.isEmpty() ? "" : " WHERE " + conditions) + " " + suffix;
		this.connection = connection;
		this.mapper = mapper;
		this.params = params;
	}

	/** The number of rows before the given page (counted from 1) of the given size. */
	public int offset(int page, int pageSize) {
		// Pages below 1 count as page 1, and long math is clamped to Integer.MAX_VALUE; e.g. page
		// 3 of size 20 gives an offset of 40.
		return (int) Math.min(Integer.MAX_VALUE, (long) (Math.max(page, 1) - 1) * pageSize);
	}

	/** The rows from the offset on, at most pageSize of them, in the given order (an ORDER BY list). */
	public List<T> list(int offset, int pageSize, String orderBy) {
		List<QueryParam> all = new ArrayList<>(Arrays.asList(params));
		// LIMIT, then OFFSET, after the caller's parameters, matching the placeholder order.
		all.add(QueryParam.of(pageSize));
		all.add(QueryParam.of(offset));
		return QueryRunner.queryForList(trace, connection, sql + " ORDER BY " + orderBy + " LIMIT ? OFFSET ?", mapper, all);
	}

	/** The number of rows the query gives. */
	public int count() {
		// Counts the query as a derived table, so a GROUP BY in the suffix counts groups, not the
		// rows beneath them.
		return QueryRunner.queryForNumber(trace, connection, "SELECT COUNT(*) FROM (" + sql + ") counted", LookupMode.NUMBER, params).intValue();
	}
}
