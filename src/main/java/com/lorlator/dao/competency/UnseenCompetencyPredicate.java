package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.model.competency.CompetencyStatus;

import java.util.Set;

/**
 * Whether a competency's id is not among the ids seen already.
 */
public class UnseenCompetencyPredicate implements Function<CompetencyStatus, Boolean> {

	private final Set<String> seen;

	public UnseenCompetencyPredicate(Set<String> seen) {
		this.seen = seen;
	}

	@Override
	public Boolean apply(CompetencyStatus status) {
		// True means keep: a competency passes only while its id is absent from the live seen set.
		return !seen.contains(status.id);
	}
}
