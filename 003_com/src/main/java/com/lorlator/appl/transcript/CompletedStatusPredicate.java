/*
 * Accepts a course-status pair by its completion state: with completedOnly set only COMPLETED
 * passes, otherwise every pair passes.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.lorlator.tracking.api.status.CompletionState;

class CompletedStatusPredicate implements Predicate<CourseStatusPair> {
	CompletedStatusPredicate(TranscriptBuilder3 builder, boolean completedOnly) {
		this.builder = builder;
		this.completedOnly = completedOnly;
	}

	@Override
	public boolean apply(CourseStatusPair courseStatusPair) {
		// The check is rebuilt on every call, but completedOnly is final, so one instance always
		// takes the same branch.
		Predicate statusCheck = this.completedOnly ? Predicates.equalTo(CompletionState.COMPLETED) : Predicates.alwaysTrue();
		return statusCheck.apply(courseStatusPair.getStatus().completionStatus);
	}

	final TranscriptBuilder3 builder;
	final boolean completedOnly;
}
