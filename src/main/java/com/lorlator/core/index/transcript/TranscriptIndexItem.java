package com.lorlator.core.index.transcript;

import com.lorlator.appl.transcript.Transcript;

/**
 * What the transcript index fields read when they write a document: the transcript being indexed.
 */
public interface TranscriptIndexItem
{
	/**
	 * The transcript whose values the field handlers write; the key field reads its transcript id.
	 */
	Transcript getTranscript();
}
