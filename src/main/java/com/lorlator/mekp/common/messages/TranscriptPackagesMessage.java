package com.lorlator.mekp.common.messages;

import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.List;

/**
 * The transcripts the host sends to a client: the entries of the client user's transcript.
 */
public class TranscriptPackagesMessage extends BaseMessage {

	/**
	 * Null until loadRelativeData runs.
	 */
	private List<TranscriptEntry> transcripts;

	/** Reads the transcript entries of the client's user, with their details. */
	public void loadRelativeData(Connection connection, String clientId, ContextManager context) {
		// Replaces any entries read earlier.
		transcripts = new TranscriptLoader(context, false, clientId).loadEntries(connection);
	}

	public List<TranscriptEntry> getTranscripts() {
		return transcripts;
	}
}
