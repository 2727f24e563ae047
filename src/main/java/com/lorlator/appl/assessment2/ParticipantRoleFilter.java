package com.lorlator.appl.assessment2;

import com.google.common.base.Function;

/**
 * Tells whether a participant of an assessment has the given role.
 */
class ParticipantRoleFilter implements Function<ParticipantStatus, Boolean> {
	final AssessmentRecord owner;
	final ReviewerRole role;

	ParticipantRoleFilter(AssessmentRecord owner, ReviewerRole role) {
		this.owner = owner;
		this.role = role;
	}

	@Override
	public Boolean apply(ParticipantStatus participant) {
		// Enum identity comparison; a null role matches only when the filter's role is null too.
		return participant.getRole() == role;
	}
}
