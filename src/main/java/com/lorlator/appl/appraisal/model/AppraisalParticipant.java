package com.lorlator.appl.appraisal.model;

/**
 * A participant of an appraisal template: the id of the participant and the name shown for it.
 */
public class AppraisalParticipant {

	private String participantId;
	private String name;

	/**
	 * Neither value is checked here, so either may be null as given.
	 */
	public AppraisalParticipant(final String participantId, final String name) {
		this.participantId = participantId;
		this.name = name;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getName() {
		return name;
	}
}
