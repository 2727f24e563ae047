package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.reminder.mail.Record;

import java.util.Set;

/**
 * The values of the record delete (user, content id) for a record written before; the users of
 * the records are collected as the batch is bound.
 */
public class WrittenRecordTransform implements Function<Record, QueryParam[]> {

	private final Set<String> userIds;

	public WrittenRecordTransform(Set<String> userIds) {
		this.userIds = userIds;
	}

	@Override
	public QueryParam[] apply(Record record) {
		// The user is collected as a side effect, so the set fills only while the batch is bound.
		// A user with several records is added once.
		userIds.add(record.getUserId());
		return new QueryParam[] { ParamBuilder.ofString(record.getUserId()), ParamBuilder.ofString(record.getCode()) };
	}
}
