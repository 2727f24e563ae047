/*
 * Hands back, on every get call, the transcript index given at construction, so
 * EnrollmentCache.createFrom can use an index already in memory without a database load.
 */
package com.lorlator.appl.course;

import com.google.common.base.Supplier;
import com.lorlator.appl.transcript.TranscriptIndex;

final class ConstantTranscriptSupplier implements Supplier<TranscriptIndex> {
	final TranscriptIndex transcripts;
	
	ConstantTranscriptSupplier(TranscriptIndex transcriptset) {
		transcripts = transcriptset;
	}

	@Override
	public TranscriptIndex get() {
		return transcripts;
	}
}
