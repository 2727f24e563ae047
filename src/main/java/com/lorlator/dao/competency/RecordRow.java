package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * A user's record of a learning module that grants competencies: the module, the key of its
 * transcript, its status code, when it ended (null: not ended), the transcript status and the
 * finish type.
 */
public class RecordRow {

	/**
	 * All fields are final and set once by the constructor. Nothing here checks them for null,
	 * except that the end time may be null.
	 */
	public final String learningId;
	public final String key;
	public final String statusCode;
	public final Timestamp timestamp;
	public final int transcriptStatus;
	public final int finishType;

	public RecordRow(String learningId, String key, String statusCode, Timestamp timestamp, int transcriptStatus, int finishType) {
		this.learningId = learningId;
		this.key = key;
		this.statusCode = statusCode;
		this.timestamp = timestamp;
		this.transcriptStatus = transcriptStatus;
		this.finishType = finishType;
	}
}
