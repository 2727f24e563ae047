/*
 * Passes only pairs whose completion status equals COMPLETED when completedOnly is set, and every
 * pair otherwise.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.lorlator.tracking.model.status.CompletionStatus;

class CompletedFilter implements Predicate<CourseStatusPair>  {
	final boolean completedOnly;
	final TranscriptBuilder3 owner;

	CompletedFilter (TranscriptBuilder3 owner, boolean completedOnly) {
		this.owner = owner;
		this.completedOnly = completedOnly;
	}

	@Override
	public boolean apply(final CourseStatusPair pair) {
		// The predicate is built again on each call; even when every status passes,
		// pair.getStatus() is still read, so a pair with a null status fails here.
		Predicate pred = (this.completedOnly) ? Predicates.equalTo(CompletionStatus.COMPLETED) : Predicates.alwaysTrue();
		return pred.apply(pair.getStatus().completionStatus);
	}
}
