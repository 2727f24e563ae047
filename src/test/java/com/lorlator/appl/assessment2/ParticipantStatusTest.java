/*
 * Checks the starting status that createParticipant gives for a role. With a fresh config a
 * primary reviewer has not started. Once reviewers are selected and rated, the primary reviewer
 * waits for rating control and peers wait for selection.
 */
package com.lorlator.appl.assessment2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParticipantStatusTest {

	@Test
	void startStatusDependsOnRoleAndReviewState() {
		ReviewConfig config = new ReviewConfig();
		assertEquals(ReviewStatus.NOT_STARTED, ParticipantStatus.createParticipant(config, ReviewerRole.PRIMARY).getStatus());

		config.setReviewersSelected(true);
		config.setRated(true);
		assertEquals(ReviewStatus.WAITING_RATING_CONTROL, ParticipantStatus.createParticipant(config, ReviewerRole.PRIMARY).getStatus());
		assertEquals(ReviewStatus.WAITING_SELECTION, ParticipantStatus.createParticipant(config, ReviewerRole.PEERS).getStatus());
	}
}
