/*
 * Maps a participant to getParticipantId(), the same value ParticipantIdFunction returns; apply
 * never reads the stored position.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.appraisal.model.AppraisalParticipant;
import com.lorlator.util.Mapper;

class ParticipantNameFunction implements Mapper<AppraisalParticipant, String> {
    final BookingPosition owner;

    ParticipantNameFunction(BookingPosition owner) {
        this.owner = owner;
    }

    @Override
	public String apply(AppraisalParticipant input) {
		return input.getParticipantId();
	}
}
