package com.lorlator.graph;

import java.sql.Connection;

/**
 * Work done with an open database connection.
 *
 * @param <T> what the work gives back
 */
@FunctionalInterface
public interface ConnectionCallback<T> {

	/**
	 * Does the work on the given connection.
	 */
	T perform(Connection connection) throws Exception;
}
