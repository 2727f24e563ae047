/*
 * Guava function returning an account's code; backs Account2.CODE_EXTRACTOR.
 */
package com.lorlator.appl.receivable;

import com.google.common.base.Function;

final class CodeExtractor implements Function<Account2, String> {
	public String apply(final Account2 i) {
		return i.getCode();
	}
}
