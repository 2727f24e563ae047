package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.graph.SqlParameter;

import java.util.Map;

/**
 * The values of one batch entry of a job profile's item values: value, profile and item.
 */
public class ValueTransformer implements Function<Map.Entry<String, String>, SqlParameter[]> {

	private final JobProfileDao dao;
	private final String profileId;

	public ValueTransformer(JobProfileDao dao, String profileId) {
		this.dao = dao;
		this.profileId = profileId;
	}

	@Override
	public SqlParameter[] apply(Map.Entry<String, String> entry) {
		// The order must match the statement's placeholders: the entry's value, then the profile,
		// with the entry's key last.
		return new SqlParameter[] {SqlParameter.of(entry.getValue()), SqlParameter.of(profileId),
				SqlParameter.of(entry.getKey())};
	}
}
