package com.lorlator.training.transcript;

import com.lorlator.appl.transcript.TranscriptLoader;

import java.sql.Connection;

/**
 * Transcript list helpers.
 */
public final class ListTran {

	private ListTran() {
	}

	/** Loads the transcript with the given loader; true when it holds no entry (the transcript is closed). */
	public static boolean loadTranscripts(Connection connection, TranscriptLoader loader, boolean editable) {
		// True only where the loader gives an empty list; editable is passed straight to the
		// loader.
		return loader.loadEntries(connection, editable).isEmpty();
	}
}
