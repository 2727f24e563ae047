/*
 * True only for PEERS, SUBORDINATES and ADDITIONAL_MANAGERS. Every other role, such as PRIMARY or
 * REVIEWEE, is left out of getOtherParticipants and hasParticipant.
 */
package com.lorlator.appl.assessment;

import com.lorlator.util.ItemPredicate;

class PeerOrSubordinatePredicate implements ItemPredicate<ReviewStatus> {
	final AssessmentParticipant participant;
    PeerOrSubordinatePredicate(AssessmentParticipant participant) {
		this.participant = participant;
	}

	@Override
	public final Boolean apply(ReviewStatus status) {
		RecipientRole role = status.getRole();
		return role == RecipientRole.PEERS || role == RecipientRole.SUBORDINATES || role == RecipientRole.ADDITIONAL_MANAGERS;
	}
}
