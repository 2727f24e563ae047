package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Factory;

import java.util.List;

/**
 * Makes the query parameter of a list of strings.
 */
final class ListFactory implements Factory<List<String>, QueryParam> {

	@Override
	public QueryParam apply(List<String> from) {
		// Each call wraps the given list in a new StringListParam.
		return new StringListParam(from);
	}
}
