package com.lorlator.core.index.field2;

import com.lorlator.appl.transcript.TranscriptRecord;

/**
 * A hit of a transcript search: the transcript record found.
 */
public class IndexNode {

	/**
	 * The record is kept exactly as it was loaded; the hit adds nothing to it.
	 */
	private final TranscriptRecord fields;

	public IndexNode(TranscriptRecord fields) {
		this.fields = fields;
	}

	/** The record the hit stands for. */
	public TranscriptRecord getFields() {
		return fields;
	}
}
