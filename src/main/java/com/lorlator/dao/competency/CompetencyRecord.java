package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * A learner's record of a competency: the competency's id, when it was completed, the key of the
 * source (course) it was granted from and when it expires.
 */
public class CompetencyRecord {

	private final String competencyId;
	private Timestamp completionDate;
	private String sourceKey;
	private Timestamp expiryDate;

	/**
	 * Only the id is fixed. The dates and the source key start null until they are set.
	 */
	public CompetencyRecord(final String competencyId) {
		this.competencyId = competencyId;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(final Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public void setSourceKey(final String sourceKey) {
		this.sourceKey = sourceKey;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(final Timestamp expiryDate) {
		this.expiryDate = expiryDate;
	}

	/** When the competency expires (as getExpiryDate). */
	public Timestamp getExpiry() {
		// Reads the same field as getExpiryDate, so the two always agree.
		return expiryDate;
	}
}
