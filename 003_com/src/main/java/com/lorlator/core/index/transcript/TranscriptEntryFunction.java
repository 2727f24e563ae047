/*
 * Maps an entry to the Transcript object it holds, the same mutable instance, and is exposed as
 * TranscriptIndexEntry.TO_TRANSCRIPT.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

final class TranscriptEntryFunction implements Function<TranscriptIndexEntry, Transcript>
{
	@Override
	public Transcript apply(final TranscriptIndexEntry entry)
	{
		return entry.getTranscript();
	}
}
