/*
 * A Guava Function that returns the id field of a CompetencyStatus.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.model.competency.CompetencyStatus;

/**
 * The id of a competency.
 */
public class CompetencyIdFunction implements Function<CompetencyStatus, String> {

	@Override
	public String apply(CompetencyStatus status) {
		return status.id;
	}
}
