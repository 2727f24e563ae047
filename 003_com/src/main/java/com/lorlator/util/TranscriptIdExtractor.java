package com.lorlator.util;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

class TranscriptIdExtractor implements Function<Transcript, String>
{
	final SignatureConfigResolver owner;

	TranscriptIdExtractor(final SignatureConfigResolver resolver) {
		owner = resolver;
	}

	@Override
	public String apply(final Transcript input) {
		return input.getOfferingCode();
	}
}
