/*
 * Wraps a single string in a StringParam for use wherever a Mapper to QueryParam is needed.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Mapper;

final class StringToElementConverter implements Mapper<String, QueryParam> {

	@Override
	public QueryParam apply(String param) {
		return new StringParam(param);
	}

}
