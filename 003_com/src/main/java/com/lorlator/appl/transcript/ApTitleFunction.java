/*
 * Guava function that maps a Transcript to its locator string.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class ApTitleFunction implements Function<Transcript, String> {
	@Override
	public String apply(Transcript transcript) {
		return transcript.getLocator();
	}

}
