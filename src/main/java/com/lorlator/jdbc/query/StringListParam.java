package com.lorlator.jdbc.query;

import com.lorlator.db.QueryParam;

import java.util.List;

/**
 * A list of strings as query parameters, one a value (for an IN clause).
 */
public final class StringListParam {

	private StringListParam() {
	}

	public static QueryParam[] of(List<String> values) {
		// One parameter per value, in list order; an empty list gives an empty array.
		final QueryParam[] params = new QueryParam[values.size()];
		for (int i = 0; i < params.length; i++) {
			params[i] = QueryParam.of(values.get(i));
		}
		return params;
	}
}
