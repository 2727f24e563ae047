/*
 * Maps a transcript to its offering code for Lists.transform; the constructor argument is only
 * stored.
 */
package com.lorlator.util;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

class TranscriptIdExtractor implements Function<Transcript, String>
{
	final Object owner;

	TranscriptIdExtractor(final Object resolver) {
		owner = resolver;
	}

	@Override
	public String apply(final Transcript input) {
		return input.getOfferingCode();
	}
}
