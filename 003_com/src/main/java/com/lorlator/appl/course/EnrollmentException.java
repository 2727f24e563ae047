package com.lorlator.appl.course;

import com.lorlator.appl.organization.Organization3;

public final class EnrollmentException extends Exception {

	private static final long serialVersionUID = -4721808669586121417L;
	/**
	 * Only the Organization3 constructor sets this; the other constructors leave it null.
	 */
	private final Organization3 organization;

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

}
