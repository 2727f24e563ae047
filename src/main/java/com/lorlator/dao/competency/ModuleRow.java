package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * A record row as the competency rules read it: its end date is filled in from the transcript
 * where the row has none.
 */
public class ModuleRow extends RecordRow {

	public final String transcriptKey;
	public Timestamp endDate;

	public ModuleRow(RecordRow row) {
		super(row.learningId, row.key, row.statusCode, row.timestamp, row.transcriptStatus, row.finishType);
		// Keeps the row's key apart from any later change.
		this.transcriptKey = row.key;
		// Starts as the row's timestamp and stays mutable so it can be filled in from the
		// transcript.
		this.endDate = row.timestamp;
	}
}
