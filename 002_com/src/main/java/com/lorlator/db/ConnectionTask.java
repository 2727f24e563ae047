/*
 * Generic unit of work run against a JDBC Connection, returning T or throwing X.
 */
package com.lorlator.db;

import java.sql.Connection;

public interface ConnectionTask<T,X extends Exception>{
	T perform(Connection c)throws X;
}
