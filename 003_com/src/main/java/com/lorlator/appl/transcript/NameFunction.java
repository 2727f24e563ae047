/*
 * Guava function that maps a TranscriptEntry4 to the value of getNumber.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class NameFunction implements Function<TranscriptEntry4, String> {
	@Override
	public String apply(TranscriptEntry4 entry) {
		return entry.getNumber();
	}
}
