package com.lorlator.db;

import com.lorlator.database.QueryExecutor;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

/**
 * A paged listing: the select, its joins and its conditions, run a page at a time (rows
 * first..last, counted from 1) or counted.
 */
public class CollectionUtil<T> {

	private final String name;
	private final String sql;
	private final Connection connection;
	private final RowMapper<T> mapper;
	private final QueryParam[] params;

	public CollectionUtil(String name, String select, String textFilter, String recordFilter, Connection connection,
			RowMapper<T> mapper, QueryParam[] params) {
		this.name = name;
		// Joined as given with no spaces added, so each filter must bring its own leading space
		// and keyword.
		this.sql = select + textFilter + recordFilter;
		this.connection = connection;
		this.mapper = mapper;
		this.params = params;
	}

	/** The first and last row of the page of that number (from 1) and size. */
	public Pair<Integer, Integer> pageBounds(int pageNum, int pageSize) {
		// Pages below 1 count as page 1, and long math keeps large pages from overflowing; e.g.
		// page 3 of size 20 gives rows 41 to 60.
		long first = (long) (Math.max(pageNum, 1) - 1) * pageSize + 1;
		long last = first + pageSize - 1;
		// Both bounds are clamped to Integer.MAX_VALUE before the cast.
		return Pair.of(Integer.valueOf((int) Math.min(first, Integer.MAX_VALUE)),
				Integer.valueOf((int) Math.min(last, Integer.MAX_VALUE)));
	}

	/** The rows of the page, in the given order. */
	public List<T> list(Pair<Integer, Integer> limits, int pageSize, String orderBy) {
		QueryParam[] paged = Arrays.copyOf(params, params.length + 2);
		paged[params.length] = QueryParam.of(pageSize);
		// OFFSET is the first row less 1: first row 41 means skip 40. It follows the LIMIT
		// parameter, matching the order of the two placeholders.
		paged[params.length + 1] = QueryParam.of(limits.first.intValue() - 1);
		return QueryExecutor.queryList(name, connection, sql + " ORDER BY " + orderBy + " LIMIT ? OFFSET ?", mapper,
				paged);
	}

	/** The number of all rows, and the rows of the page. */
	public Pair<Integer, List<T>> listWithCount(Pair<Integer, Integer> limits, int pageSize, String orderBy) {
		// The count and the page run as separate queries, the count first.
		return Pair.of(Integer.valueOf(count()), list(limits, pageSize, orderBy));
	}

	/** The number of all rows. */
	public int count() {
		// Wraps the whole query as a derived table, so its joins and filters shape the count; a
		// derived table needs an alias.
		Integer count = QueryExecutor.queryOne(name, connection, "SELECT COUNT(*) FROM (" + sql + ") counted",
				rs -> Integer.valueOf(rs.getInt(1)), params);
		// No row at all reads as 0.
		return count == null ? 0 : count.intValue();
	}
}
