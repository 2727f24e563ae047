/*
 * Maps a participant to its participant id for Lists.transform in AssessmentTemplateCopier.copy;
 * apply reads only the input and never the stored copier.
 */
package com.lorlator.appl.assessment;

import com.lorlator.appl.appraisal.model.AppraisalParticipant;
import com.lorlator.util.Mapper;

class ParticipantIdFunction implements Mapper<AppraisalParticipant, String> {
	final AssessmentTemplateCopier service;

    ParticipantIdFunction(AssessmentTemplateCopier service) {
        this.service = service;
    }

    @Override
	public String apply(AppraisalParticipant input) {
		return input.getParticipantId();
	}
}
