/*
 * Connection task whose perform may throw any checked Exception.
 */
package com.lorlator.db;

import java.sql.Connection;

public interface CheckedTask<T>extends ConnectionTask<T,Exception>{
	@Override
	T perform(Connection c)throws Exception;
}
