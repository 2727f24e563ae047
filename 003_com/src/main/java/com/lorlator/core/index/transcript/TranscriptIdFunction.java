/*
 * Maps an entry to its transcript's offering code and is exposed as TranscriptIndexEntry.TO_ID.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;

final class TranscriptIdFunction implements Function<TranscriptIndexEntry, String>
{
	@Override
	public String apply(final TranscriptIndexEntry input)
	{
		return input.getTranscript().getOfferingCode();
	}
}
