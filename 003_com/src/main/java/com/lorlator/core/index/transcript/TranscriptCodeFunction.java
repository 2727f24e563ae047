/*
 * Maps an entry to its transcript id and is exposed as TO_CODE, while TO_ID yields the offering
 * code instead.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;

final class TranscriptCodeFunction implements Function<TranscriptIndexEntry, String>
{
	@Override
	public String apply(final TranscriptIndexEntry entry)
	{
		return entry.getTranscript().getTranscriptId();
	}
}
