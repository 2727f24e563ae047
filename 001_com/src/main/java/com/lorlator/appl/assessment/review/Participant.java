/*
 * Holds one participant's place in an assessment: identity, role, state, start time, score, a note
 * and a comment. createParticipant chooses the starting state from two template flags, checked in
 * a fixed order.
 */
package com.lorlator.appl.assessment.review;

import java.sql.Timestamp;

public class Participant {
	private String id;
	private ParticipantRole role;
	private String name;
	private ParticipantState state;
	private Timestamp startTime;
	private float score;
	private String note;
	private String comment;
	/**
	 * This class has no setter for it, so it can be written only by subclasses or code in the same
	 * package.
	 */
	protected boolean finished;

	/**
	 * Non-primary roles start in WAITING_SELECTION when the template waits for selection, the
	 * primary starts in WAITING_RATING_CONTROL when rating control is on, and any other case
	 * starts NOT_STARTED. For example, with both flags set, PRIMARY gets WAITING_RATING_CONTROL
	 * and REVIEWEE gets WAITING_SELECTION. Only state and role are set; id, name and the texts
	 * stay null and score stays 0.
	 */
	public static Participant createParticipant(AssessmentTemplate template, ParticipantRole role) {
		Participant p = new Participant();
		if (role != ParticipantRole.PRIMARY && template.isWaitingSelection()) {
			p.setState(ParticipantState.WAITING_SELECTION);
		} else if (role == ParticipantRole.PRIMARY && template.hasRatingControl()) {
			p.setState(ParticipantState.WAITING_RATING_CONTROL);
		} else {
			p.setState(ParticipantState.NOT_STARTED);
		}
		p.setRole(role);
		return p;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.id;
	}

	public String getComment() {
		return this.comment;
	}

	public ParticipantRole getRole() {
		return this.role;
	}

	public void setRole(ParticipantRole role) {
		this.role = role;
	}

	public ParticipantState getState() {
		return this.state;
	}

	public void setState(ParticipantState state) {
		this.state = state;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public float getScore() {
		return this.score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isFinished() {
		return this.finished;
	}
}
