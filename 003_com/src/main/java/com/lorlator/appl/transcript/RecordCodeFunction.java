/*
 * Guava function that maps a TranscriptRecord2 to its code; TranscriptRecord2.CODE holds one
 * instance.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class RecordCodeFunction implements Function<TranscriptRecord2, String> {
	@Override public String apply(TranscriptRecord2 record) {
		return record.getCode();
	}
}
