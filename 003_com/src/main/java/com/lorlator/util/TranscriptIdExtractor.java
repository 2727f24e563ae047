package com.lorlator.util;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

class TranscriptIdExtractor implements Function<Transcript, String>
{
	final ESignatureChecker owner;

	TranscriptIdExtractor(final ESignatureChecker resolver) {
		owner = resolver;
	}

	@Override
	public String apply(final Transcript input) {
		return input.getOfferingCode();
	}
}
