/*
 * Guava function that maps a Transcript to its program code string.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class ProgramCodeFunction implements Function<Transcript, String> {
	@Override
	public String apply(Transcript transcript) {
		return transcript.getProgramCode();
	}

}
