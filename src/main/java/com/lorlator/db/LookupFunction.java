package com.lorlator.db;

import com.google.common.base.Optional;

import java.sql.Connection;

/**
 * Looks a record up by its key on the given connection.
 */
public interface LookupFunction<T> {

	/** The record of the key, absent if there is none. */
	Optional<T> lookup(Connection connection, String key);
}
