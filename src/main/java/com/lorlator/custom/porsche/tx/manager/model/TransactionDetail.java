package com.lorlator.custom.porsche.tx.manager.model;

import java.sql.Timestamp;

/**
 * The transcript transaction a certification entry rests on: the transcript record and the date it was completed.
 */
public class TransactionDetail {

	private final String transcriptId;
	private final Timestamp completionDate;
	/** The competency (level) the certification was made for; null where not known. */
	private String competencyId;

	/**
	 * Leaves competencyId null. That field is not final because the other constructor sets it
	 * after delegating here.
	 */
	public TransactionDetail(String transcriptId, Timestamp completionDate) {
		this.transcriptId = transcriptId;
		this.completionDate = completionDate;
	}

	/**
	 * CertificateLookup builds entries with this form from the competency_id column.
	 */
	public TransactionDetail(String transcriptId, Timestamp completionDate, String competencyId) {
		this(transcriptId, completionDate);
		this.competencyId = competencyId;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public String getCompetencyId() {
		return competencyId;
	}
}
