package com.lorlator.graph;

import java.sql.Connection;
import java.util.List;

/**
 * A query whose rows are read only when asked for.
 *
 * @param <T> the rows, mapped
 */
public interface LazyQuery<T> {

	/**
	 * Runs the query on the connection, the first time only, and gives its rows.
	 */
	List<T> fetch(Connection connection);
}
