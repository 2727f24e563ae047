package com.lorlator.appl.certification;

import java.sql.Timestamp;

/**
 * A certification awarded to a learner (one row of certificate_awards): the certificate, the learner, when it
 * was issued and expires, and how it was awarded.
 */
public class AssignmentInfo {

	private final String id;
	private final String certificateId;
	private final String userId;
	/**
	 * learnerId is the learner record, while userId is the learner. Both are strings, so swapping
	 * them still compiles.
	 */
	private final String learnerId;
	private final String title;
	/**
	 * Either date may be null; AwardDataLoader then shows null for it.
	 */
	private final Timestamp issuedOn;
	private final Timestamp expirationDate;
	private final String comments;
	private final boolean selfAwarded;
	private final boolean latest;
	private final String externalReferenceId;
	private final String externalReferenceText;
	private final String awardReference;

	/**
	 * Arguments are in field order. Many adjacent strings share a type, so a wrong order compiles
	 * without error.
	 */
	public AssignmentInfo(String id, String certificateId, String userId, String learnerId, String title,
			Timestamp issuedOn, Timestamp expirationDate, String comments, boolean selfAwarded, boolean latest,
			String externalReferenceId, String externalReferenceText, String awardReference) {
		this.id = id;
		this.certificateId = certificateId;
		this.userId = userId;
		this.learnerId = learnerId;
		this.title = title;
		// Timestamps are mutable and kept as passed, so changes by the caller show here.
		this.issuedOn = issuedOn;
		this.expirationDate = expirationDate;
		this.comments = comments;
		this.selfAwarded = selfAwarded;
		this.latest = latest;
		this.externalReferenceId = externalReferenceId;
		this.externalReferenceText = externalReferenceText;
		this.awardReference = awardReference;
	}

	public String getId() {
		return id;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public String getUserId() {
		return userId;
	}

	/** The learner record (transcript entry) the award was made on. */
	public String getLearnerId() {
		return learnerId;
	}

	public String getTitle() {
		return title;
	}

	public Timestamp getIssuedOn() {
		return issuedOn;
	}

	public Timestamp getExpirationDate() {
		return expirationDate;
	}

	public String getComments() {
		return comments;
	}

	public boolean isSelfAwarded() {
		return selfAwarded;
	}

	/** Whether this is the learner's latest award of the certificate. */
	public boolean isLatest() {
		return latest;
	}

	public String getExternalReferenceId() {
		return externalReferenceId;
	}

	public String getExternalReferenceText() {
		return externalReferenceText;
	}

	/** The reference of the award document; blank when there is none to show. */
	public String getAwardReference() {
		return awardReference;
	}
}
