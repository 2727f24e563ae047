package com.lorlator.appl.assessment2;

import com.google.common.base.Function;

/**
 * Tells whether a participant of an assessment reviews as one of the other groups of reviewers:
 * additional managers, peers or subordinates (not the reviewee or the primary reviewer).
 */
class ValueComparator implements Function<ParticipantStatus, Boolean> {
	final AssessmentRecord owner;

	ValueComparator(AssessmentRecord owner) {
		this.owner = owner;
	}

	@Override
	public Boolean apply(ParticipantStatus participant) {
		// A null role is none of the three groups and gives false.
		ReviewerRole role = participant.getRole();
		return role == ReviewerRole.ADDITIONAL_MANAGERS || role == ReviewerRole.PEERS || role == ReviewerRole.SUBORDINATES;
	}
}
