package com.lorlator.mekp.client;

import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.mekp.common.messages.SyncType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The client's history of transcript synchronization: for each transcript it received or sent,
 * when, of which kind and with what outcome.
 */
public class TranscriptSyncHistoryManager {

	private final ContextManager context;

	public TranscriptSyncHistoryManager(ContextManager context) {
		this.context = context;
	}

	/** Records one synchronization of the transcript, now. */
	public void record(Connection connection, String transcriptId, String requestId, SyncType syncType, MekpResponseCode responseCode) throws SQLException {
		// Insert only: each synchronization adds a row, so a transcript keeps its full history.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_transcript_sync_history"
				+ " (transcript_id, request_id, sync_time, sync_type, response_code) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, transcriptId);
			ps.setString(2, requestId);
			// The time comes from the JVM's clock, not the database's.
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// Enums are stored by name; a null syncType or responseCode throws
			// NullPointerException before the insert.
			ps.setString(4, syncType.name());
			ps.setString(5, responseCode.name());
			ps.executeUpdate();
		}
	}
}
