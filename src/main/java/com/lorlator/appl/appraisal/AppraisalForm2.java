package com.lorlator.appl.appraisal;

/**
 * An appraisal form: its appraisee, its appraiser and the participant who agrees the values.
 */
public class AppraisalForm2 {

	private Participant appraisee;
	private Participant appraiser;
	private Participant agreedParticipant;

	public Participant getAppraisee() {
		return appraisee;
	}

	public Participant getAppraiser() {
		return appraiser;
	}

	public Participant getAgreedParticipant() {
		return agreedParticipant;
	}
}
