package com.lorlator.appl.enrollment;

import java.util.Objects;

/**
 * A course that a session requires: its learners take it as part of the session, either as a
 * mandatory requirement or as an optional one that earns credits of a type. A requirement is known
 * by the id of its course within its session.
 */
public class SessionRequirement {

	private String learningObjectId;
	private String sessionCode;
	private String courseId;
	private String itemId;
	private String enrollmentId;
	private String creditType;
	private float credits;
	private boolean mandatory;
	private boolean waitlisted;
	private boolean deleted;

	public String getLearningObjectId() {
		return learningObjectId;
	}

	public void setLearningObjectId(final String learningObjectId) {
		this.learningObjectId = learningObjectId;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(final String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(final String courseId) {
		this.courseId = courseId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(final String itemId) {
		this.itemId = itemId;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public void setEnrollmentId(final String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getCreditType() {
		return creditType;
	}

	public void setCreditType(final String creditType) {
		this.creditType = creditType;
	}

	public float getCredits() {
		return credits;
	}

	public void setCredits(final float credits) {
		this.credits = credits;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(final boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isWaitlisted() {
		return waitlisted;
	}

	public void setWaitlisted(final boolean waitlisted) {
		this.waitlisted = waitlisted;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @return whether this requirement differs from the other one (of the same course) in what is
	 *         stored of it
	 */
	public boolean differsFrom(final SessionRequirement other) {
		return !Objects.equals(itemId, other.itemId)
				|| !Objects.equals(enrollmentId, other.enrollmentId)
				|| !Objects.equals(creditType, other.creditType)
				|| Float.compare(credits, other.credits) != 0
				|| mandatory != other.mandatory
				|| waitlisted != other.waitlisted;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof SessionRequirement && Objects.equals(courseId, ((SessionRequirement) o).courseId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(courseId);
	}
}
