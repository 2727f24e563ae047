package com.lorlator.custom.porsche.tx.manager.model;

import java.sql.Timestamp;

/**
 * The transcript transaction a certification entry rests on: the transcript record and the date it was completed.
 */
public class TransactionDetail {

	private final String transcriptId;
	private final Timestamp completionDate;

	public TransactionDetail(String transcriptId, Timestamp completionDate) {
		this.transcriptId = transcriptId;
		this.completionDate = completionDate;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}
}
