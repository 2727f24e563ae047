/*
 * True when the entry's role is the given role; getParticipantsByRole filters with it, and apply
 * never reads the stored participant.
 */
package com.lorlator.appl.assessment;

import com.lorlator.util.ItemPredicate;

class RoleMatchPredicate implements ItemPredicate<ReviewStatus> {
    final RecipientRole role;
	final AssessmentParticipant participant;
	RoleMatchPredicate(AssessmentParticipant participant, RecipientRole role) {
		this.participant = participant;
		this.role = role;
	}

	@Override
	public final Boolean apply(ReviewStatus input) {
		return input.getRole() == role;
	}
}
