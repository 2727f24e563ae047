package com.lorlator.appl.assessment2;

/**
 * A participant of a review who gave a rating, in the role it reviewed in.
 */
public class RatedParticipant {

	private final ReviewerRole role;

	public RatedParticipant(ReviewerRole role) {
		// The role is fixed at construction; ScoreComparator orders by it.
		this.role = role;
	}

	public ReviewerRole getRole() {
		return role;
	}
}
