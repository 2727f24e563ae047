package com.lorlator.hierarchy;

import java.sql.Connection;

/**
 * Work done on a database connection, giving a result of type T.
 */
public interface ConnectionWork<T>
{
	/**
	 * Throws Exception, so the work need not wrap checked failures itself.
	 */
	T perform(Connection connection) throws Exception;
}
