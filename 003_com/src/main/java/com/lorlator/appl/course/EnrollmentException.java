package com.lorlator.appl.course;

import com.lorlator.appl.organization.Organization3;

public final class EnrollmentException extends Exception {

	private static final long serialVersionUID = -4721808669586121417L;
	/**
	 * Only the Organization3 constructor sets this; the other constructors leave it null.
	 */
	private final Organization3 organization;
	/** The outcome that stopped an enrollment; null from the other constructors. */
	private EnrollmentOutcome outcome;

	public EnrollmentException() {
		organization = null;
	}

	public EnrollmentException(String message) {
		super(message);
		organization = null;
	}

	/**
	 * No message is passed up, so getMessage() returns null here.
	 */
	public EnrollmentException(Organization3 organization) {
		this.organization = organization;
	}

	public Organization3 getOrganization() {
		return organization;
	}

	/** An enrollment stopped with this outcome. */
	public EnrollmentException(EnrollmentOutcome outcome) {
		this.organization = null;
		this.outcome = outcome;
	}

	public EnrollmentOutcome getOutcome() {
		return outcome;
	}

}
