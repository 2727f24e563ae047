/*
 * Connection task limited to unchecked exceptions, so callers need no throws clause.
 */
package com.lorlator.db;

import java.sql.Connection;

public interface UncheckedTask<T>extends ConnectionTask<T,RuntimeException>{
	@Override
	T perform(Connection c);
}
