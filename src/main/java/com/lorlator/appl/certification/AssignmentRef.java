/*
 * Pairs an awarded certification with the certificate definition it awards, so callers get both
 * from one value.
 */
package com.lorlator.appl.certification;

/**
 * An awarded certification together with the certificate it awards.
 */
public class AssignmentRef {

	private final AssignmentInfo assignment;
	private final CertificateData certificate;

	/**
	 * Neither part is checked, so either getter may return null.
	 */
	public AssignmentRef(AssignmentInfo assignment, CertificateData certificate) {
		this.assignment = assignment;
		this.certificate = certificate;
	}

	public AssignmentInfo getAssignment() {
		return assignment;
	}

	public CertificateData getCertificate() {
		return certificate;
	}
}
