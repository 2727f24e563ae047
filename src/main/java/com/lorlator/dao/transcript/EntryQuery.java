package com.lorlator.dao.transcript;

import com.google.common.collect.ImmutableTable;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * Reads a person's transcript records into a {@link TranscriptIndex}: a record a row of its course
 * code and a column of its transcript id.
 */
public class EntryQuery {

	private final ContextManager context;
	private final Connection connection;

	public EntryQuery(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	/** The transcript index of the user's records. */
	public TranscriptIndex loadIndex(String userId) {
		// ImmutableTable's build() rejects two records with the same code and id, so a transcript
		// id may occur only once per code.
		ImmutableTable.Builder<String, String, TranscriptRecord> records = ImmutableTable.builder();
		for (Transcript entry : new PersonTranscriptMapping(context, connection).load(userId).getRecords()) {
			// Records keep the order load reads them in: by code, start date, then id.
			records.put(entry.getCode(), entry.getId(), new TranscriptRecord(entry, entry.getId(), null, null));
		}
		return new TranscriptIndex(records.build());
	}
}
