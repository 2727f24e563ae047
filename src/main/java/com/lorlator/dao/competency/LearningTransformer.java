package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.graph.SqlParameter;
import com.lorlator.util.BooleanText;

/**
 * The values of one batch entry of a job profile's learning items: profile, learning id and
 * type, restricted flag, level and remarks.
 */
public class LearningTransformer implements Function<Learning, SqlParameter[]> {

	private final JobProfileDao dao;
	private final boolean restricted;
	private final String profile;

	public LearningTransformer(JobProfileDao dao, boolean restricted, String profile) {
		this.dao = dao;
		this.restricted = restricted;
		this.profile = profile;
	}

	@Override
	public SqlParameter[] apply(Learning record) {
		// The order must match the placeholders of the batch insert: profile, learning id, type,
		// restricted, level, remarks. Restricted comes from the constructor, so it is the same for
		// the whole batch.
		return new SqlParameter[] {SqlParameter.of(profile), SqlParameter.of(record.learningId),
				SqlParameter.of(record.learningType), SqlParameter.of(BooleanText.toFlag(restricted)),
				SqlParameter.of(record.level), SqlParameter.of(record.remarks)};
	}
}
