/*
 * Describes where one reviewer role stands in a review: role, state, due date, progress, notes and
 * a done flag that this class only reads. createStatus picks the starting state from the role and
 * two options of the ReviewRequest, and setters fill in the rest.
 */
package com.lorlator.appl.assessment;

import java.sql.Timestamp;

public class ReviewStatus {
	private String reviewerId;
	private RecipientRole role;
	private String name;
	private ReviewState state;
	private Timestamp dueDate;
	private float progress;
	private String note;
	private String detail;
	/**
	 * Protected and without a setter in this class; UserReviewStatus.setDone writes it, and it
	 * starts false.
	 */
	protected boolean done;

	/**
	 * When no cached flags are present, a non-PRIMARY role with notifyReviewee on starts at
	 * WAITING_SELECTION, and a PRIMARY role on a closed request starts at WAITING_RATING_CONTROL.
	 * Every other case starts at NOT_STARTED. The role is set on the returned object in every
	 * path.
	 */
	public static ReviewStatus createStatus(ReviewRequest request, RecipientRole role) {
		String[] guardFlags = AssessmentParticipant.getCachedFlags();
		ReviewStatus status = new ReviewStatus();
		if (role != RecipientRole.PRIMARY && request.isNotifyReviewee()) {
			status.setState(ReviewState.WAITING_SELECTION);
			if (guardFlags == null) {
				status.setRole(role);
				return status;
			}
		}
		if (role == RecipientRole.PRIMARY && request.isClosed()) {
			status.setState(ReviewState.WAITING_RATING_CONTROL);
			if (guardFlags != null)
				status.setState(ReviewState.NOT_STARTED);
		} else {
			status.setState(ReviewState.NOT_STARTED);
		}
		status.setRole(role);
		return status;
	}

	public void setReviewerId(String reviewerId) {
		this.reviewerId = reviewerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public String getReviewerId() {
		return this.reviewerId;
	}

	public String getDetail() {
		return this.detail;
	}

	public RecipientRole getRole() {
		return this.role;
	}

	public void setRole(RecipientRole type) {
		this.role = type;
	}

	public ReviewState getState() {
		return this.state;
	}

	public void setState(ReviewState state) {
		this.state = state;
	}

	public Timestamp getDueDate() {
		return this.dueDate;
	}

	public void setDueDate(Timestamp ts) {
		this.dueDate = ts;
	}

	public float getProgress() {
		return this.progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public boolean isDone() {
		return this.done;
	}
}
