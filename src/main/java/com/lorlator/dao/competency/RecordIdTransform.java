package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;

/**
 * The values of the record delete (user, content id) for a content id of one user.
 */
public class RecordIdTransform implements Function<String, QueryParam[]> {

	private final String userId;

	public RecordIdTransform(String userId) {
		this.userId = userId;
	}

	@Override
	public QueryParam[] apply(String contentId) {
		// The order must match the delete's placeholders: user first, then content id. The same
		// user goes with every id.
		return new QueryParam[] { ParamBuilder.ofString(userId), ParamBuilder.ofString(contentId) };
	}
}
