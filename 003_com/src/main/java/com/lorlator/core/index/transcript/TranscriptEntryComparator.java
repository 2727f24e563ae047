/*
 * Orders entries by their transcripts' signature dates using commons-lang ObjectUtils.compare,
 * which puts a null date before any non-null one. TranscriptIndexEntry exposes it as BY_SORT_KEY.
 */
package com.lorlator.core.index.transcript;

import java.util.Comparator;

import org.apache.commons.lang.ObjectUtils;

final class TranscriptEntryComparator implements Comparator<TranscriptIndexEntry>
{
	@Override
	public int compare(final TranscriptIndexEntry o1, final TranscriptIndexEntry o2)
	{
		return ObjectUtils.compare(o1.getTranscript().getSignatureDate(),
				o2.getTranscript().getSignatureDate());
	}
}
