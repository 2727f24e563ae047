/*
 * Maps an entry to its remarks with surrounding whitespace removed and null turned into an empty
 * string; "  late " gives "late".
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

import org.apache.commons.lang3.StringUtils;

final class TrimmedRemarksFunction implements Function<TranscriptEntry4, String> {
	@Override
	public String apply(TranscriptEntry4 input) {
		return StringUtils.trimToEmpty(input.getRemarks());
	}
}
