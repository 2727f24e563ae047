/*
 * Stores one transcript received from the host as a connection task. perform upserts the
 * transcript's status and session into the transcripts table, then records the download in the
 * sync history on the same connection. It returns a successful sync result for the transcript.
 */
package com.lorlator.mekp.client.handler;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.core.RequestContext;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.mekp.client.MekpClientSyncManager.MekpRecordSyncResult;
import com.lorlator.mekp.client.TranscriptSyncHistoryManager;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.SyncType;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

/**
 * Stores one transcript the host sent into the client's transcripts, over its earlier copy, and
 * records the download in the transcript sync history.
 */
public class DownloadTranscriptProcessor implements CheckedConnectionTask<MekpRecordSyncResult> {

	private final TranscriptEntry transcript;
	private final TranscriptSyncHistoryManager historyManager;
	private final RequestContext requestContext;

	public DownloadTranscriptProcessor(TranscriptEntry transcript, TranscriptSyncHistoryManager historyManager, RequestContext requestContext) {
		this.transcript = transcript;
		this.historyManager = historyManager;
		this.requestContext = requestContext;
	}

	@Override
	public MekpRecordSyncResult perform(Connection connection) throws Exception {
		// The upsert is keyed on transcript_id: a new transcript is inserted, and an existing row
		// takes the new status and session.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcripts (transcript_id, status, session_id) VALUES (?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE status = VALUES(status), session_id = VALUES(session_id)")) {
			ps.setString(1, transcript.getId());
			// A transcript without an enrollment state stores SQL NULL as its status instead of a
			// code.
			if (transcript.enrollmentState == null) {
				ps.setNull(2, Types.INTEGER);
			} else {
				ps.setInt(2, transcript.enrollmentState.getCode());
			}
			ps.setString(3, transcript.session);
			ps.executeUpdate();
		}
		// Runs only after the upsert succeeded and on the same connection, so a failing upsert
		// leaves no history row. The request id is the request context's current one.
		historyManager.record(connection, transcript.getId(), requestContext.getCurrentId(), SyncType.TRANSCRIPT_DOWNLOAD, MekpResponseCode.SUCCESSFUL);
		// the transcript's record is kept under its status object type
		return new MekpRecordSyncResult(transcript.getId(), ObjectType.TRANSCRIPT_STATUS, MekpResponseCode.SUCCESSFUL);
	}
}
