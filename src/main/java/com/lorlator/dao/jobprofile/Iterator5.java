package com.lorlator.dao.jobprofile;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;

/**
 * A search token as a query parameter.
 */
public class Iterator5 implements Function<String, QueryParam> {

	@Override
	public QueryParam apply(String token) {
		// Lets a Guava transform turn a list of tokens into query parameters.
		return QueryParam.of(token);
	}
}
