package com.lorlator.appl.course;

/**
 * The audit entry of a signed withdrawal: who withdrew from which enrollment, and the purpose,
 * meaning and legal name of the signature.
 */
public class EnrollmentAudit {

	public final String userId;
	public final String enrollmentId;
	public final String purpose;
	public final String meaning;
	public final String legalName;

	/**
	 * The fields are public and final, so an audit entry never changes once built; it holds
	 * whatever the caller passes, nulls included.
	 */
	public EnrollmentAudit(String userId, String enrollmentId, String purpose, String meaning, String legalName) {
		this.userId = userId;
		this.enrollmentId = enrollmentId;
		this.purpose = purpose;
		this.meaning = meaning;
		this.legalName = legalName;
	}
}
