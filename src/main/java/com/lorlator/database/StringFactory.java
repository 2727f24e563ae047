package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Factory;

/**
 * Makes the query parameter of a string.
 */
final class StringFactory implements Factory<String, QueryParam> {

	@Override
	public QueryParam apply(String from) {
		// Makes a new parameter for each string it is given.
		return new StringParam(from);
	}
}
